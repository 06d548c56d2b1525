package jvstub;

import java.util.Vector;

import jv.project.PgGeometry;
import jv.project.PvDisplayIf;

/**
 * Stand-in for the 3D display, which is a renderer outside this library. It renders nothing:
 * it keeps the geometries added to it, tells each geometry that it is shown here, and keeps
 * the current geometry and the interaction mode.
 */
public class PvDisplay implements PvDisplayIf {
	protected Vector<PgGeometry>	m_geometries	= new Vector<PgGeometry>();
	protected PgGeometry			m_selected;
	protected int					m_majorMode;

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
	public boolean update(Object event) {
		return true;
	}
}
