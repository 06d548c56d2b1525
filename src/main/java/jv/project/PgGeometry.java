/*
 * Serves as the base of geometries, adding a visibility flag and a list of displays to PsObject. A
 * display registers with addDisplay and leaves with removeDisplay. update first runs the PsObject
 * protocol on the panels and the parent, then calls update(this) on each registered display. A
 * clone gets an empty display list, and copy transfers only the tags and the visibility.
 */
package jv.project;

import java.util.Enumeration;
import java.util.Vector;

import jv.object.PsObject;
import jv.vecmath.PdVector;

/**
 * Base class of all geometries: dimension of the embedding space, visibility and the
 * displays which show the geometry. An update of the geometry is also sent to its displays.
 */
public class PgGeometry extends PsObject {
	/** Dimension of the vertices. */
	protected int					m_dim;
	/** Flag if the geometry is visible in its displays. */
	protected boolean				m_bVisible	= true;
	/** Displays showing this geometry. */
	protected Vector<PvDisplayIf>	m_displays	= new Vector<PvDisplayIf>();

	public PgGeometry() {
		if (getClass() == PgGeometry.class) init();
	}
	/** Reset the geometry and make it visible. */
	public void init() {
		super.init();
		m_bVisible = true;
	}
	public boolean isVisible() {
		return m_bVisible;
	}
	public void setVisible(boolean flag) {
		m_bVisible = flag;
	}
	/** Called by a display which shows this geometry. */
	public void addDisplay(PvDisplayIf display) {
		// Duplicates are ignored, so each display is updated once per change.
		if (!m_displays.contains(display))
			m_displays.addElement(display);
	}
	/** Called by a display which no longer shows this geometry. */
	public void removeDisplay(PvDisplayIf display) {
		m_displays.removeElement(display);
	}
	/** Displays showing this geometry, or null if there are none. */
	public Enumeration<PvDisplayIf> getDisplays() {
		// The enumeration runs over a copy of the list, so displays may register or leave while it
		// is being walked; callers must test for null.
		return m_displays.isEmpty() ? null : ((Vector<PvDisplayIf>)m_displays.clone()).elements();
	}
	/** Update panels and parent, then the displays. */
	public boolean update(Object event) {
		boolean res = super.update(event);
		Object[] displays = m_displays.toArray();
		for (int i = 0; i < displays.length; i++)
			((PvDisplayIf)displays[i]).update(this);
		return res;
	}
	/**
	 * Center of the vertices with the given indices.
	 * @param center vector to fill, or null to allocate one
	 */
	public static PdVector getCenterOfElement(PdVector center, PdVector[] vertex, int[] ind) {
		if (center == null)
			center = new PdVector(vertex[ind[0]].getSize());
		center.setConstant(0.);
		// The vertices named by ind are summed and the sum is scaled by 1/ind.length, so four
		// indices give a factor of 0.25; ind must not be empty.
		for (int i = 0; i < ind.length; i++)
			center.add(vertex[ind[i]]);
		center.multScalar(1./ind.length);
		return center;
	}
	public Object clone() {
		PgGeometry geom = (PgGeometry)super.clone();
		geom.m_displays = new Vector<PvDisplayIf>();
		return geom;
	}
	public void copy(PsObject object) {
		super.copy(object);
		m_bVisible = ((PgGeometry)object).m_bVisible;
	}
}
