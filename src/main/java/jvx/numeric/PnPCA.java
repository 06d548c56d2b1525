/*
 * Computes principal component data for polygon meshes (PgElementSet) and tetrahedral meshes
 * (PgTetraSet): barycenters, 3x3 covariance matrices, the axis of least spread, and a rigid
 * alignment of a mesh to its main axes. Polygons are split into fan triangles weighted by area,
 * and tetras are weighted by volume. The weighted variants scale each tetra by a per-tetra density
 * or transform its centroid by a per-tetra matrix. The covariance methods take a center as input,
 * so callers normally get it from the matching barycenter method first. getNormal and
 * transformToNormalPosition then pass a covariance matrix to PnJacobi.computeEigenvectors and
 * choose eigenvectors by comparing eigenvalues.
 */
package jvx.numeric;

import jv.geom.PgElementSet;
import jv.geom.PgTetraSet;
import jv.geom.PgVectorField;
import jv.project.PgGeometry;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * PnPCA performs a Principal Component Analysis of element sets and tetra sets.
 *
 * It deals only with 3D coordinates.
 * Elements can be tetras or polygons.
 */
public class PnPCA { 

//----------------------------------------------------------------------------
// PUBLIC CLASS METHODS
//----------------------------------------------------------------------------

/**
 * Computes the covariance matrix of the specified PgElementSet
 * with respect to its barycenter.
 *
 * @param	instance
 *		PgElementSet object to be analyzed.
 * @return	PdMatrix of dimension 3x3 containing the covariance matrix. 
 */
public static PdMatrix getCovarianceMatrix( PgElementSet instance ){
	// The barycenter is computed first and passed as the center, so the subtraction at the end of
	// the three-argument overload gives the covariance about the area centroid.
	return PnPCA.getCovarianceMatrix( instance, PnPCA.getBarycenter( instance ) );
}

/**
 * Computes the covariance matrix of a two-dimensional shape with respect
 * to the given origin.
 *
 * @param	instance
 *		PgElementSet object to be analyzed.
 * @param	center
 *		The origin of the coordinate system
 * @return	PdMatrix of dimension 3x3 containing the covariance matrix.
 */

public static PdMatrix getCovarianceMatrix( PgElementSet instance,
											PdVector center ){
	// A null element list makes the three-argument overload visit every element of the set.
	return PnPCA.getCovarianceMatrix(instance, center, null);
}

/**
 * Sums, over each fan triangle, its covariance about its own centroid plus area·hhᵀ, which is the
 * parallel axis shift to the origin. It divides by the total area and subtracts center·centerᵀ.
 * When center is the area barycenter, the result is the covariance about that barycenter.
 */
public static PdMatrix getCovarianceMatrix( PgElementSet instance,
											PdVector center, int[] activeElements ){
	double centerEntries[] = center.getEntries();
	// Packed lower triangle in row order: xx, yx, yy, zx, zy, zz. The matrix fill at the end
	// mirrors entries 1, 3 and 4 to the upper triangle.
	double val[] = new double[6];
	val[5] = val[4] = val[3] = val[2] = val[1] = val[0] = 0;
	double weights = 0;

	PdVector h = new PdVector(3);
	PdVector p1 = new PdVector(3);
	PdVector p2 = new PdVector(3);

	// With activeElements given, only those element indices are visited, in the given order. A
	// repeated index is counted once per occurrence.
	int nel = activeElements==null?instance.getNumElements():activeElements.length;
	for (int i = 0; i < nel; i++) {
		PiVector el = instance.getElement( activeElements==null? i : activeElements[i] );
		// fan triangulation of the polygon around its first vertex
		for (int k = 2; k < el.getSize(); k++) {
			PdVector v0 = 
				instance.getVertex(el.getEntry(0));
			PdVector v1 = 
				instance.getVertex(el.getEntry(k-1));
			PdVector v2 =
				instance.getVertex(el.getEntry(k));

			// The triangle area is its weight both in the running total and in the parallel axis
			// term below. Polygons with fewer than three vertices never enter this loop and add
			// nothing.
			double area = PdVector.area( v0, v1, v2 );
			weights += area;
			// h receives the centroid of the current fan triangle only, not of the whole polygon.
			PgGeometry.getCenterOfElement(
				h, instance.getVertices(), new int[] {el.getEntry(0), el.getEntry(k-1), el.getEntry(k)});
			double he[] = h.getEntries();
			// Edge vectors from the fan's first vertex. The local covariance depends only on
			// these, not on where the triangle sits.
			p1.sub(v1, v0);
			p2.sub(v2, v0);
			double p1e[] = p1.getEntries();
			double p2e[] = p2.getEntries();

			// These are area/18 and -area/36. Together they give the covariance of a uniform
			// triangle about its own centroid, written with the edge vectors p1 and p2:
			// (A/18)(p1p1ᵀ+p2p2ᵀ) - (A/36)(p1p2ᵀ+p2p1ᵀ). For an area of 36, selfCoef is 2 and
			// mixedCoef is -1.
			double selfCoef = 2 * (area / 36);
			double mixedCoef = 2 * (area / -72);
			
			// On a diagonal entry, the mixed term p1p2ᵀ+p2p1ᵀ reduces to 2·p1·p2, which is why the
			// factor 2 appears here and not on off-diagonal entries.
			val[0] += selfCoef * (p1e[0]*p1e[0] + p2e[0]*p2e[0]) + 2 * mixedCoef * p1e[0] * p2e[0];

			val[1] += selfCoef * (p1e[1]*p1e[0] + p2e[1]*p2e[0])  + mixedCoef * (p1e[1]*p2e[0] + p1e[0]*p2e[1]);
			val[2] += selfCoef * (p1e[1]*p1e[1] + p2e[1]*p2e[1]) + 2 * mixedCoef * p1e[1] * p2e[1];

			val[3] += selfCoef * (p1e[2]*p1e[0] + p2e[2]*p2e[0])  + mixedCoef * (p1e[2]*p2e[0] + p1e[0]*p2e[2]);
			val[4] += selfCoef * (p1e[2]*p1e[1] + p2e[2]*p2e[1])  + mixedCoef * (p1e[2]*p2e[1] + p1e[1]*p2e[2]);
			val[5] += selfCoef * (p1e[2]*p1e[2] + p2e[2]*p2e[2]) + 2 * mixedCoef * p1e[2] * p2e[2];

			// Parallel axis step: adding area·hhᵀ turns each triangle's centroid covariance into
			// its second moment about the origin. That lets all triangles be summed in one frame.
			val[0] += area * he[0] * he[0];
			val[1] += area * he[1] * he[0];
			val[2] += area * he[1] * he[1];
			val[3] += area * he[2] * he[0];
			val[4] += area * he[2] * he[1];
			val[5] += area * he[2] * he[2];
		}
	}
	
	// The total area divides every entry, so an empty selection or zero total area gives NaN or
	// infinite entries instead of an exception.
	val[0] /= weights;
	val[1] /= weights;
	val[2] /= weights;
	val[3] /= weights;
	val[4] /= weights;
	val[5] /= weights;

	// Subtracting center·centerᵀ converts the averaged second moment about the origin into a
	// central moment. This is exact only when center equals the weighted mean.
	val[0] -= centerEntries[0] * centerEntries[0];
	val[1] -= centerEntries[1] * centerEntries[0];
	val[2] -= centerEntries[1] * centerEntries[1];
	val[3] -= centerEntries[2] * centerEntries[0];
	val[4] -= centerEntries[2] * centerEntries[1];
	val[5] -= centerEntries[2] * centerEntries[2];

	// Every entry is written twice across the diagonal, so the result is symmetric as the Jacobi
	// eigen solver expects.
	PdMatrix  matrix = new PdMatrix( 3 );
	matrix.setEntry( 0, 0, val[0] ); matrix.setEntry( 0, 1, val[1] ); matrix.setEntry( 1, 1, val[2] );
	matrix.setEntry( 0, 2, val[3] ); matrix.setEntry( 1, 2, val[4] ); matrix.setEntry( 2, 2, val[5] );
	matrix.setEntry( 1, 0, val[1] ); matrix.setEntry( 2, 0, val[3] ); matrix.setEntry( 2, 1, val[4] );
	return matrix;
}

/** Computes the covariance matrix of a tetra set with respect to its barycenter.
  * Each tetra contributes its inertia momentum, weighted by its volume.
  * The method does not check whether the tetrahedralisation is valid.
 */		
public static PdMatrix getCovarianceMatrix( PgTetraSet instance){
	// Uses the volume-weighted barycenter of all tetras as the center.
	return PnPCA.getCovarianceMatrix( instance, PnPCA.getBarycenter( instance ) );
}
public static PdMatrix getCovarianceMatrix( PgTetraSet instance,
											PdVector center ){
	return PnPCA.getCovarianceMatrix(instance, center, null);
}

/**
 * Follows the same scheme as the polygon overload: the covariance of each tetra about its
 * centroid, plus volume·hhᵀ, averaged by total volume, minus center·centerᵀ.
 */
public static PdMatrix getCovarianceMatrix( PgTetraSet instance,
											PdVector center, int[] activeElements ){
											
	double[] centerEntries = center.getEntries();
	double[] val = new double[6];
	val[5] = val[4] = val[3] = val[2] = val[1] = val[0] = 0;
	double weights = 0;
	
	PdVector h = new PdVector(3);
	PdVector p1 = new PdVector(3);
	PdVector p2 = new PdVector(3);
	PdVector p3 = new PdVector(3);

	// A null activeElements means all tetras. Otherwise only the listed tetra indices are used.
	int nel = activeElements==null?instance.getNumTetras():activeElements.length;
	for (int i = 0; i < nel; i++) {
		int ei = activeElements==null? i : activeElements[i];
		PiVector el = instance.getTetra( ei );
		PdVector v0 = instance.getVertex(el.getEntry(0));
		PdVector v1, v2, v3;
		// For a tetra with four entries, this loop runs once, with k = 3, using edges to entries
		// 1, 2 and 3. The volume and centroid used inside belong to the whole tetra, not to k.
		for (int k = 3; k < el.getSize(); k++) {
			v1 = instance.getVertex(el.getEntry(k-2));
			v2 = instance.getVertex(el.getEntry(k-1));
			v3 = instance.getVertex(el.getEntry(k));
			double cof = instance.getVolumeOfTetra( ei );
			weights += cof;
			// h is the centroid of the whole tetra, taken from all of its entries.
			PgGeometry.getCenterOfElement(h, instance.getVertices(), el.getEntries());
			double he[] = h.getEntries();
			p1.sub(v1, v0);
			p2.sub(v2, v0);
			p3.sub(v3, v0);
			double p1e[] = p1.getEntries();
			double p2e[] = p2.getEntries();
			double p3e[] = p3.getEntries();
			
			// A tetra's covariance about its centroid, written with edge vectors pi, is
			// (3V/80)Σpipiᵀ − (V/80)Σ over i≠j of pipjᵀ. For V = 80, selfCoef is 3 and mixedCoef
			// is −1.
			double selfCoef = 2 * ((cof * 3) / 160);
			double mixedCoef = 2 * (cof / -160);
			
			// On the diagonal, the six i≠j products pair up into 2·(p1p2+p2p3+p3p1), hence the
			// factor 2 on the mixed sum.
			val[0] += selfCoef * (p1e[0]*p1e[0] + p2e[0]*p2e[0] + p3e[0]*p3e[0]) + 2 * mixedCoef * (p1e[0] * p2e[0] + p2e[0] * p3e[0] + p3e[0] * p1e[0]);
			
			val[1] += selfCoef * (p1e[1]*p1e[0] + p2e[1]*p2e[0] + p3e[1]*p3e[0]) + mixedCoef * (p1e[1]*p2e[0] + p1e[0]*p2e[1] + p2e[1]*p3e[0] + p2e[0]*p3e[1] + p3e[1]*p1e[0] + p3e[0]*p1e[1]);
			val[2] += selfCoef * (p1e[1]*p1e[1] + p2e[1]*p2e[1] + p3e[1]*p3e[1]) + 2 * mixedCoef * (p1e[1] * p2e[1] + p2e[1] * p3e[1] + p3e[1] * p1e[1]);
			
			val[3] += selfCoef * (p1e[2]*p1e[0] + p2e[2]*p2e[0] + p3e[2]*p3e[0]) + mixedCoef * (p1e[2]*p2e[0] + p1e[0]*p2e[2] + p2e[2]*p3e[0] + p2e[0]*p3e[2] + p3e[2]*p1e[0] + p3e[0]*p1e[2]);
			val[4] += selfCoef * (p1e[2]*p1e[1] + p2e[2]*p2e[1] + p3e[2]*p3e[1]) + mixedCoef * (p1e[2]*p2e[1] + p1e[1]*p2e[2] + p2e[2]*p3e[1] + p2e[1]*p3e[2] + p3e[2]*p1e[1] + p3e[1]*p1e[2]);
			val[5] += selfCoef * (p1e[2]*p1e[2] + p2e[2]*p2e[2] + p3e[2]*p3e[2]) + 2 * mixedCoef * (p1e[2] * p2e[2] + p2e[2] * p3e[2] + p3e[2] * p1e[2]);
			
			// This is the parallel axis shift of the tetra's centroid covariance to the origin,
			// weighted by volume.
			val[0] += cof * he[0] * he[0];
			val[1] += cof * he[1] * he[0];
			val[2] += cof * he[1] * he[1];
			val[3] += cof * he[2] * he[0];
			val[4] += cof * he[2] * he[1];
			val[5] += cof * he[2] * he[2];
		}
	}
	// Zero total volume, for example from an empty selection, yields NaN or infinite entries.
	val[0] /= weights;
	val[1] /= weights;
	val[2] /= weights;
	val[3] /= weights;
	val[4] /= weights;
	val[5] /= weights;

	val[0] -= centerEntries[0] * centerEntries[0];
	val[1] -= centerEntries[1] * centerEntries[0];
	val[2] -= centerEntries[1] * centerEntries[1];
	val[3] -= centerEntries[2] * centerEntries[0];
	val[4] -= centerEntries[2] * centerEntries[1];
	val[5] -= centerEntries[2] * centerEntries[2];
	
	PdMatrix  matrix = new PdMatrix( 3 );
	matrix.setEntry( 0, 0, val[0] ); matrix.setEntry( 0, 1, val[1] ); matrix.setEntry( 1, 1, val[2] );
	matrix.setEntry( 0, 2, val[3] ); matrix.setEntry( 1, 2, val[4] ); matrix.setEntry( 2, 2, val[5] );
	matrix.setEntry( 1, 0, val[1] ); matrix.setEntry( 2, 0, val[3] ); matrix.setEntry( 2, 1, val[4] );
	
	return matrix;
}

/**
 * Density-weighted central second moment of the listed tetras. Each tetra's mass is its volume
 * times the first entry of its density vector, and the density field is indexed by tetra. The
 * centroid offset is taken relative to center inside the sum. There is no division by total mass,
 * so entries scale with the mass: doubling every density doubles the matrix. segIds must be
 * non-null, or the enhanced for loop throws a NullPointerException.
 */
public static PdMatrix getWeightedCovarianceMatrix( PgTetraSet instance, PgVectorField density, PdVector center, int[] segIds){
											
	double[] centerEntries = center.getEntries();
	double[] val = new double[6];
	val[5] = val[4] = val[3] = val[2] = val[1] = val[0] = 0;
	
	PdVector pos = new PdVector(3);
	PdVector p1 = new PdVector(3);
	PdVector p2 = new PdVector(3);
	PdVector p3 = new PdVector(3);

	for (int i : segIds) {
		PiVector el =  instance.getTetra( i );
		PdVector v0 = instance.getVertex(el.getEntry(0));
		PdVector v1 = instance.getVertex(el.getEntry(1));
		PdVector v2 = instance.getVertex(el.getEntry(2));
		PdVector v3 = instance.getVertex(el.getEntry(3));
		// Only the first component of the density vector for tetra i is read.
		double dens = density.getVector(i).getFirstEntry();
		
		// The mass cof replaces volume in both coefficients, so both the local covariance and the
		// shift scale linearly with density.
		double cof = instance.getVolumeOfTetra( i ) * dens;

		PgGeometry.getCenterOfElement(pos, instance.getVertices(), el.getEntries());
		double he[] = pos.getEntries();
		
		p1.sub(v1, v0);
		p2.sub(v2, v0);
		p3.sub(v3, v0);
		
		double p1e[] = p1.getEntries();
		double p2e[] = p2.getEntries();
		double p3e[] = p3.getEntries();
		
		double selfCoef = 2 * ((cof * 3) / 160);
		double mixedCoef = 2 * (cof / -160);
		
		val[0] += selfCoef * (p1e[0]*p1e[0] + p2e[0]*p2e[0] + p3e[0]*p3e[0]) + 2 * mixedCoef * (p1e[0] * p2e[0] + p2e[0] * p3e[0] + p3e[0] * p1e[0]);
			
		val[1] += selfCoef * (p1e[1]*p1e[0] + p2e[1]*p2e[0] + p3e[1]*p3e[0]) + mixedCoef * (p1e[1]*p2e[0] + p1e[0]*p2e[1] + p2e[1]*p3e[0] + p2e[0]*p3e[1] + p3e[1]*p1e[0] + p3e[0]*p1e[1]);
		val[2] += selfCoef * (p1e[1]*p1e[1] + p2e[1]*p2e[1] + p3e[1]*p3e[1]) + 2 * mixedCoef * (p1e[1] * p2e[1] + p2e[1] * p3e[1] + p3e[1] * p1e[1]);
		
		val[3] += selfCoef * (p1e[2]*p1e[0] + p2e[2]*p2e[0] + p3e[2]*p3e[0]) + mixedCoef * (p1e[2]*p2e[0] + p1e[0]*p2e[2] + p2e[2]*p3e[0] + p2e[0]*p3e[2] + p3e[2]*p1e[0] + p3e[0]*p1e[2]);
		val[4] += selfCoef * (p1e[2]*p1e[1] + p2e[2]*p2e[1] + p3e[2]*p3e[1]) + mixedCoef * (p1e[2]*p2e[1] + p1e[1]*p2e[2] + p2e[2]*p3e[1] + p2e[1]*p3e[2] + p3e[2]*p1e[1] + p3e[1]*p1e[2]);
		val[5] += selfCoef * (p1e[2]*p1e[2] + p2e[2]*p2e[2] + p3e[2]*p3e[2]) + 2 * mixedCoef * (p1e[2] * p2e[2] + p2e[2] * p3e[2] + p3e[2] * p1e[2]);
			
		// The centroid offset from center is formed before the product, so no center·centerᵀ
		// subtraction follows.
		val[0] += cof * (he[0] - centerEntries[0]) * (he[0] - centerEntries[0]);
		val[1] += cof * (he[1] - centerEntries[1]) * (he[0] - centerEntries[0]);
		val[2] += cof * (he[1] - centerEntries[1]) * (he[1] - centerEntries[1]);
		val[3] += cof * (he[2] - centerEntries[2]) * (he[0] - centerEntries[0]);
		val[4] += cof * (he[2] - centerEntries[2]) * (he[1] - centerEntries[1]);
		val[5] += cof * (he[2] - centerEntries[2]) * (he[2] - centerEntries[2]);
	}
	
	PdMatrix  matrix = new PdMatrix( 3 );
	matrix.setEntry( 0, 0, val[0] ); matrix.setEntry( 0, 1, val[1] ); matrix.setEntry( 1, 1, val[2] );
	matrix.setEntry( 0, 2, val[3] ); matrix.setEntry( 1, 2, val[4] ); matrix.setEntry( 2, 2, val[5] );
	matrix.setEntry( 1, 0, val[1] ); matrix.setEntry( 2, 0, val[3] ); matrix.setEntry( 2, 1, val[4] );
	
	return matrix;
}

/**
 * Volume-weighted covariance of the listed tetras, in which each tetra's centroid is first
 * multiplied by its matrix matrixs[i]. matrixs must have an entry at every index in segIds.
 */
public static PdMatrix getWeightedCovarianceMatrix( PgTetraSet instance, PdMatrix[] matrixs, PdVector center, int[] segIds){
											
	double[] centerEntries = center.getEntries();
	double[] val = new double[6];
	val[5] = val[4] = val[3] = val[2] = val[1] = val[0] = 0;
	double weights = 0;
	
	PdVector pos = new PdVector(3);
	PdVector p1 = new PdVector(3);
	PdVector p2 = new PdVector(3);
	PdVector p3 = new PdVector(3);

	for (int i : segIds) {
		PiVector el =  instance.getTetra( i );
		PdVector v0 = instance.getVertex(el.getEntry(0));
		PdVector v1 = instance.getVertex(el.getEntry(1));
		PdVector v2 = instance.getVertex(el.getEntry(2));
		PdVector v3 = instance.getVertex(el.getEntry(3));
		double cof = instance.getVolumeOfTetra( i );
		// The matrix for tetra i is looked up by tetra index, not by position in segIds.
		PdMatrix trInv = matrixs[i];
		weights += cof;

		PgGeometry.getCenterOfElement(pos, instance.getVertices(), el.getEntries());
		// The centroid is transformed before it enters the shift term, and the result is then
		// averaged and centered as in the unweighted overloads.
		pos.leftMultMatrix( trInv );
		double he[] = pos.getEntries();
		
		p1.sub(v1, v0);
		p2.sub(v2, v0);
		p3.sub(v3, v0);
		
		double p1e[] = p1.getEntries();
		double p2e[] = p2.getEntries();
		double p3e[] = p3.getEntries();
		
		double selfCoef = 2 * ((cof * 3) / 160);
		double mixedCoef = 2 * (cof / -160);
		
		val[0] += selfCoef * (p1e[0]*p1e[0] + p2e[0]*p2e[0] + p3e[0]*p3e[0]) + 2 * mixedCoef * (p1e[0] * p2e[0] + p2e[0] * p3e[0] + p3e[0] * p1e[0]);
			
		val[1] += selfCoef * (p1e[1]*p1e[0] + p2e[1]*p2e[0] + p3e[1]*p3e[0]) + mixedCoef * (p1e[1]*p2e[0] + p1e[0]*p2e[1] + p2e[1]*p3e[0] + p2e[0]*p3e[1] + p3e[1]*p1e[0] + p3e[0]*p1e[1]);
		val[2] += selfCoef * (p1e[1]*p1e[1] + p2e[1]*p2e[1] + p3e[1]*p3e[1]) + 2 * mixedCoef * (p1e[1] * p2e[1] + p2e[1] * p3e[1] + p3e[1] * p1e[1]);
		
		val[3] += selfCoef * (p1e[2]*p1e[0] + p2e[2]*p2e[0] + p3e[2]*p3e[0]) + mixedCoef * (p1e[2]*p2e[0] + p1e[0]*p2e[2] + p2e[2]*p3e[0] + p2e[0]*p3e[2] + p3e[2]*p1e[0] + p3e[0]*p1e[2]);
		val[4] += selfCoef * (p1e[2]*p1e[1] + p2e[2]*p2e[1] + p3e[2]*p3e[1]) + mixedCoef * (p1e[2]*p2e[1] + p1e[1]*p2e[2] + p2e[2]*p3e[1] + p2e[1]*p3e[2] + p3e[2]*p1e[1] + p3e[1]*p1e[2]);
		val[5] += selfCoef * (p1e[2]*p1e[2] + p2e[2]*p2e[2] + p3e[2]*p3e[2]) + 2 * mixedCoef * (p1e[2] * p2e[2] + p2e[2] * p3e[2] + p3e[2] * p1e[2]);
			
		val[0] += cof * he[0] * he[0];
		val[1] += cof * he[1] * he[0];
		val[2] += cof * he[1] * he[1];
		val[3] += cof * he[2] * he[0];
		val[4] += cof * he[2] * he[1];
		val[5] += cof * he[2] * he[2];
	}
	// The average is taken over plain volumes, because the matrices do not change the weights.
	val[0] /= weights;
	val[1] /= weights;
	val[2] /= weights;
	val[3] /= weights;
	val[4] /= weights;
	val[5] /= weights;

	val[0] -= centerEntries[0] * centerEntries[0];
	val[1] -= centerEntries[1] * centerEntries[0];
	val[2] -= centerEntries[1] * centerEntries[1];
	val[3] -= centerEntries[2] * centerEntries[0];
	val[4] -= centerEntries[2] * centerEntries[1];
	val[5] -= centerEntries[2] * centerEntries[2];

	PdMatrix  matrix = new PdMatrix( 3 );
	matrix.setEntry( 0, 0, val[0] ); matrix.setEntry( 0, 1, val[1] ); matrix.setEntry( 1, 1, val[2] );
	matrix.setEntry( 0, 2, val[3] ); matrix.setEntry( 1, 2, val[4] ); matrix.setEntry( 2, 2, val[5] );
	matrix.setEntry( 1, 0, val[1] ); matrix.setEntry( 2, 0, val[3] ); matrix.setEntry( 2, 1, val[4] );
	return matrix;
}

/**
 * Area centroid: the mean of the centroids of the fan triangles (v0, v(k-1), v(k)) of each
 * polygon, weighted by their areas, the same triangles that getCovarianceMatrix sums.
 */
public static PdVector getBarycenter( PgElementSet instance ){
	// The center starts at the origin and accumulates area-weighted fan centroids, then is divided
	// by the total area. With no elements or zero total area, the result is NaN.
	PdVector center = new PdVector( 0.0, 0.0, 0.0 );
	double  weights = 0;
	for (int i = 0; i < instance.getNumElements(); i++) {
		weights += addFanCentroids( instance, i, center );
	}
	// The running sum holds Σ area·centroid, so scaling by the inverse of the total area gives the
	// weighted mean.
	center.multScalar( 1.0 / weights );
	return center;
}

/**
 * Add the centroids of the fan triangles of element i, weighted by their areas, to center.
 * @return the area of the element
 */
private static double addFanCentroids( PgElementSet instance, int i, PdVector center ){
	// Adds to center in place and returns the element's total fan area, so callers can sum the
	// weights.
	PiVector el = instance.getElement( i );
	PdVector h = new PdVector(3);
	double area = 0;
	// A quad with entries a, b, c, d gives the fan triangles (a, b, c) and (a, c, d). A triangle
	// gives one, and fewer than three entries give none, with a returned area of 0.
	for (int k = 2; k < el.getSize(); k++) {
		int[] tri = new int[] {el.getEntry(0), el.getEntry(k-1), el.getEntry(k)};
		double cof = PdVector.area( instance.getVertex(tri[0]), instance.getVertex(tri[1]), instance.getVertex(tri[2]) );
		area += cof;
		PgGeometry.getCenterOfElement(h, instance.getVertices(), tri);
		h.multScalar( cof );
		center.add( h );
	}
	return area;
}

/**
 * Volume-weighted mean of tetra centroids over all tetras, matching the weighting in the tetra
 * covariance.
 */
public static PdVector getBarycenter( PgTetraSet instance ){
	PdVector center = new PdVector( 0.0, 0.0, 0.0 );
	double  weights = 0;
	PdVector h = new PdVector(3);
	for (int i = 0; i < instance.getNumTetras(); i++) {
		PiVector el = instance.getTetra( i );
		double cof = instance.getVolumeOfTetra( i );
		weights += cof;
		PgGeometry.getCenterOfElement(h, instance.getVertices(), el.getEntries());
		h.multScalar( cof );
		center.add( h );
	}
	center.multScalar( 1.0 / weights );
	return center;
}

/**
 * Same as the all-element version, restricted to the listed element indices. A repeated index
 * counts twice.
 */
public static PdVector getBarycenter( PgElementSet instance, int[] segIds ){
	PdVector center = new PdVector( 0.0, 0.0, 0.0 );
	double  weights = 0;
	for (int i : segIds) {
		weights += addFanCentroids( instance, i, center );
	}
	center.multScalar( 1.0 / weights );
	return center;
}

/**
 * Volume-weighted mean of the centroids of the listed tetras only.
 */
public static PdVector getBarycenter( PgTetraSet instance, int[] segIds ){
	PdVector center = new PdVector( 0.0, 0.0, 0.0 );
	double  weights = 0;
	PdVector h = new PdVector(3);
	for (int i : segIds) {
		PiVector el = instance.getTetra( i );
		double cof = instance.getVolumeOfTetra( i );
		weights += cof;
		PgGeometry.getCenterOfElement(h, instance.getVertices(), el.getEntries());
		h.multScalar( cof );
		center.add( h );
	}
	center.multScalar( 1.0 / weights );
	return center;
}

/**
 * Mean of tetra centroids weighted by volume times the first density entry. It pairs with the
 * density-weighted covariance and normal. Zero total mass yields NaN entries.
 */
public static PdVector getWeightedBarycenter( PgTetraSet instance, PgVectorField density, int[] segIds ){
	PdVector center = new PdVector( 0.0, 0.0, 0.0 );
	double  weights = 0;
	PdVector h = new PdVector(3);
	for (int i : segIds) {
		PiVector el = instance.getTetra( i );
		// The density field is indexed by tetra, like segIds.
		double dens = density.getVector(i).getFirstEntry();
		double cof = instance.getVolumeOfTetra( i ) * dens;
		weights += cof;
		PgGeometry.getCenterOfElement(h, instance.getVertices(), el.getEntries());
		h.multScalar( cof );
		center.add( h );
	}
	center.multScalar( 1.0 / weights );
	return center;
}

/**
 *	Compute the normal direction of an object, i.e. the eigenvector of the
 *	covariance matrix belonging to the smallest eigenvalue.
 */
public static PdVector getNormal( PgElementSet instance,
										PdVector center ){
	// Builds the covariance about the given center and solves it with PnJacobi into eigenvalues
	// lambd and eigenvectors vext. It returns a unit copy of the eigenvector with the smallest
	// eigenvalue.
	PdVector lambd = new PdVector( 3 );
	PdVector[] vext = PdVector.realloc(null, 3, 3);
	PnJacobi.computeEigenvectors(
		PnPCA.getCovarianceMatrix(
			instance, center), 3, lambd, vext);
	// The smallest eigenvalue is chosen by strict comparison, so ties go to the later index. For
	// eigenvalues (1, 1, 2), entry 0 is not strictly smaller than entry 1, and 1 < 2 selects index
	// 1. For (3, 2, 2), index 2 is selected.
	PdVector normale =
		PdVector.copyNew(vext[
			(lambd.getEntry(0) < lambd.getEntry(1) && lambd.getEntry(0) < lambd.getEntry(2)?0:
			(lambd.getEntry(1) < lambd.getEntry(2)?1:2))]);
	// The copy is normalized, so the returned vector has unit length whatever scale the solver
	// gives.
	normale.normalize();
	return normale;
}

/**
 * Tetra version: the covariance is volume weighted over all tetras.
 */
public static PdVector getNormal( PgTetraSet instance,
										PdVector center ){
	PdVector lambd = new PdVector( 3 );
	PdVector[] vext = PdVector.realloc(null, 3, 3);
	PnJacobi.computeEigenvectors(
		PnPCA.getCovarianceMatrix(
			instance, center), 3, lambd, vext);
	PdVector normale =
		PdVector.copyNew(vext[
			(lambd.getEntry(0) < lambd.getEntry(1) && lambd.getEntry(0) < lambd.getEntry(2)?0:
			(lambd.getEntry(1) < lambd.getEntry(2)?1:2))]);
	normale.normalize();
	return normale;
}

/**
 * Restricts the covariance to the listed element indices. A null list uses every element.
 */
public static PdVector getNormal( PgElementSet instance,
										PdVector center, int[] segIds ){
	PdVector lambd = new PdVector( 3 );
	PdVector[] vext = PdVector.realloc(null, 3, 3);
	PnJacobi.computeEigenvectors(
		PnPCA.getCovarianceMatrix(
			instance, center, segIds), 3, lambd, vext);
	PdVector normale =
		PdVector.copyNew(vext[
			(lambd.getEntry(0) < lambd.getEntry(1) && lambd.getEntry(0) < lambd.getEntry(2)?0:
			(lambd.getEntry(1) < lambd.getEntry(2)?1:2))]);
	normale.normalize();
	return normale;
}

/**
 * Restricts the covariance to the listed tetras. A null list uses every tetra.
 */
public static PdVector getNormal( PgTetraSet instance,
										PdVector center, int[] segIds ){
	PdVector lambd = new PdVector( 3 );
	PdVector[] vext = PdVector.realloc(null, 3, 3);
	PnJacobi.computeEigenvectors(
		PnPCA.getCovarianceMatrix(
			instance, center, segIds), 3, lambd, vext);
	PdVector normale =
		PdVector.copyNew(vext[
			(lambd.getEntry(0) < lambd.getEntry(1) && lambd.getEntry(0) < lambd.getEntry(2)?0:
			(lambd.getEntry(1) < lambd.getEntry(2)?1:2))]);
	normale.normalize();
	return normale;
}

/**
 * Uses the density-weighted moment matrix. It is not divided by mass, but that scaling does not
 * change its eigenvectors.
 */
public static PdVector getWeightedNormal( PgTetraSet instance, PgVectorField density,
										PdVector center, int[] segIds ){
	PdVector lambd = new PdVector( 3 );
	PdVector[] vext = PdVector.realloc(null, 3, 3);
	PnJacobi.computeEigenvectors(
		PnPCA.getWeightedCovarianceMatrix(
			instance, density, center, segIds), 3, lambd, vext);
	PdVector normale =
		PdVector.copyNew(vext[
			(lambd.getEntry(0) < lambd.getEntry(1) && lambd.getEntry(0) < lambd.getEntry(2)?0:
			(lambd.getEntry(1) < lambd.getEntry(2)?1:2))]);
	normale.normalize();
	return normale;
}

/**
 * Volume-weighted mean of tetra centroids, each multiplied by matrixs[i] before weighting. It
 * pairs with the matrix-weighted covariance.
 */
public static PdVector getWeightedBarycenter( PgTetraSet instance, PdMatrix[] matrixs, int[] segIds ){
	PdVector center = new PdVector( 0.0, 0.0, 0.0 );
	double  weights = 0;
	PdVector h = new PdVector(3);
	for (int i : segIds) {
		PiVector el = instance.getTetra( i );
		PdMatrix trInv = matrixs[i];
		double cof = instance.getVolumeOfTetra( i );
		weights += cof;
		PgGeometry.getCenterOfElement(h, instance.getVertices(), el.getEntries());
		// The transform is applied before scaling by volume, so each tetra contributes its
		// transformed centroid times its volume.
		h.leftMultMatrix( trInv );
		h.multScalar( cof );
		center.add( h );
	}
	center.multScalar( 1.0 / weights );
	return center;
}

/**
 * Transform the PgElementSet so that its center coincides with the origin
 * and the main axes are aligned to the coordinate axes.
 * Texture coordinates are not changed.
 */
public static void transformToNormalPosition( PgElementSet instance ){

	// Compute the center and translate to the center
	PdVector center = PnPCA.getBarycenter( instance );
	// Subtracts the barycenter from every vertex first. The covariance computed next then sees a
	// set whose barycenter is at the origin.
	for (int i = 0; i < instance.getNumVertices(); i++) {
		PdVector coo = instance.getVertex( i );
		coo.sub( center );
	}

	// Compute the eigenvectors and thus the main axes
	PdVector lambd = new PdVector( 3 );
	PdVector[] vect = new PdVector[3];
	for (int i = 0; i < 3; i++) {
		vect[i] = new PdVector(3);
	}
	// The one-argument overload recomputes the barycenter of the now centered set, so the
	// covariance is taken about that point.
	PnJacobi.computeEigenvectors(
		PnPCA.getCovarianceMatrix(instance), 3, lambd, vect);

	// The eigenvectors have to be normalized
	vect[0].normalize();
	vect[1].normalize();
	vect[2].normalize();
	
	// Rotation matrix to align with the coordinate axes
	PdMatrix mat = new PdMatrix( 3 );
	// k indexes the smallest eigenvalue, l the largest and m = 3-k-l the middle one. If all three
	// eigenvalues are equal, k and l both end as 2, and k is moved to 0 so that m becomes 1.
	int k = (lambd.getEntry(0) < lambd.getEntry(1) && lambd.getEntry(0) < lambd.getEntry(2)?0:
			 (lambd.getEntry(1) < lambd.getEntry(2)?1:2));
	int l = (lambd.getEntry(0) > lambd.getEntry(1) && lambd.getEntry(0) > lambd.getEntry(2)?0:
			 (lambd.getEntry(1) > lambd.getEntry(2)?1:2));
	if (k == l) k = 0;
	int m = 3 - k - l;

	// Row 0 is the axis of smallest spread and row 1 the middle one. After multiplication, a
	// vertex's x coordinate is its component along the smallest axis, y along the middle one, and
	// z along the third row.
	System.arraycopy(vect[k].m_data, 0, mat.m_data[0], 0, 3);
	System.arraycopy(vect[m].m_data, 0, mat.m_data[1], 0, 3);
	// Row 2 is the cross product of rows 0 and 1, so the matrix turns and never mirrors the shape.
	mat.m_data[2] = PdVector.crossNew(vect[k], vect[m]).m_data;

	// Apply the transformation to vertex coordinates
	for (int i = 0; i < instance.getNumVertices(); i++) {
		PdVector coo = instance.getVertex( i );
		// Every vertex is multiplied by the rotation, so the barycenter stays at the origin.
		coo.leftMultMatrix( mat );
	}

	// Apply the transformation to all vectors
	for (int v = 0; v < instance.getNumVectorFields(); v++) {
		// Vectors are rotated but not translated, because they are directions and not positions.
		PgVectorField vf = instance.getVectorField( v );
		// Element-based and vertex-based fields are rotated. A field with any other base type is
		// left unchanged.
		if ( vf.getBasedOn()==PgVectorField.ELEMENT_BASED ) {
			// element based vector field
			for (int i = 0; i < instance.getNumElements(); i++) {
				PdVector vc = vf.getVector(i);
				vc.leftMultMatrix(mat);
			}
		} else if ( vf.getBasedOn()==PgVectorField.VERTEX_BASED ) {
			// vertex based vector field
			for (int i = 0; i < instance.getNumVertices(); i++) {
				PdVector vc = vf.getVector(i);
				vc.leftMultMatrix(mat);
			}
		}
	}
	// Element normals are rebuilt because the rotation changed the vertex positions they are
	// derived from.
	instance.makeElementNormals();
}


}
