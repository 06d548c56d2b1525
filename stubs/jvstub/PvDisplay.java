/*
 * Keeps geometries in the order added and hands them back as an array in that order; update does
 * nothing but return true.
 */
package jvstub;

import java.util.Vector;

import jv.project.PgGeometry;
import jv.project.PvDisplayIf;
import jv.project.PvPickListenerIf;
import jv.vecmath.PdVector;

/**
 * Stand-in for the 3D display, which is a renderer outside this library. It renders nothing:
 * it keeps the geometries added to it, tells each geometry that it is shown here, and keeps
 * the current geometry and the interaction mode. A caller stands in for the mouse with pick().
 */
public class PvDisplay implements PvDisplayIf {
	protected Vector<PgGeometry>	m_geometries	= new Vector<PgGeometry>();
	protected PgGeometry			m_selected;
	protected int					m_majorMode;
	protected Vector<PvPickListenerIf>	m_pickListeners	= new Vector<PvPickListenerIf>();

	public boolean addGeometry(PgGeometry geometry) {
		if (m_geometries.contains(geometry))
			return false;
		m_geometries.addElement(geometry);
		geometry.addDisplay(this);
		return true;
	}
	public boolean removeGeometry(PgGeometry geometry) {
		geometry.removeDisplay(this);
		if (m_selected == geometry)
			m_selected = null;
		return m_geometries.removeElement(geometry);
	}
	public void selectGeometry(PgGeometry geometry) {
		m_selected = geometry;
	}
	public PgGeometry getSelectedGeometry() {
		return m_selected;
	}
	public PgGeometry[] getGeometries() {
		return m_geometries.toArray(new PgGeometry[0]);
	}
	public void setMajorMode(int mode) {
		m_majorMode = mode;
	}
	public int getMajorMode() {
		return m_majorMode;
	}
	public void addPickListener(PvPickListenerIf listener) {
		if (!m_pickListeners.contains(listener))
			m_pickListeners.addElement(listener);
	}
	public void removePickListener(PvPickListenerIf listener) {
		m_pickListeners.removeElement(listener);
	}
	/**
	 * Stands for a mouse pick on a geometry at the given surface point: in the mode
	 * MODE_INITIAL_PICK the point is handed to the pick listeners, else it is ignored.
	 */
	public void pick(PgGeometry geometry, PdVector point) {
		if (m_majorMode != MODE_INITIAL_PICK)
			return;
		Object[] listeners = m_pickListeners.toArray();
		for (int i = 0; i < listeners.length; i++)
			((PvPickListenerIf)listeners[i]).pickInitial(geometry, point);
	}
	public boolean update(Object event) {
		return true;
	}
}
