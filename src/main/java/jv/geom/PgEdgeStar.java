/*
 * Grows two parallel arrays of element indices and local edge indices whose capacity may exceed
 * the valence. The two vertex indices live in the inherited vector itself.
 */
package jv.geom;

import jv.vecmath.PiVector;

/**
 * Star of an edge: entries 0 and 1 are the vertex indices of the edge, and for each element
 * around the edge the star holds the element index and the local index of the edge in it.
 */
public class PgEdgeStar extends PiVector {
	/** Number of elements in the star. */
	protected int	m_valence;
	/** Indices of the elements around the edge. */
	protected int[]	m_elementInd	= new int[0];
	/** Local index of the edge inside each element. */
	protected int[]	m_locInd		= new int[0];

	/** Empty star of an edge, with room for its two vertex indices. */
	public PgEdgeStar() {
		// The two vertex indices are entries 0 and 1 of this vector.
		super(2);
	}
	/** Vertex index of end 0 or 1 of the edge. */
	public int getVertexInd(int i) {
		return m_data[i];
	}
	public int getValence() {
		return m_valence;
	}
	/** Set the number of elements, keeping the first ones; 0 clears the star. */
	public void setValence(int valence) {
		// Growing beyond the old capacity fills the new slots with 0 through copyOf; shrinking
		// keeps the arrays and their old entries.
		setMaxValence(valence);
		m_valence = valence;
	}
	/** Make room for at least the given number of elements. */
	public void setMaxValence(int valence) {
		// The arrays only grow, keeping their entries; a smaller valence never shrinks them.
		if (valence > m_elementInd.length) {
			m_elementInd = java.util.Arrays.copyOf(m_elementInd, valence);
			m_locInd = java.util.Arrays.copyOf(m_locInd, valence);
		}
	}
	/** Append an element and the local index of the edge in it. */
	public void addElement(int elem, int locEdge) {
		// Capacity grows as 0, 2, 6, 14, so appends cost amortised constant time.
		if (m_valence == m_elementInd.length)
			setMaxValence(2*m_valence+2);
		m_elementInd[m_valence] = elem;
		m_locInd[m_valence] = locEdge;
		m_valence++;
	}
	public int getElementInd(int i) {
		return m_elementInd[i];
	}
	/** Live array of element indices, possibly longer than the valence. */
	public int[] getElementInd() {
		return m_elementInd;
	}
	/** Local index of the edge inside element i of the star. */
	public int getNeighbourLocInd(int i) {
		return m_locInd[i];
	}
}
