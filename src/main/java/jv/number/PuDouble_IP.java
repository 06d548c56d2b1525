/*
 * Connects a PuDouble to a label, a slider and a text field. setParent binds the number and shows
 * its value. A slider move or Enter in the text field goes through apply, which sets the value on
 * the number and then calls its update. Slider positions map linearly onto the number's bounds in
 * getSteps() steps.
 */
package jv.number;

import java.awt.BorderLayout;
import java.awt.Label;
import java.awt.Scrollbar;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import jv.object.PsDebug;
import jv.object.PsObject;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * Slider panel of a PuDouble: a label, a text field and a slider. An edit sets the value
 * and calls update on the number, which informs its parent.
 */
public class PuDouble_IP extends PsPanel implements ActionListener, AdjustmentListener {
	/** Number of slider steps between the bounds. */
	protected static final int	STEPS = 1000;
	protected PsObject		m_number;
	protected Label			m_label;
	protected TextField		m_text;
	protected Scrollbar		m_slider;

	public PuDouble_IP() {
		if (getClass() == PuDouble_IP.class) init();
	}
	public void init() {
		super.init();
		setLayout(new BorderLayout());
		m_label		= new Label();
		m_text		= new TextField(6);
		// With a visible amount of 1 and a maximum of getSteps()+1, the slider reaches positions 0
		// to getSteps().
		m_slider	= new Scrollbar(Scrollbar.HORIZONTAL, 0, 1, 0, getSteps()+1);
		add(m_label, BorderLayout.WEST);
		add(m_slider, BorderLayout.CENTER);
		add(m_text, BorderLayout.EAST);
		m_text.addActionListener(this);
		m_slider.addAdjustmentListener(this);
	}
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The parent must be a PsObject, and the getters below cast it further to PuDouble.
		m_number = (PsObject)parent;
		m_label.setText(m_number.getName());
		update(parent);
	}
	/** Show the value of the number in text field and slider. */
	public boolean update(Object event) {
		if (event != m_number || m_number == null)
			return super.update(event);
		double min = getMin(), max = getMax();
		m_slider.setMaximum(getSteps()+1);
		m_text.setText(format(getValue()));
		// Example: bounds [0, 2] and value 0.5 give position round(0.25*1000) = 250; an empty
		// range shows position 0.
		m_slider.setValue(max > min ? (int)Math.round((getValue()-min)/(max-min)*getSteps()) : 0);
		return true;
	}
	/** A slider move sets the value between the bounds. */
	public void adjustmentValueChanged(AdjustmentEvent e) {
		// The inverse of update: position 250 with bounds [0, 2] gives 0 + 2*250/1000 = 0.5.
		apply(getMin() + (getMax()-getMin())*m_slider.getValue()/getSteps());
	}
	/** Enter in the text field sets the typed value. */
	public void actionPerformed(ActionEvent e) {
		try {
			apply(Double.parseDouble(m_text.getText().trim()));
		} catch (NumberFormatException ex) {
			PsDebug.warning("not a number: " + m_text.getText());
			// Restores the text of the stored value after an unreadable entry.
			update(m_number);
		}
	}
	/** Set the value and inform the number, which informs its parent. */
	protected void apply(double value) {
		setValue(value);
		m_number.update(m_number);
	}
	/**
	 * Used by init, update and adjustmentValueChanged, so a subclass that overrides it changes the
	 * slider resolution in all three places at once.
	 */
	protected int getSteps() {
		return STEPS;
	}
	protected String format(double value) {
		return String.valueOf(value);
	}
	protected double getMin() {
		return ((PuDouble)m_number).getMin();
	}
	protected double getMax() {
		return ((PuDouble)m_number).getMax();
	}
	protected double getValue() {
		return ((PuDouble)m_number).getValue();
	}
	protected void setValue(double value) {
		((PuDouble)m_number).setValue(value);
	}
}
