/*
 * Adapts the inherited slider panel to an integer: bounds and value are read from the PuInteger
 * parent, slider positions are rounded back to whole numbers, and the slider and text field follow
 * its enabled flag.
 */
package jv.number;

/**
 * Slider panel of a PuInteger, with one slider step per integer.
 */
public class PuInteger_IP extends PuDouble_IP {
	public PuInteger_IP() {
		if (getClass() == PuInteger_IP.class) init();
	}
	/** Show the value; the slider and text field are enabled as the integer is. */
	public boolean update(Object event) {
		if (event == m_number && m_number != null) {
			m_slider.setEnabled(((PuInteger)m_number).isEnabled());
			m_text.setEnabled(((PuInteger)m_number).isEnabled());
		}
		return super.update(event);
	}
	protected int getSteps() {
		// One step per integer: bounds [0, 10] give 10 steps, and equal bounds still give 1 step.
		return m_number == null ? STEPS : Math.max(1, (int)(getMax()-getMin()));
	}
	protected String format(double value) {
		// The cast truncates, so 3.7 is shown as 3.
		return String.valueOf((int)value);
	}
	protected double getMin() {
		return ((PuInteger)m_number).getMin();
	}
	protected double getMax() {
		return ((PuInteger)m_number).getMax();
	}
	protected double getValue() {
		return ((PuInteger)m_number).getValue();
	}
	protected void setValue(double value) {
		((PuInteger)m_number).setValue((int)Math.round(value));
	}
}
