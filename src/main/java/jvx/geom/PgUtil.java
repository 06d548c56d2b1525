/*
 * Computes the gradient of a linear function over one tetra of a tetra set, taking the edges from
 * the first corner and inverting their 3x3 matrix with cross products and the determinant.
 */
package jvx.geom;

import jv.geom.PgTetraSet;
import jv.vecmath.PdVector;

/**
 * Static helpers on geometries.
 */
public class PgUtil {
	/**
	 * Gradient of the linear function on a tetra which takes the given values at its four
	 * corners; zero for a flat tetra.
	 * @param values value at each corner of the tetra
	 * @param grad vector of size 3 which receives the gradient
	 * @return grad
	 */
	public static PdVector calcLinearGradient(PgTetraSet set, int tetra, PdVector values, PdVector grad) {
		int[] v = set.getTetra(tetra).m_data;
		PdVector p0 = set.getVertex(v[0]);
		PdVector[] e = new PdVector[3];
		for (int i = 0; i < 3; i++)
			e[i] = PdVector.subNew(set.getVertex(v[i+1]), p0);
		// det is the triple product of the edges, six times the signed volume; it is zero only for
		// a flat tetra.
		double det = PdVector.crossNew(e[0], e[1]).dot(e[2]);
		grad.setConstant(0.);
		if (det == 0.)
			return grad;
		// The gradient g solves g.e[i] = values[i+1]-values[0]; the rows of the inverse of the
		// matrix of edges are the crosses of the other two edges divided by the determinant.
		for (int i = 0; i < 3; i++) {
			// Example: corners at the origin and the three unit points give det 1 and rows equal
			// to the unit vectors, so the gradient is (values1 - values0, values2 - values0,
			// values3 - values0).
			PdVector row = PdVector.crossNew(e[(i+1)%3], e[(i+2)%3]);
			row.multScalar((values.m_data[i+1]-values.m_data[0])/det);
			grad.add(row);
		}
		return grad;
	}
}
