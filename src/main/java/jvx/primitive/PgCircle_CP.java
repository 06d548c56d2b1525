package jvx.primitive;

import java.awt.Button;
import java.awt.FlowLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.number.PdVector_IP;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * Control Panel for PgCircle.
*/

public class PgCircle_CP extends PsPanel implements ActionListener {

	protected PgCircle m_circle;
	protected PsPanel m_pConfig;
	protected PdVector_IP  m_pBase;
	protected Button      m_bReset;
	protected Panel        m_pBottomButtons;

	public PgCircle_CP() {
		// Runs init only for an exact PgCircle_CP; subclasses call it themselves.
		if(getClass() == PgCircle_CP.class) init(); // init for derived class
	}

	public void init() {
		super.init();
		setBorderType(3);
		addTitle(""); 
		m_pConfig = new PsPanel();
		add(m_pConfig);
		// init control points.
		m_pBase = new PdVector_IP();
		m_pBase.setTitle(PsConfig.getMessage(true, 54000, "Midpoint"));
		// With this panel as parent, edits of the midpoint arrive in update as m_pBase events.
		m_pBase.setParent(this);

		// add buttons
		m_pBottomButtons = new Panel(new FlowLayout(FlowLayout.CENTER));
		m_bReset  = new Button(PsConfig.getMessage(54015)); // Reset Button
		m_bReset.addActionListener(this);
		m_pBottomButtons.add(m_bReset);
	}

	// Set the object.
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The parent must be a PgCircle, or this cast fails.
		m_circle = (PgCircle)parent;

		// Clearing first keeps repeated calls from stacking duplicate panels.
		m_pConfig.removeAll();
		m_pBase.setVector(m_circle.m_base);
		m_pConfig.add(m_pBase);
		PsPanel control = m_circle.m_radius.getInfoPanel();
		m_pConfig.add(control);

		// The buttons are added last so they sit below the controls.
		m_pConfig.add(m_pBottomButtons);
		m_pConfig.validate();
	}

	/**
	  External Event Handling. External event come from dependent
	  objects.
	  */
	public boolean update(Object event) {

		if (m_circle == null) {
			PsDebug.warning("missing circle"); // Internal error, better exit gracefully.
			return true;
		}

		if(event == m_circle) {
			setTitle(PsConfig.getMessage(51054) + " " + m_circle.getName());
			m_pBase.setVector(m_circle.m_base);
			return true;
		}
		// The circle recomputes by itself only for radius events and itself, so a midpoint edit
		// recomputes here. The circle is then notified with this panel as the event.
		if(event == m_pBase) {
			m_circle.compute();
 			return m_circle.update(this);
		}
		return super.update(event);
	}

	/** 
	 * Intern Event Handling. Intern events come from changes in selection 
	 * or panel. 
	 *
	 * @param event class ActionEvent.
	 */
	public void actionPerformed(ActionEvent event) {
		if (m_circle == null) return;
		if (event.getSource() == m_bReset) {
			// init restores the midpoint and radius defaults last set through setBase and
			// setRadius.
			m_circle.init();
			m_circle.update(m_circle);
		}
	}
}
