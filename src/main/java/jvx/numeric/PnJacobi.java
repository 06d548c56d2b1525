/*
 * Diagonalizes a symmetric matrix in place by cyclic Jacobi rotations and returns its eigenvalues
 * and eigenvectors. Each sweep zeroes every off-diagonal pair in turn and applies the same
 * rotations to v, whose columns become the eigenvectors. Sweeps stop once the off-diagonal mass is
 * negligible, or after MAX_SWEEPS.
 */
package jvx.numeric;

import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;

/**
 * Eigenvalues and eigenvectors of symmetric matrices by the Jacobi method.
 */
public class PnJacobi {
	/** Maximal number of sweeps over the off-diagonal entries. */
	private static final int	MAX_SWEEPS	= 50;

	/**
	 * Compute the eigenvalues and eigenvectors of the symmetric n by n matrix mat by
	 * Jacobi rotations. The matrix is overwritten, its diagonal ends up holding the eigenvalues.
	 * @param eVal receives eigenvalue i in entry i
	 * @param eVec receives the unit eigenvector of eigenvalue i in eVec[i]
	 */
	public static void computeEigenvectors(PdMatrix mat, int n, PdVector eVal, PdVector[] eVec) {
		double[][] a = mat.m_data;
		double[][] v = new double[n][n];
		// Squared Frobenius norm of the input, used as the reference for the stop test.
		double norm = 0.;
		for (int i = 0; i < n; i++) {
			v[i][i] = 1.;
			for (int j = 0; j < n; j++)
				norm += a[i][j]*a[i][j];
		}
		for (int sweep = 0; sweep < MAX_SWEEPS; sweep++) {
			double off = 0.;
			for (int p = 0; p < n; p++)
				for (int q = p+1; q < n; q++)
					off += a[p][q]*a[p][q];
			// The stop test is relative: the off-diagonal squares must fall below 1e-30 of the
			// total, that is, entries below about 1e-15 of the norm.
			if (off <= 1.e-30*norm)
				break;
			for (int p = 0; p < n; p++) {
				for (int q = p+1; q < n; q++) {
					if (a[p][q] == 0.)
						continue;
					// rotation by angle with tangent t annihilates a[p][q]
					double theta = (a[q][q]-a[p][p])/(2.*a[p][q]);
					// t is the smaller root of t^2 + 2*theta*t - 1 = 0, which keeps the rotation
					// angle at most 45 degrees. When a[p][p] equals a[q][q], theta = 0 and t = 1.
					double t = (theta >= 0. ? 1. : -1.)/(Math.abs(theta)+Math.sqrt(theta*theta+1.));
					double c = 1./Math.sqrt(t*t+1.);
					double s = t*c;
					// The column update forms A*J and the row update then forms J^T*A*J; together
					// the two loops make the similarity transform that zeroes a[p][q].
					for (int k = 0; k < n; k++) {
						double akp = a[k][p], akq = a[k][q];
						a[k][p] = c*akp - s*akq;
						a[k][q] = s*akp + c*akq;
					}
					for (int k = 0; k < n; k++) {
						double apk = a[p][k], aqk = a[q][k];
						a[p][k] = c*apk - s*aqk;
						a[q][k] = s*apk + c*aqk;
					}
					for (int k = 0; k < n; k++) {
						double vkp = v[k][p], vkq = v[k][q];
						v[k][p] = c*vkp - s*vkq;
						v[k][q] = s*vkp + c*vkq;
					}
				}
			}
		}
		for (int i = 0; i < n; i++) {
			eVal.m_data[i] = a[i][i];
			for (int k = 0; k < n; k++)
				eVec[i].m_data[k] = v[k][i];
		}
	}
}
