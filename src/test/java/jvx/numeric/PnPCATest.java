/*
 * Checks PnPCA on shapes with known moments: a box surface of six quadrilaterals, the same box
 * filled by six tetrahedra, a single corner tetrahedron, a trapezoid and an octahedron.
 * Barycenters and covariance matrices are compared with closed-form values, and normals with the
 * axis of least spread. transformToNormalPosition must move a turned and shifted box back to the
 * origin with its shortest side along x and its longest along z, turning its vector fields with
 * it. The weighted variants take one density or one matrix per element.
 */
package jvx.numeric;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jv.geom.PgElementSet;
import jv.geom.PgTetraSet;
import jv.geom.PgPointSet;
import jv.geom.PgVectorField;
import jv.project.PgGeometry;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

public class PnPCATest {
	private static final double	EPS	= 1.e-12;

	/** Corners of the box [0,1]x[0,2]x[0,3]; bit k of i selects the far side along axis k. */
	private static void setBoxVertices(PgPointSet ps) {
		ps.setNumVertices(8);
		for (int i = 0; i < 8; i++)
			ps.setVertex(i, new PdVector(i&1, 2*((i>>1)&1), 3*((i>>2)&1)));
	}
	/** Surface of the box with sides 1, 2, 3 in six quadrilaterals, first the faces z=0 and z=3. */
	private static PgElementSet box() {
		PgElementSet es = new PgElementSet(3);
		setBoxVertices(es);
		int[][] face = {{0,2,3,1}, {4,5,7,6}, {0,1,5,4}, {2,6,7,3}, {0,4,6,2}, {1,3,7,5}};
		es.setDimOfElements(4);
		es.setNumElements(6);
		for (int f = 0; f < 6; f++)
			es.setElement(f, new PiVector(face[f]));
		return es;
	}
	/** The same box filled by six tetras around its diagonal from vertex 0 to 7. */
	private static PgTetraSet tetraBox() {
		PgTetraSet ts = new PgTetraSet(3);
		setBoxVertices(ts);
		int[][] tet = {{0,1,3,7}, {0,3,2,7}, {0,2,6,7}, {0,6,4,7}, {0,4,5,7}, {0,5,1,7}};
		ts.setNumTetras(6);
		for (int t = 0; t < 6; t++)
			ts.setTetra(t, new PiVector(tet[t]));
		return ts;
	}
	private static void assertAxis(int axis, PdVector n) {
		assertEquals(1., Math.abs(n.getEntry(axis)), 1.e-9);
		assertEquals(1., n.length(), 1.e-9);
	}
	@Test
	public void boxSurface() {
		PgElementSet es = box();
		PdVector c = PnPCA.getBarycenter(es);
		assertArrayEquals(new double[] {.5, 1., 1.5}, c.m_data, EPS);
		// sum over the faces of area times variance along each axis, over the total area 22
		PdMatrix cov = PnPCA.getCovarianceMatrix(es);
		assertEquals(23./132., cov.getEntry(0, 0), EPS);
		assertEquals(17./33., cov.getEntry(1, 1), EPS);
		assertEquals(45./44., cov.getEntry(2, 2), EPS);
		assertEquals(0., cov.getEntry(0, 2), EPS);
		// x has the least spread, so the normal is ±x.
		assertAxis(0, PnPCA.getNormal(es, c));
	}
	@Test
	public void chosenFacesOfBox() {
		PgElementSet es = box();
		PdVector c = PnPCA.getBarycenter(es, new int[] {0});
		assertArrayEquals(new double[] {.5, 1., 0.}, c.m_data, EPS);
		// A flat face at z=0 has its normal along z.
		assertAxis(2, PnPCA.getNormal(es, c, new int[] {0}));
		// the two faces z=0 and z=3 spread most along z
		c = PnPCA.getBarycenter(es, new int[] {0, 1});
		// Both faces lie 1.5 from the centroid's z=1.5, so the variance is 1.5^2 = 2.25.
		assertEquals(2.25, PnPCA.getCovarianceMatrix(es, c, new int[] {0, 1}).getEntry(2, 2), EPS);
	}
	@Test
	public void tetraSetBox() {
		PgTetraSet ts = tetraBox();
		PdVector c = PnPCA.getBarycenter(ts);
		assertArrayEquals(new double[] {.5, 1., 1.5}, c.m_data, EPS);
		// a solid box has variance side^2/12 along each axis
		PdMatrix cov = PnPCA.getCovarianceMatrix(ts);
		// Sides 1, 2, 3 give 1/12, 4/12 = 1/3 and 9/12 = .75.
		assertArrayEquals(new double[] {1./12., 0., 0.}, cov.m_data[0], EPS);
		assertArrayEquals(new double[] {0., 1./3., 0.}, cov.m_data[1], EPS);
		assertArrayEquals(new double[] {0., 0., .75}, cov.m_data[2], EPS);
		assertAxis(0, PnPCA.getNormal(ts, c));
	}
	@Test
	public void chosenTetra() {
		PgTetraSet ts = new PgTetraSet(3);
		ts.setNumVertices(4);
		ts.setVertex(1, new PdVector(1., 0., 0.));
		ts.setVertex(2, new PdVector(0., 2., 0.));
		ts.setVertex(3, new PdVector(0., 0., 3.));
		ts.setNumTetras(1);
		ts.setTetra(0, new PiVector(0, 1, 2, 3));
		int[] ids = {0};
		PdVector c = PnPCA.getBarycenter(ts, ids);
		// The mean of the corners (0,0,0), (1,0,0), (0,2,0), (0,0,3).
		assertArrayEquals(new double[] {.25, .5, .75}, c.m_data, EPS);
		// a corner tetra with legs a, b: variance 3a^2/80, covariance -ab/80
		PdMatrix cov = PnPCA.getCovarianceMatrix(ts, c, ids);
		// Legs 1, 2, 3 give 3*1/80, 3*4/80 = 12/80, 3*9/80 = 27/80, and the off-diagonal entries
		// -1*2/80 and -1*3/80.
		assertArrayEquals(new double[] {3./80., -2./80., -3./80.}, cov.m_data[0], EPS);
		assertEquals(12./80., cov.getEntry(1, 1), EPS);
		assertEquals(27./80., cov.getEntry(2, 2), EPS);
		PdVector n = PnPCA.getNormal(ts, c, ids);
		PdVector cn = new PdVector(3);
		for (int i = 0; i < 3; i++)
			cn.m_data[i] = cov.m_data[i][0]*n.m_data[0] + cov.m_data[i][1]*n.m_data[1] + cov.m_data[i][2]*n.m_data[2];
		// eigenvector of the smallest eigenvalue, which lies below the smallest diagonal entry
		double lambda = cn.dot(n);
		assertTrue(lambda < 3./80.);
		// For a unit n, lambda = n·Cn, and Cn - lambda*n vanishes only when n is an eigenvector.
		cn.blend(1., cn, -lambda, n);
		assertEquals(0., cn.length(), 1.e-9);
	}
	@Test
	public void weightedTetraBox() {
		PgTetraSet ts = tetraBox();
		int[] all = {0, 1, 2, 3, 4, 5};
		PgVectorField density = new PgVectorField(1, PgVectorField.ELEMENT_BASED);
		ts.addVectorField(density);
		for (int t = 0; t < 6; t++)
			density.getVector(t).setEntry(0, 2.);
		PdVector c = PnPCA.getWeightedBarycenter(ts, density, all);
		assertArrayEquals(new double[] {.5, 1., 1.5}, c.m_data, EPS);
		assertAxis(0, PnPCA.getWeightedNormal(ts, density, c, all));
		// only the first tetra (0,0,0),(1,0,0),(1,2,0),(1,2,3) has mass
		for (int t = 1; t < 6; t++)
			density.getVector(t).setEntry(0, 0.);
		c = PnPCA.getWeightedBarycenter(ts, density, all);
		// The mean of these four corners is (3/4, 4/4, 3/4).
		assertArrayEquals(new double[] {.75, 1., .75}, c.m_data, EPS);
		// each centroid mapped once by its matrix
		PdMatrix[] m = new PdMatrix[6];
		for (int t = 0; t < 6; t++) {
			m[t] = new PdMatrix(3);
			m[t].setEntry(0, 0, 2.);
			m[t].setEntry(1, 1, 1.);
			m[t].setEntry(2, 2, 1.);
		}
		c = PnPCA.getWeightedBarycenter(ts, m, all);
		// Doubling x moves each centroid's x from around .5 to around 1, and the mean to 1.
		assertArrayEquals(new double[] {1., 1., 1.5}, c.m_data, EPS);
		// spread inside the tetras 1/12-1/24 kept, spread 1/24 of the centroids stretched to 4/24
		assertEquals(5./24., PnPCA.getWeightedCovarianceMatrix(ts, m, c, all).getEntry(0, 0), EPS);
	}
	@Test
	public void transformToNormalPosition() {
		PgElementSet es = box();
		PgVectorField vertexField = new PgVectorField(3, PgVectorField.VERTEX_BASED);
		PgVectorField elementField = new PgVectorField(3, PgVectorField.ELEMENT_BASED);
		es.addVectorField(vertexField);
		es.addVectorField(elementField);
		// vertex field along the longest side, element field along the shortest
		for (int i = 0; i < 8; i++)
			vertexField.getVector(i).set(0., 0., 3.);
		for (int i = 0; i < 6; i++)
			elementField.getVector(i).set(1., 0., 0.);
		// turn the box by 30 degrees about (1,1,1)/sqrt(3) and move it
		double ca = Math.cos(Math.PI/6.), sa = Math.sin(Math.PI/6.), u = 1./Math.sqrt(3.);
		PdMatrix rot = new PdMatrix(3);
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 3; j++)
				rot.setEntry(i, j, (i == j ? ca : 0.) + (1.-ca)*u*u + (i == j ? 0. : ((j-i+3)%3 == 1 ? -sa*u : sa*u)));
		// first turn by 90 degrees about y, so the longest side lies along x
		for (int i = 0; i < 3; i++) {
			double r0 = rot.m_data[i][0];
			rot.m_data[i][0] = -rot.m_data[i][2];
			// Column 0 becomes -column 2 and column 2 becomes column 0, which turns by 90 degrees
			// about y before the turn about (1,1,1).
			rot.m_data[i][2] = r0;
		}
		for (int i = 0; i < 8; i++) {
			es.getVertex(i).leftMultMatrix(rot);
			es.getVertex(i).add(new PdVector(4., -2., 7.));
			// The vertices are turned and moved; the vectors are only turned.
			vertexField.getVector(i).leftMultMatrix(rot);
		}
		for (int i = 0; i < 6; i++)
			elementField.getVector(i).leftMultMatrix(rot);

