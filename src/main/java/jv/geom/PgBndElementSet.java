/*
 * Keeps a triangle surface together with index maps back into a tetra set. The setters store the
 * given vectors themselves, not copies, so later changes to them show through. assignVertices uses
 * m_tetraSet and m_vertexInd, which must both be set before it is called.
 */
package jv.geom;

import jv.vecmath.PiVector;

/**
 * Boundary surface of a tetra set: triangles with their own vertices, each vertex mapped to
 * a vertex of the tetra set, and each triangle to the tetra it bounds and the local index
 * of the tetra's vertex opposite to it.
 */
public class PgBndElementSet extends PgElementSet {
	/** Tetra set bounded by this surface. */
	protected PgTetraSet	m_tetraSet;
	/** Vertex of the tetra set of each boundary vertex. */
	protected PiVector		m_vertexInd;
	/** Tetra of each boundary triangle. */
	protected PiVector		m_tetraInd;
	/** Local index, inside its tetra, of the vertex opposite to each boundary triangle. */
	protected PiVector		m_neighbourLocInd;

	public PgBndElementSet(int dim) {
		super(dim);
		if (getClass() == PgBndElementSet.class) init();
	}
	public PgTetraSet getTetraSet() {
		return m_tetraSet;
	}
	public void setTetraSet(PgTetraSet tetraSet) {
		m_tetraSet = tetraSet;
	}
	public void setVertexInd(PiVector vertexInd) {
		m_vertexInd = vertexInd;
	}
	public PiVector getTetraInd() {
		return m_tetraInd;
	}
	public void setTetraInd(PiVector tetraInd) {
		m_tetraInd = tetraInd;
	}
	public PiVector getNeighbourLocInd() {
		return m_neighbourLocInd;
	}
	public void setNeighbourLocInd(PiVector locInd) {
		m_neighbourLocInd = locInd;
	}
	/** Copy the coordinates of the mapped tetra set vertices into the boundary vertices. */
	public void assignVertices() {
		// The vertex count becomes the size of the map, and boundary vertex i takes the
		// coordinates of tetra set vertex m_vertexInd[i]; coordinates are read at this call, so
		// later moves of tetra vertices need another call.
		int n = m_vertexInd.getSize();
		setNumVertices(n);
		for (int i = 0; i < n; i++)
			setVertex(i, m_tetraSet.getVertex(m_vertexInd.m_data[i]));
	}
}
