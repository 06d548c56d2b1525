/*
 * Adds to a point set a polygon that joins consecutive vertices and may close back to the first,
 * with edge colours and display settings. Edges follow from the vertex order, so no index arrays
 * exist, and getNumEdges derives their count.
 */
package jv.geom;

import java.awt.Color;

import jv.object.PsObject;
import jv.project.PgJvxSrc;

/**
 * Polygon through its vertices in their order, open or closed.
 */
public class PgPolygon extends PgPointSet {
	protected boolean	m_bClosed;
	protected boolean	m_bShowEdges	= true;
	protected boolean	m_bShowEdgeColors;
	/** Colours of the edges, edge i from vertex i to i+1, or null. */
	protected Color[]	m_edgeColor;
	protected Color		m_globalEdgeColor	= Color.black;
	/** Thickness of the edges in pixels of the display. */
	protected double	m_globalEdgeSize	= 1.;

	public PgPolygon(int dim) {
		super(dim);
		// As in PgPointSet, only the concrete class runs init.
		if (getClass() == PgPolygon.class) init();
	}
	public boolean isClosed() {
		return m_bClosed;
	}
	/** Close the polygon by an edge from the last to the first vertex. */
	public void setClosed(boolean flag) {
		m_bClosed = flag;
	}
	/** Number of edges, one more if closed. */
	public int getNumEdges() {
		// Fewer than two vertices give no edge even when closed; with 4 vertices, a closed polygon
		// has 4 edges and an open one 3.
		if (m_numVertices < 2)
			return 0;
		return m_bClosed ? m_numVertices : m_numVertices-1;
	}
	public boolean isShowingEdges() {
		return m_bShowEdges;
	}
	public boolean isShowingEdgeColors() {
		return m_bShowEdgeColors;
	}
	public boolean hasEdgeColors() {
		return m_edgeColor != null;
	}
	public Color[] getEdgeColors() {
		return m_edgeColor;
	}
	public Color getGlobalEdgeColor() {
		return m_globalEdgeColor;
	}
	public double getGlobalEdgeSize() {
		return m_globalEdgeSize;
	}
	/** Fill this polygon from its source form, see PgPointSet.setJvx. */
	public void setJvx(PgJvxSrc src) {
		super.setJvx(src);
		m_bClosed = src.isClosed();
		// Edge colours are cloned from the source, or stay null.
		m_edgeColor = src.getEdgeColors() == null ? null : src.getEdgeColors().clone();
		m_bShowEdges = src.isShowing(PgJvxSrc.SHOW_EDGES);
		m_bShowEdgeColors = src.isShowing(PgJvxSrc.SHOW_EDGE_COLORS);
	}
	public void copy(PsObject object) {
		// Beyond the point set data, only closedness is copied; edge colours and show flags keep
		// their own values.
		super.copy(object);
		m_bClosed = ((PgPolygon)object).m_bClosed;
	}
}
