/*
 * Holds the u and v bounds and the line counts of a rectangular parameter domain as six sliders
 * whose parent is the descriptor. The setters change slider bounds or defaults and apply them at
 * once, so they take effect without init, and a later init restores whatever they set. eval turns
 * a pair of grid indices into (u,v). clone and copy duplicate the sliders, so a copy never shares
 * them with the original.
 */
package jvx.surface;

import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsObject;

/**
 * Rectangular domain [uMin,uMax]x[vMin,vMax] of two parameters with its discretization by
 * a grid of numULines x numVLines points. Each value is a slider; a change of a slider informs
 * the parent of the descriptor. The values given last by the setters are the defaults which
 * init() restores.
 */
public class PgDomainDescr extends PsObject {
	protected PuDouble	m_uMin, m_uMax, m_vMin, m_vMax;
	protected PuInteger	m_numULines, m_numVLines;

	/** Descriptor of a two-parameter domain, [0,1]x[0,1] inside [-10,10]x[-10,10] with 10x10 lines. */
	public PgDomainDescr(int numParameters) {
		m_uMin		= new PuDouble("u Min", this);
		m_uMax		= new PuDouble("u Max", this);
		m_vMin		= new PuDouble("v Min", this);
		m_vMax		= new PuDouble("v Max", this);
		m_numULines	= new PuInteger("u Lines", this);
		m_numVLines	= new PuInteger("v Lines", this);
		// The slider ranges are set before the values, so the default values lie inside them.
		setMaxSize(-10., -10., 10., 10.);
		setSize(0., 0., 1., 1.);
		// Line counts run from 2 to 50 in each direction.
		setDiscrBounds(2, 2, 50, 50);
		setDiscr(10, 10);
		// Only the exact class initializes here; a subclass calls init itself.
		if (getClass() == PgDomainDescr.class) init();
	}
	/** Restore the values given last by the setters. */
	public void init() {
		super.init();
		m_uMin.init();
		m_uMax.init();
		m_vMin.init();
		m_vMax.init();
		m_numULines.init();
		m_numVLines.init();
	}
	/** Set the range of the sliders of the interval bounds. */
	public void setMaxSize(double uMin, double vMin, double uMax, double vMax) {
		// Both bound sliders of a direction get the same range.
		setBounds(m_uMin, uMin, uMax);
		setBounds(m_uMax, uMin, uMax);
		setBounds(m_vMin, vMin, vMax);
		setBounds(m_vMax, vMin, vMax);
	}
	private static void setBounds(PuDouble d, double min, double max) {
		// For [-10,10] the steps are 0.2 and 2.
		d.setDefBounds(min, max, (max-min)/100., (max-min)/10.);
		d.init();
	}
	/** Set the domain. */
	public void setSize(double uMin, double vMin, double uMax, double vMax) {
		setValue(m_uMin, uMin);
		setValue(m_uMax, uMax);
		setValue(m_vMin, vMin);
		setValue(m_vMax, vMax);
	}
	private static void setValue(PuDouble d, double value) {
		// The value becomes the default and is applied at once, so it is also what a later init
		// restores.
		d.setDefValue(value);
		d.init();
	}
	/** Set the range of the numbers of lines. */
	public void setDiscrBounds(int minNumU, int minNumV, int maxNumU, int maxNumV) {
		// Line count sliders use step 1 and a coarse step of 5.
		m_numULines.setDefBounds(minNumU, maxNumU, 1, 5);
		m_numULines.init();
		m_numVLines.setDefBounds(minNumV, maxNumV, 1, 5);
		m_numVLines.init();
	}
	/** Set the numbers of grid lines in u and v direction. */
	public void setDiscr(int numU, int numV) {
		m_numULines.setDefValue(numU);
		m_numULines.init();
		m_numVLines.setDefValue(numV);
		m_numVLines.init();
	}
	public int getNumULines() {
		return m_numULines.getValue();
	}
	public int getNumVLines() {
		return m_numVLines.getValue();
	}
	/** Fill uv with grid point (i,j); i from 0 to getNumULines()-1 runs from uMin to uMax. */
	public void eval(double[] uv, int i, int j) {
		// With u in [0,1] and 10 lines, i = 9 gives 1. The max(1, ...) avoids dividing by zero for
		// a single line, which then yields uMin.
		uv[0] = m_uMin.getValue() + i*(m_uMax.getValue()-m_uMin.getValue())/Math.max(1, getNumULines()-1);
		uv[1] = m_vMin.getValue() + j*(m_vMax.getValue()-m_vMin.getValue())/Math.max(1, getNumVLines()-1);
	}
	public Object clone() {
		PgDomainDescr d = (PgDomainDescr)super.clone();
		d.m_uMin		= (PuDouble)m_uMin.clone();
		d.m_uMax		= (PuDouble)m_uMax.clone();
		d.m_vMin		= (PuDouble)m_vMin.clone();
		d.m_vMax		= (PuDouble)m_vMax.clone();
		d.m_numULines	= (PuInteger)m_numULines.clone();
		d.m_numVLines	= (PuInteger)m_numVLines.clone();
		// The cloned sliders are given the clone as their parent, so they report to it.
		d.m_uMin.setParent(d);
		d.m_uMax.setParent(d);
		d.m_vMin.setParent(d);
		d.m_vMax.setParent(d);
		d.m_numULines.setParent(d);
		d.m_numVLines.setParent(d);
		return d;
	}
	public void copy(PsObject object) {
		super.copy(object);
		PgDomainDescr d = (PgDomainDescr)object;
		// copy keeps its own sliders and their parents and takes over only their values.
		m_uMin.copy(d.m_uMin);
		m_uMax.copy(d.m_uMax);
		m_vMin.copy(d.m_vMin);
		m_vMax.copy(d.m_vMax);
		m_numULines.copy(d.m_numULines);
		m_numVLines.copy(d.m_numVLines);
	}
	public String toString() {
		return super.toString() + "\n[" + m_uMin.getValue() + ", " + m_uMax.getValue() + "] x ["
			+ m_vMin.getValue() + ", " + m_vMax.getValue() + "], lines " + getNumULines() + " x " + getNumVLines() + "\n";
	}
}
