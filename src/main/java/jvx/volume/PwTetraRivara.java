/*
 * Refines a tetrahedral mesh, either uniformly or adaptively by longest-edge bisection. Both paths
 * build children through setChild, which maps each child corner to a parent corner or to an edge
 * midpoint from getMidpoint. One table from edge key to midpoint index gives each edge a single
 * new vertex, shared by all tetras at that edge. Every child keeps its parent's orientation, and
 * neighbours are rebuilt at the end.
 */
package jvx.volume;

import java.awt.Color;
import java.util.Hashtable;
import java.util.Vector;

import jv.geom.PgTetraSet;
import jv.geom.PgVectorField;
import jv.project.PgGeometry;
import jv.vecmath.PdVector;

import jvx.project.PjWorkshop;

/**
 * Workshop for the refinement of a tetra set: uniform refinement of every tetra into eight
 * at its edge midpoints, and adaptive refinement by the longest edge bisection of Rivara,
 * which bisects further tetras until the mesh is conforming again.
 * New vertices get the mean position, texture, colour and vertex vectors of the edge ends;
 * new tetras keep the colour and element vectors of their parent and interpolate its corner
 * textures.
 */
public class PwTetraRivara extends PjWorkshop {
	/** Tetra set to refine. */
	protected PgTetraSet	m_tetraSet;

