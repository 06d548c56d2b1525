/*
 * Computes cotangents of triangle angles from dot products of edges and the triangle area, without
 * forming any angle.
 */
package jv.vecmath;

/**
 * Geometric computations with vectors.
 */
public class PuVectorGeom {
	/**
	 * Cotangents of the angles of the triangle p0, p1, p2 in any dimension: c[k] receives
	 * the cotangent of the angle at p_k. A degenerate triangle gives infinite or NaN values.
	 */
	public static void ctg(double[] c, PdVector p0, PdVector p1, PdVector p2) {
		// every cotangent is the dot product of the two edges at the vertex over twice the area
		double area2 = 2.*PdVector.area(p0, p1, p2);
		// Example: p0 (0, 0), p1 (1, 0), p2 (0, 1) give area2 1 and cotangents 0 at p0 and 1 at p1
		// and p2, matching 90 and 45 degrees.
		c[0] = PdVector.dotDir(PdVector.subNew(p1, p0), p0, p2)/area2;
		c[1] = PdVector.dotDir(PdVector.subNew(p2, p1), p1, p0)/area2;
		c[2] = PdVector.dotDir(PdVector.subNew(p0, p2), p2, p1)/area2;
	}
}
