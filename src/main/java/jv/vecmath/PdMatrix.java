/*
 * Dense matrix held as an array of row arrays, filled and read through its entries or rows; only
 * square matrices can be created.
 */
package jv.vecmath;

/**
 * Square or rectangular matrix of doubles, m_data[i] is row i.
 */
public class PdMatrix {
	/** Entries, row by row. */
	public double[][]	m_data;

	/** Zero matrix of size n by n. */
	public PdMatrix(int n) {
		m_data = new double[n][n];
	}
	public double getEntry(int i, int j) {
		return m_data[i][j];
	}
	public void setEntry(int i, int j, double value) {
		m_data[i][j] = value;
	}
	/** Copy of row i. */
	public PdVector getRow(int i) {
		// Cloning the row array means changes to the returned vector leave the matrix untouched.
		return new PdVector(m_data[i].clone());
	}
	public String toString() {
		return java.util.Arrays.deepToString(m_data);
	}
}
