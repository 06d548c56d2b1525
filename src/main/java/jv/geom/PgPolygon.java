package jv.geom;

import jv.object.PsObject;

/**
 * Polygon through its vertices in their order, open or closed.
 */
public class PgPolygon extends PgPointSet {
	protected boolean	m_bClosed;

	public PgPolygon(int dim) {
		super(dim);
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
		if (m_numVertices < 2)
			return 0;
		return m_bClosed ? m_numVertices : m_numVertices-1;
	}
	public void copy(PsObject object) {
		super.copy(object);
		m_bClosed = ((PgPolygon)object).m_bClosed;
	}
}
