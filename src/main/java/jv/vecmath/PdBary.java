/*
 * Barycentric point tied to an element index: the inherited entries are the weights, and getVertex
 * turns the first four of them into a Cartesian point as a weighted sum of four given corner
 * vectors.
 */
package jv.vecmath;

/**
 * Barycentric coordinates of a point inside an element of a geometry; the entries are
 * the weights of the element's vertices.
 */
public class PdBary extends PdVector {
	/** Index of the element. */
	protected int	m_elementInd	= -1;

	public PdBary(int size) {
		super(size);
	}
	public int getElementInd() {
		return m_elementInd;
	}
	public void setElementInd(int ind) {
		m_elementInd = ind;
	}
	/**
	 * Cartesian point of these weights of the four corners of a tetrahedron.
	 * @param coord vector to fill, or null to allocate one
	 */
	public PdVector getVertex(PdVector coord, PdVector v0, PdVector v1, PdVector v2, PdVector v3) {
		if (coord == null)
			coord = new PdVector(v0.getSize());
		PdVector[] v = {v0, v1, v2, v3};
		// Zeroing is needed because the loop adds into coord, which may be a reused vector; the
		// weights are not normalized here, so (0.25, 0.25, 0.25, 0.25) gives the centroid only
		// because they sum to one.
		coord.setConstant(0.);
		for (int k = 0; k < 4; k++)
			for (int i = 0; i < coord.m_data.length; i++)
				coord.m_data[i] += m_data[k]*v[k].m_data[i];
		return coord;
	}
}
