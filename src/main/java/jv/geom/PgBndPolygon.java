/*
 * Builds a closed polygon once from chosen vertices of an element set and keeps those indices so
 * each polygon vertex can be traced back to the element set.
 */
package jv.geom;

import jv.vecmath.PiVector;

/**
 * Closed boundary polygon of an element set. Its vertices are copies of vertices of the
 * element set, whose indices it keeps.
 */
public class PgBndPolygon extends PgPolygon {
	/** Indices of the vertices in the element set. */
	protected PiVector	m_vertexInd;

	/** Closed polygon through the vertices of the element set with the given indices. */
	public PgBndPolygon(PgElementSet geom, PiVector vertexInd) {
		super(geom.getDimOfVertices());
		if (getClass() == PgBndPolygon.class) init();
		// The index vector is copied, so later changes to the caller's vector do not alter the
		// kept indices; vertex coordinates are taken only here.
		m_vertexInd = PiVector.copyNew(vertexInd);
		setNumVertices(vertexInd.getSize());
		for (int i = 0; i < m_numVertices; i++)
			setVertex(i, geom.getVertex(vertexInd.getEntry(i)));
		setClosed(true);
	}
	/** Indices of the vertices in the element set. */
	public PiVector getVertexInd() {
		return m_vertexInd;
	}
}
