/*
 * Stores polygons as index vectors into the inherited vertex arrays, with a count and a larger
 * capacity as for vertices. setPolygon and addPolygon copy polygons in, and getPolygon hands them
 * out live. removeUnusedVertices marks the vertices that any polygon references, lets
 * PgPointSet.removeVertices compact them, and rewrites every polygon through the returned map.
 * clone, copy and setJvx extend the point set versions with the polygon array.
 */
package jv.geom;

import java.awt.Color;

import jv.object.PsObject;
import jv.project.PgJvxSrc;
import jv.vecmath.PiVector;

/**
 * Set of polygons, each a list of vertex indices of the point set. A polygon whose last
 * index equals its first is closed.
 */
public class PgPolygonSet extends PgPointSet {
	protected int			m_numPolygons;
	protected PiVector[]	m_polygon	= new PiVector[0];
	protected boolean		m_bShowPolygons	= true;
	protected boolean		m_bShowPolygonColors;
	/** Colours of the polygons, or null. */
	protected Color[]		m_polygonColor;
	protected Color			m_globalPolygonColor	= Color.black;
	/** Thickness of the polygons in pixels of the display. */
	protected double		m_globalPolygonSize	= 1.;

	public PgPolygonSet(int dim) {
		super(dim);
		if (getClass() == PgPolygonSet.class) init();
	}
	public void init() {
		super.init();
		m_numPolygons	= 0;
		m_polygon		= new PiVector[0];
		m_polygonColor	= null;
	}
	public int getNumPolygons() {
		return m_numPolygons;
	}
	protected int getNumElementsForField() {
		return m_numPolygons;
	}
	/** Set the number of polygons, keeping the old ones; new ones are empty. */
	public void setNumPolygons(int num) {
		// The array grows with null padding, then each new slot gets an empty polygon; shrinking
		// keeps the old polygons beyond the count.
		if (num > m_polygon.length)
			m_polygon = java.util.Arrays.copyOf(m_polygon, num);
		for (int i = m_numPolygons; i < num; i++)
			m_polygon[i] = new PiVector();
		m_numPolygons = num;
	}
	/** Live polygon. */
	public PiVector getPolygon(int i) {
		return m_polygon[i];
	}
	/** Set polygon i to a copy of the vertex indices. */
	public void setPolygon(int i, PiVector polygon) {
		// The clone keeps later changes to the caller's vector out of this set.
		m_polygon[i] = (PiVector)polygon.clone();
	}
	/** Append a copy of a polygon. @return its index */
	public int addPolygon(PiVector polygon) {
		setNumPolygons(m_numPolygons+1);
		setPolygon(m_numPolygons-1, polygon);
		return m_numPolygons-1;
	}
	/** True if the polygon ends at its first vertex. */
	public boolean isClosed(int i) {
		int[] p = m_polygon[i].m_data;
		// Needs more than two indices, so {3, 3} is not closed while {3, 5, 3} is.
		return p.length > 2 && p[0] == p[p.length-1];
	}
	/** Remove the vertices which lie on no polygon and renumber the polygons. */
	public void removeUnusedVertices() {
		// Every polygon index must lie below the vertex count.
		boolean[] used = new boolean[m_numVertices];
		for (int i = 0; i < m_numPolygons; i++)
			for (int k = 0; k < m_polygon[i].m_data.length; k++)
				used[m_polygon[i].m_data[k]] = true;
		int[] map = removeVertices(used);
		// Every index was marked used, so none maps to -1: with vertex 1 unused, index 2 becomes
		// 1.
		for (int i = 0; i < m_numPolygons; i++)
			for (int k = 0; k < m_polygon[i].m_data.length; k++)
				m_polygon[i].m_data[k] = map[m_polygon[i].m_data[k]];
	}
	public boolean hasTagPolygon(int i, int tag) {
		return m_polygon[i].hasTag(tag);
	}
	public boolean isShowingPolygons() {
		return m_bShowPolygons;
	}
	public boolean isShowingPolygonColors() {
		return m_bShowPolygonColors;
	}
	public boolean hasPolygonColors() {
		return m_polygonColor != null;
	}
	public Color getPolygonColor(int i) {
		return m_polygonColor == null ? m_globalPolygonColor : m_polygonColor[i];
	}
	public Color getGlobalPolygonColor() {
		return m_globalPolygonColor;
	}
	public double getGlobalPolygonSize() {
		return m_globalPolygonSize;
	}
	/** Fill this polygon set from its source form, see PgPointSet.setJvx. */
	public void setJvx(PgJvxSrc src) {
		super.setJvx(src);
		if (src.getPolygons() != null) {
			// The count is set first so each source polygon has a slot to be copied into.
			setNumPolygons(src.getPolygons().length);
			for (int i = 0; i < m_numPolygons; i++)
				setPolygon(i, src.getPolygons()[i]);
		}
		m_polygonColor = src.getPolygonColors() == null ? null : src.getPolygonColors().clone();
		m_bShowPolygons = src.isShowing(PgJvxSrc.SHOW_POLYGONS);
		m_bShowPolygonColors = src.isShowing(PgJvxSrc.SHOW_POLYGON_COLORS);
	}
	public Object clone() {
		PgPolygonSet ps = (PgPolygonSet)super.clone();
		// super.clone would leave the polygon array shared with this set.
		ps.m_polygon = PgElementSet.copyOf(m_polygon);
		return ps;
	}
	/** Copy the vertices of a point set, and the polygons of a polygon set. */
	public void copy(PsObject object) {
		super.copy(object);
		// Polygons come only from another polygon set; copying a plain point set keeps this set's
		// own polygons.
		if (object instanceof PgPolygonSet) {
			PgPolygonSet ps = (PgPolygonSet)object;
			m_numPolygons = ps.m_numPolygons;
			m_polygon = PgElementSet.copyOf(ps.m_polygon);
		}
	}
}
