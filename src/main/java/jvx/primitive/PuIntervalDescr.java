/*
 * Describes a one-parameter interval and its number of samples as three sliders owned by the
 * descriptor. The setters store defaults and apply them at once, and init applies them again. eval
 * maps a sample index to a parameter value. clone and copy give each descriptor its own sliders,
 * and cloned sliders report to their new owner.
 */
package jvx.primitive;

import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsObject;

/**
 * Interval [min,max] with its discretization by a number of equidistant samples. Each value
 * is a slider; a change of a slider informs the parent of the descriptor. The values given last
 * by the setters are the defaults which init() restores.
 */
public class PuIntervalDescr extends PsObject {
	protected PuDouble	m_min, m_max;
	protected PuInteger	m_discr;

	/** Interval [0,1] inside [-10,10] with 10 samples. */
	public PuIntervalDescr() {
		m_min	= new PuDouble("Min", this);
		m_max	= new PuDouble("Max", this);
		m_discr	= new PuInteger("Discr", this);
		// Sample counts run from 2 to 100, with step 1 and a coarse step of 5.
		m_discr.setDefBounds(2, 100, 1, 5);
		setMaxSize(-10., 10.);
		// setMaxSize runs first so that the default values are set inside the slider range.
		setSize(0., 1.);
		setDiscr(10);
		if (getClass() == PuIntervalDescr.class) init();
	}
	/** Restore the values given last by the setters. */
	public void init() {
		super.init();
		m_min.init();
		m_max.init();
		m_discr.init();
	}
	/** Set the range of the sliders of the interval bounds. */
	public void setMaxSize(double min, double max) {
		// The steps are a hundredth and a tenth of the range; for [-10,10] they are 0.2 and 2.
		m_min.setDefBounds(min, max, (max-min)/100., (max-min)/10.);
		m_min.init();
		m_max.setDefBounds(min, max, (max-min)/100., (max-min)/10.);
		m_max.init();
	}
	/** Set the interval. */
	public void setSize(double min, double max) {
		m_min.setDefValue(min);
		m_min.init();
		m_max.setDefValue(max);
		m_max.init();
	}
	/** Set the number of samples. */
	public void setDiscr(int discr) {
		m_discr.setDefValue(discr);
		m_discr.init();
	}
	public int getDiscr() {
		return m_discr.getValue();
	}
	/** Sample i, from min at i=0 to max at i=getDiscr()-1. */
	public double eval(int i) {
		// With min 0, max 1 and 10 samples, sample 3 is 3/9 ≈ 0.333. The max(1, ...) avoids
		// dividing by zero when the count is 1.
		return m_min.getValue() + i*(m_max.getValue()-m_min.getValue())/Math.max(1, getDiscr()-1);
	}
	public Object clone() {
		PuIntervalDescr d = (PuIntervalDescr)super.clone();
		// The sliders are cloned and given the copy as their parent, so edits on the copy inform
		// the copy.
		d.m_min		= (PuDouble)m_min.clone();
		d.m_max		= (PuDouble)m_max.clone();
		d.m_discr	= (PuInteger)m_discr.clone();
		d.m_min.setParent(d);
		d.m_max.setParent(d);
		d.m_discr.setParent(d);
		return d;
	}
	public void copy(PsObject object) {
		super.copy(object);
		PuIntervalDescr d = (PuIntervalDescr)object;
		// copy moves values into the existing sliders, which keep their parent.
		m_min.copy(d.m_min);
		m_max.copy(d.m_max);
		m_discr.copy(d.m_discr);
	}
	public String toString() {
		return super.toString() + "\n[" + m_min.getValue() + ", " + m_max.getValue() + "], discr " + getDiscr() + "\n";
	}
}
