/*
 * PnStiffDiriNonConforming builds a cotangent stiffness matrix for a small planar mesh, and these
 * tests check it. The sparse rows are read directly through m_snoe, m_sindx and m_stiff. One test
 * checks symmetry, zero row sums and entries computed by hand. The other moves a vertex and calls
 * init again: the entries are recomputed when the element count is unchanged, and left as they
 * were when it differs.
 */
package jvx.numeric;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import jv.geom.PgElementSet;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

public class PnStiffDiriNonConformingTest {
	/** Square [0,2]x[0,2] in four triangles around the inner vertex 4 at (1, 0.5). */
	private static PgElementSet square() {
		PgElementSet es = new PgElementSet(3);
		es.setNumVertices(5);
		double[][] p = {{0,0,0}, {2,0,0}, {2,2,0}, {0,2,0}, {1,.5,0}};
		for (int i = 0; i < 5; i++)
			es.setVertex(i, new PdVector(p[i]));
		es.setNumElements(4);
		for (int i = 0; i < 4; i++)
			es.setElement(i, new PiVector(i, (i+1)%4, 4));
		es.makeNeighbour();
		return es;
	}
	/** Entry (i,j) of the sparse matrix, 0 if there is no slot. */
	private static double entry(PnStiffMatrix m, int i, int j) {
		// Only the first m_snoe[i] slots of row i are searched, and a column without a slot reads
		// as 0; the check on the non-adjacent pair (0,2) relies on this.
		for (int k = 0; k < m.m_snoe.m_data[i]; k++)
			if (m.m_sindx[i].m_data[k] == j)
				return m.m_stiff[i].m_data[k];
		return 0.;
	}
	@Test
	public void cotangentMatrixOfSquare() {
		PnStiffDiriNonConforming st = new PnStiffDiriNonConforming(square());
		assertEquals(5, st.m_iSize);
		for (int i = 0; i < 5; i++) {
			double sum = 0.;
			for (int j = 0; j < 5; j++) {
				assertEquals(entry(st, j, i), entry(st, i, j), 1.e-12);
				sum += entry(st, i, j);
			}
			// A zero row sum means a constant vector lies in the kernel, so each diagonal entry is
			// minus the sum of its row's off-diagonal entries.
			assertEquals(0., sum, 1.e-12);
		}
		// minus the cotangents of the angles opposite each edge, computed by hand
		assertEquals(.75, entry(st, 0, 1), 1.e-12);			// obtuse angle at vertex 4
		// At vertex 4 the edge vectors to 1 and 2 are (1,-0.5) and (1,1.5), with dot product 0.25
		// and cross product 2, so the cotangent is 0.125.
		assertEquals(-.125, entry(st, 1, 2), 1.e-12);
		assertEquals(-5./12., entry(st, 2, 3), 1.e-12);
		assertEquals(-3.5, entry(st, 0, 4), 1.e-12);		// 2 + 1.5 from both triangles
		assertEquals(-7./6., entry(st, 2, 4), 1.e-12);
		assertEquals(0., entry(st, 0, 2), 0.);
		assertEquals(28./3., entry(st, 4, 4), 1.e-12);
		// Row 0 holds 0.75, -3.5 and -0.125 for edge (3,0), so the zero row sum gives 2.875 on the
		// diagonal.
		assertEquals(2.875, entry(st, 0, 0), 1.e-12);
	}
	@Test
	public void initRecomputesAfterMoveOnly() {
		PgElementSet es = square();
		PnStiffDiriNonConforming st = new PnStiffDiriNonConforming(es);
		// With vertex 4 at the centre, every angle at it is right, so each boundary edge gets
		// cotangent 0. Each spoke sees two 45 degree angles, giving -2 per spoke and 8 on the
		// diagonal.
		es.getVertex(4).set(1., 1., 0.);			// four right isosceles triangles
		st.init(es);
		assertEquals(0., entry(st, 0, 1), 1.e-12);
		assertEquals(-2., entry(st, 0, 4), 1.e-12);
		assertEquals(8., entry(st, 4, 4), 1.e-12);
		// another element count leaves the entries untouched
		es.setNumElements(3);
		es.getVertex(4).set(1., .5, 0.);
		st.init(es);
		// The -2 is the value for the centred vertex, not the -3.5 that vertex 4 at (1, 0.5) would
		// give.
		assertEquals(-2., entry(st, 0, 4), 1.e-12);
	}
}