	public PwTetraRivara() {
		super("Rivara Bisection");
		if (getClass() == PwTetraRivara.class) init();
	}
	/** Set the tetra set to refine. */
	public void setGeometry(PgGeometry geom) {
		super.setGeometry(geom);
		m_tetraSet = (PgTetraSet)geom;
	}
	/** Refine the tetra set of this workshop uniformly into eight. */
	public void refineGlobalIntoEight() {
		refineGlobalIntoEight(m_tetraSet);
	}
	/**
	 * Refine every tetra into eight: four at its corners and four in the octahedron between
	 * the edge midpoints, split along its diagonal between the midpoints of local edges 1
	 * and 4. Neighbours are made again.
	 */
	public static void refineGlobalIntoEight(PgTetraSet set) {
		int nTetras = set.getNumTetras();
		Hashtable<Long,Integer> midpoints = new Hashtable<Long,Integer>();
		// Reserves one extra vertex per entry returned by makeEdgeStars, room for the midpoints
		// added below.
		set.setMaxNumVertices(set.getNumVertices()+set.makeEdgeStars().length);
		// The first nTetras slots keep their parents until child 0 replaces each one; the new
		// slots follow them.
		set.setNumTetras(8*nTetras);
		for (int t = 0; t < nTetras; t++) {
			int[][] child = new int[8][];
			// Corner tetras: vertex k stays, the others move to the midpoints of their edges with k.
			for (int k = 0; k < 4; k++) {
				child[k] = new int[8];
				for (int j = 0; j < 4; j++) {
					// Pair (k,j): corner j is the midpoint of k and j, which is vertex k itself
					// when j equals k.
					child[k][2*j] = k;
					child[k][2*j+1] = j;
				}
			}
			// Octahedron with the diagonal from midpoint (0,2) to (1,3), and equator (0,1), (1,2), (2,3), (3,0).
			int[][] equator = {{0,1},{1,2},{2,3},{3,0}};
			for (int k = 0; k < 4; k++) {
				int[] e0 = equator[k], e1 = equator[(k+1)%4];
				// Each octahedron tetra uses the two ends of the diagonal and the midpoints of two
				// consecutive equator edges.
				child[4+k] = new int[] {0, 2, 1, 3, e0[0], e0[1], e1[0], e1[1]};
			}
			// The parent's orientation sign, which every child keeps.
			double sign = Math.signum(set.getSignedVolumeOfTetra(t));
			for (int c = 7; c >= 0; c--)
				setChild(set, t, c == 0 ? t : nTetras+7*t+c-1, child[c], sign, midpoints);
		}
		set.makeNeighbour();
	}
	/**
	 * Refine the tetras with the given indices by bisection at the midpoint of their longest
	 * edge. Every tetra which then holds a bisected edge is bisected at its own longest edge,
	 * until no such tetra is left, which makes the mesh conforming. Neighbours are made again.
	 * @param tetras Vector of Integer indices of tetras
	 */
	public void refine(Vector tetras) {
		Hashtable<Long,Integer> midpoints = new Hashtable<Long,Integer>();
		for (int i = 0; i < tetras.size(); i++)
			bisect(m_tetraSet, ((Integer)tetras.elementAt(i)).intValue(), midpoints);
		boolean bisected = true;
		// Each pass bisects every tetra that still holds a split edge, and passes repeat until one
		// finds none. Tetras appended during a pass are checked in the same pass, since the loop
		// bound is read again each time.
		while (bisected) {
			bisected = false;
			for (int t = 0; t < m_tetraSet.getNumTetras(); t++) {
				int[] v = m_tetraSet.getTetra(t).m_data;
				for (int e = 0; e < 6; e++) {
					if (midpoints.containsKey(key(v[PgTetraSet.LOCAL_EDGE_TO_VERTEX[e][0]], v[PgTetraSet.LOCAL_EDGE_TO_VERTEX[e][1]]))) {
						bisect(m_tetraSet, t, midpoints);
						bisected = true;
						// After one bisection, the rest of this tetra's edges are checked in the
						// next pass.
						break;
					}
				}
			}
		}
		m_tetraSet.makeNeighbour();
	}
	/**
	 * Bisect a tetra at the midpoint of its longest edge; of equal edges the one with the
	 * smallest vertex indices is taken, so that all tetras at an edge choose alike.
	 * The tetra keeps one half, the other half is appended.
	 */
	private static void bisect(PgTetraSet set, int t, Hashtable<Long,Integer> midpoints) {
		int[] v = set.getTetra(t).m_data;
		int a = 0, b = 0;
		double maxLen = -1.;
		long maxKey = 0;
		for (int e = 0; e < 6; e++) {
			int i = PgTetraSet.LOCAL_EDGE_TO_VERTEX[e][0], j = PgTetraSet.LOCAL_EDGE_TO_VERTEX[e][1];
			long k = key(v[i], v[j]).longValue();
			// The vertices are taken in index order.
			double len = set.getVertex(Math.min(v[i], v[j])).sqrDist(set.getVertex(Math.max(v[i], v[j])));
			// Example: two edges of squared length 4 with keys (2,5) and (1,7); 1<<32|7 is below
			// 2<<32|5, so edge 1-7 is taken.
			if (len > maxLen || len == maxLen && k < maxKey) {
				maxLen = len;
				maxKey = k;
				a = i;
				b = j;
			}
		}
		int[] half0 = new int[8], half1 = new int[8];
		for (int k = 0; k < 4; k++) {
			half0[2*k] = half0[2*k+1] = half1[2*k] = half1[2*k+1] = k;
		}
		// half0 keeps corner a and puts the midpoint at b; half1 keeps b and puts the midpoint at
		// a, so neither half holds edge a-b.
		half0[2*b] = a;
		half1[2*a+1] = b;
		double sign = Math.signum(set.getSignedVolumeOfTetra(t));
		int n = set.getNumTetras();
		set.setNumTetras(n+1);
		// The appended half is made first; half0 replaces t last, since setChild reads t.
		setChild(set, t, n, half1, sign, midpoints);
		setChild(set, t, t, half0, sign, midpoints);
	}
	/**
	 * Make tetra c a child of tetra t. Corner k of the child is the midpoint of the corners
	 * pair[2k] and pair[2k+1] of the parent, which is that corner itself if both are equal.
	 * Two corners are swapped if the orientation differs from sign. The child may replace
	 * the parent, so it must be made last.
	 */
	private static void setChild(PgTetraSet set, int t, int c, int[] pair, double sign, Hashtable<Long,Integer> midpoints) {
		int[] v = set.getTetra(t).m_data;
		int[] w = new int[4];
		for (int k = 0; k < 4; k++)
			w[k] = getMidpoint(set, v[pair[2*k]], v[pair[2*k+1]], midpoints);
		PdVector[] tex = null;
		if (set.hasTetraTextures()) {
			PdVector[] parentTex = set.getTetraTexture(t);
			tex = new PdVector[4];
			for (int k = 0; k < 4; k++)
				tex[k] = PdVector.blendNew(.5, parentTex[pair[2*k]], .5, parentTex[pair[2*k+1]]);
		}
		// A child that replaces its parent already has the parent's colour and element vectors;
		// only new slots copy them.
		if (c != t) {
			if (set.hasTetraColors())
				set.setTetraColor(c, set.getTetraColor(t));
			for (int k = 0; k < set.getNumVectorFields(); k++) {
				PgVectorField vf = set.getVectorField(k);
				if (vf.getBasedOn() == PgVectorField.ELEMENT_BASED)
					vf.setVector(c, vf.getVector(t));
			}
		}
		int[] tetra = set.getTetra(c).m_data;
		System.arraycopy(w, 0, tetra, 0, 4);
		// Swapping corners 2 and 3 flips the orientation, so a negative child of a positive parent
		// becomes positive; the textures are swapped with the corners.
		if (Math.signum(set.getSignedVolumeOfTetra(c)) != sign) {
			tetra[2] = w[3];
			tetra[3] = w[2];
			if (tex != null) {
				PdVector tmp = tex[2];
				tex[2] = tex[3];
				tex[3] = tmp;
			}
		}
		if (tex != null)
			set.setTetraTexture(c, tex);
	}
	/**
	 * Index of the midpoint of two vertices, made with the mean of their data at the first
	 * call; the index of the vertex itself if both are equal.
	 */
	private static int getMidpoint(PgTetraSet set, int a, int b, Hashtable<Long,Integer> midpoints) {
		if (a == b)
			return a;
		Long edge = key(a, b);
		Integer m = midpoints.get(edge);
		if (m != null)
			return m.intValue();
		int n = set.addVertex(PdVector.blendNew(.5, set.getVertex(a), .5, set.getVertex(b)));
		if (set.hasVertexTextures())
			set.setVertexTexture(n, PdVector.blendNew(.5, set.getVertexTexture(a), .5, set.getVertexTexture(b)));
		if (set.hasVertexColors()) {
			Color ca = set.getVertexColor(a), cb = set.getVertexColor(b);
			// The integer mean truncates: 255 and 0 give 127.
			set.setVertexColor(n, new Color((ca.getRed()+cb.getRed())/2, (ca.getGreen()+cb.getGreen())/2, (ca.getBlue()+cb.getBlue())/2));
		}
		for (int k = 0; k < set.getNumVectorFields(); k++) {
			PgVectorField vf = set.getVectorField(k);
			if (vf.getBasedOn() == PgVectorField.VERTEX_BASED)
				vf.setVector(n, PdVector.blendNew(.5, vf.getVector(a), .5, vf.getVector(b)));
		}
		// Stored so that the other tetras at this edge reuse the same vertex.
		midpoints.put(edge, Integer.valueOf(n));
		return n;
	}
	/** Key of the edge between two vertices, independent of their order. */
	private static Long key(int a, int b) {
		// The smaller index fills the high 32 bits and the larger the low ones, so key(5,3) and
		// key(3,5) both give 3<<32|5.
		return Long.valueOf(((long)Math.min(a, b) << 32) | Math.max(a, b));
	}
}
