/*
 * Keeps a value and the bounds it is clamped to, plus a default value, bounds and increments that
 * init() copies into the current ones. setDefBounds and setDefValue therefore take effect only at
 * the next init(). setValue and copy refresh the panels through updatePanels.
 */
package jv.number;

import jv.object.PsObject;
import jv.object.PsUpdateIf;

/**
 * A double value with bounds, edited by a slider in its panel PuDouble_IP.
 * An edit in the panel calls parent.update(this).
 */
public class PuDouble extends PsObject {
	protected double	m_value;
	protected double	m_min;
	protected double	m_max;
	protected double	m_lineIncr;
	protected double	m_pageIncr;
	protected double	m_defValue;
	protected double	m_defMin;
	/**
	 * The defaults give bounds [0, 1], increments .01 and .1, and value 0.
	 */
	protected double	m_defMax		= 1.;
	protected double	m_defLineIncr	= .01;
	protected double	m_defPageIncr	= .1;

	/** Constructor with the label and the parent informed of changes. */
	public PuDouble(String name, PsUpdateIf parent) {
		setName(name);
		setParent(parent);
		// init() runs here only for an exact PuDouble; a subclass constructor skips it.
		if (getClass() == PuDouble.class) init();
	}
	/** Apply the default bounds and value. */
	public void init() {
		super.init();
		m_min		= m_defMin;
		m_max		= m_defMax;
		m_lineIncr	= m_defLineIncr;
		m_pageIncr	= m_defPageIncr;
		m_value		= m_defValue;
		updatePanels(this);
	}
	/** Store the default bounds and increments, applied by init(). */
	public void setDefBounds(double min, double max, double lineIncr, double pageIncr) {
		m_defMin		= min;
		m_defMax		= max;
		m_defLineIncr	= lineIncr;
		m_defPageIncr	= pageIncr;
	}
	/** Store the default value, applied by init(). */
	public void setDefValue(double value) {
		m_defValue = value;
	}
	public double getValue() {
		return m_value;
	}
	/** Set the value, kept inside the bounds, and show it in the panels; the parent is not informed. */
	public void setValue(double value) {
		// Clamps to [m_min, m_max]: with bounds [0, 1], 1.5 becomes 1 and -2 becomes 0; if m_min
		// exceeds m_max, the result is always m_min.
		m_value = Math.max(m_min, Math.min(m_max, value));
		updatePanels(this);
	}
	/** Set the bounds; the value is left as it is. */
	public void setBounds(double min, double max) {
		// No panel refresh and no clamping happen here, so the value may lie outside the new
		// bounds until the next setValue.
		m_min = min;
		m_max = max;
	}
	public double getMin() {
		return m_min;
	}
	public double getMax() {
		return m_max;
	}
	public void copy(PsObject object) {
		super.copy(object);
		PuDouble d = (PuDouble)object;
		m_value		= d.m_value;
		m_min		= d.m_min;
		m_max		= d.m_max;
		m_lineIncr	= d.m_lineIncr;
		m_pageIncr	= d.m_pageIncr;
		m_defValue	= d.m_defValue;
		m_defMin	= d.m_defMin;
		m_defMax	= d.m_defMax;
		m_defLineIncr	= d.m_defLineIncr;
		m_defPageIncr	= d.m_defPageIncr;
		updatePanels(this);
	}
	public String toString() {
		return super.toString() + " value=" + m_value + " in [" + m_min + ", " + m_max + "]";
	}
}
