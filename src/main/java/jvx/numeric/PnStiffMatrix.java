/*
 * Stores a sparse matrix with a fixed number of slots per row, sized to the vertices of an element
 * set. Subclasses set the slot count of each row in m_snoe and allocate m_sindx and m_stiff with
 * free slots marked -1. They then fill entries through getIndex, which finds or claims the slot
 * for a column.
 */
package jvx.numeric;

import jv.geom.PgElementSet;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Sparse square matrix stored row by row, one row per vertex of an element set.
 * Slot k of row i holds the entry m_stiff[i].m_data[k] in column m_sindx[i].m_data[k],
 * for k < m_snoe.m_data[i]; a column index of -1 marks a free slot. Rows of vertices
 * which no element uses stay null. Subclasses allocate the rows and fill the entries.
 */
public class PnStiffMatrix {
	/** Number of rows. */
	protected int			m_iSize;
	/** Number of elements of the element set the matrix was built for. */
	protected int			m_noe;
	/** Number of slots of each row. */
	protected PiVector		m_snoe		= new PiVector(0);
	/** Column indices of the slots of each row. */
	protected PiVector[]	m_sindx		= new PiVector[0];
	/** Values of the slots of each row. */
	protected PdVector[]	m_stiff		= new PdVector[0];

	/** Matrix with one row per vertex of the element set; rows are not allocated. */
	public PnStiffMatrix(PgElementSet eleSet) {
		// Rows are indexed by vertex, so the matrix is square with the vertex count as its size.
		setSize(eleSet.getNumVertices());
	}
	/** Set the number of rows, keeping existing rows. */
	public void setSize(int size) {
		m_iSize = size;
		// Storage only grows: a smaller size lowers m_iSize but keeps the longer arrays and their
		// rows.
		if (m_snoe.getSize() < size)
			m_snoe.setSize(size);
		if (m_sindx.length < size) {
			// Arrays.copyOf pads the added rows with null.
			m_sindx = java.util.Arrays.copyOf(m_sindx, size);
			m_stiff = java.util.Arrays.copyOf(m_stiff, size);
		}
	}
	/** Reset hook called by subclasses before they compute the entries; keeps the rows. */
	public void init() {
	}
	/**
	 * Slot of column col in a row. If the column has no slot yet, the first free slot
	 * is claimed for it.
	 * @throws IllegalStateException if the row has neither the column nor a free slot
	 */
	public int getIndex(int row, int col) {
		int[] indx = m_sindx[row].m_data;
		// Slots are claimed front to back, so the first free slot ends the used part, and a column
		// not found before it is new. With columns {3, 7, -1}, asking for 7 returns 1 and asking
		// for 5 claims slot 2.
		for (int k = 0; k < m_snoe.m_data[row]; k++) {
			if (indx[k] == col)
				return k;
			if (indx[k] == -1) {
				indx[k] = col;
				return k;
			}
		}
		// Reached only when every slot of the row holds some other column.
		throw new IllegalStateException("row " + row + " has no slot for column " + col);
	}
}