		PnPCA.transformToNormalPosition(es);
		for (int i = 0; i < 8; i++) {
			double[] v = es.getVertex(i).m_data;
			assertEquals(.5, Math.abs(v[0]), 1.e-9);
			assertEquals(1., Math.abs(v[1]), 1.e-9);
			// Half sides .5, 1, 1.5 mean the shortest side lies along x and the longest along z,
			// centred at 0.
			assertEquals(1.5, Math.abs(v[2]), 1.e-9);
			// The vertex field turns back to length 3 along z.
			assertEquals(3., Math.abs(vertexField.getVector(i).getEntry(2)), 1.e-9);
		}
		// The element field, along the shortest side, ends up along x.
		assertAxis(0, elementField.getVector(0));
		assertArrayEquals(new double[] {0., 0., 0.}, PnPCA.getBarycenter(es).m_data, 1.e-9);
		assertAxis(2, es.getElementNormal(0));
		// a turn keeps the outward normals outward, a mirror would turn them inward
		assertTrue(es.getElementNormal(0).dot(PgGeometry.getCenterOfElement(null, es.getVertices(), es.getElement(0).m_data)) > 0.);
	}
	@Test
	public void octahedronWithEqualEigenvalues() {
		PgElementSet es = new PgElementSet(3);
		es.setNumVertices(6);
		for (int i = 0; i < 6; i++) {
			PdVector v = new PdVector(3);
			// Vertex 2k is +e_k and vertex 2k+1 is -e_k.
			v.setEntry(i/2, i%2 == 0 ? 1. : -1.);
			es.setVertex(i, v);
		}
		es.setNumElements(8);
		// face f lies in the octant on the negative side of axis k where bit k of f is set
		for (int f = 0; f < 8; f++)
			es.setElement(f, new PiVector((f&1), 2+((f>>1)&1), 4+((f>>2)&1)));
		// All three spreads are equal, so any orthonormal frame is valid, and the checks below
		// test only what every frame keeps.
		PnPCA.transformToNormalPosition(es);
		// any orthonormal frame keeps the corners at unit length, pairwise opposite or orthogonal
		for (int i = 0; i < 6; i++) {
			assertEquals(1., es.getVertex(i).length(), 1.e-9);
			// i^1 is the opposite corner, and (i+2)%6 a corner on another axis.
			assertEquals(-1., es.getVertex(i).dot(es.getVertex(i^1)), 1.e-9);
			assertEquals(0., es.getVertex(i).dot(es.getVertex((i+2)%6)), 1.e-9);
		}
	}
	@Test
	public void trapezoid() {
		PgElementSet es = new PgElementSet(3);
		es.setNumVertices(4);
		es.setVertex(0, new PdVector(0., 0., 0.));
		es.setVertex(1, new PdVector(4., 0., 0.));
		es.setVertex(2, new PdVector(3., 1., 0.));
		es.setVertex(3, new PdVector(1., 1., 0.));
		es.setDimOfElements(4);
		es.setNumElements(1);
		es.setElement(0, new PiVector(0, 1, 2, 3));
		// area centroid, not the mean of the corners
		assertArrayEquals(new double[] {2., 4./9., 0.}, PnPCA.getBarycenter(es).m_data, EPS);
		assertArrayEquals(new double[] {2., 4./9., 0.}, PnPCA.getBarycenter(es, new int[] {0}).m_data, EPS);
		PdMatrix cov = PnPCA.getCovarianceMatrix(es);
		assertEquals(13./162., cov.getEntry(1, 1), EPS);
		// The symmetry about x=2 makes the xy covariance vanish.
		assertEquals(0., cov.getEntry(0, 1), EPS);
		// the symmetry axis x=2 becomes the middle axis y, the long side the largest axis z
		PnPCA.transformToNormalPosition(es);
		assertArrayEquals(new double[] {0., 4./9., 2.}, abs(es.getVertex(0)), 1.e-9);
		// Vertex 0 lies at (-2,-4/9) and vertex 2 at (1,5/9) from the centroid. x moves to z and y
		// stays y, while the flat direction becomes x with 0.
		assertArrayEquals(new double[] {0., 5./9., 1.}, abs(es.getVertex(2)), 1.e-9);
	}
	private static double[] abs(PdVector v) {
		return new double[] {Math.abs(v.getEntry(0)), Math.abs(v.getEntry(1)), Math.abs(v.getEntry(2))};
	}
}
