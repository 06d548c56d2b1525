/*
 * Holds a bounded integer: setValue clamps into [min, max], and init copies the stored default
 * bounds, steps and value into the live fields. Every change refreshes the registered panels with
 * updatePanels(this), but the parent hears of it only through PsObject.update. Call setDefBounds
 * and setDefValue before init, because they only store defaults.
 */
package jv.number;

import jv.object.PsObject;
import jv.object.PsUpdateIf;

/**
 * An integer value with bounds, edited by a slider in its panel PuInteger_IP.
 * An edit in the panel calls parent.update(this).
 */
public class PuInteger extends PsObject {
	protected int	m_value;
	protected int	m_min;
	protected int	m_max;
	protected int	m_lineIncr;
	protected int	m_pageIncr;
	protected int	m_defValue;
	protected int	m_defMin;
	/**
	 * A fresh integer gets the range [0, 10], value 0, line step 1 and page step 2, since m_defMin
	 * and m_defValue start at 0.
	 */
	protected int	m_defMax		= 10;
	protected int	m_defLineIncr	= 1;
	protected int	m_defPageIncr	= 2;
	/** Flag if the value may be edited in the panels. */
	protected boolean	m_bEnabled	= true;

	/** Constructor with the label and the parent informed of changes. */
	public PuInteger(String name, PsUpdateIf parent) {
		setName(name);
		setParent(parent);
		// init runs only in the constructor of the exact class, so the field initializers of a
		// subclass, such as m_defMax = 10 here, have already run. A subclass must repeat this
		// check in its own constructor.
		if (getClass() == PuInteger.class) init();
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
	public void setDefBounds(int min, int max, int lineIncr, int pageIncr) {
		m_defMin		= min;
		m_defMax		= max;
		m_defLineIncr	= lineIncr;
		m_defPageIncr	= pageIncr;
	}
	/** Store the default value, applied by init(). */
	public void setDefValue(int value) {
		m_defValue = value;
	}
	public int getValue() {
		return m_value;
	}
	/** Set the value, kept inside the bounds, and show it in the panels; the parent is not informed. */
	public void setValue(int value) {
		// With bounds [0, 10], setValue(15) stores 10 and setValue(-3) stores 0.
		m_value = Math.max(m_min, Math.min(m_max, value));
		updatePanels(this);
	}
	public boolean isEnabled() {
		return m_bEnabled;
	}
	/** Allow or block editing of the value in the panels. */
	public void setEnabled(boolean flag) {
		m_bEnabled = flag;
		updatePanels(this);
	}
	public int getMin() {
		return m_min;
	}
	public int getMax() {
		return m_max;
	}
	public void copy(PsObject object) {
		super.copy(object);
		// The cast throws ClassCastException unless object is a PuInteger.
		PuInteger d = (PuInteger)object;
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
