/*
 * Holds tetrahedra as 4-index vectors into the inherited vertices, with optional neighbours,
 * colours, per-corner textures and boundary surfaces, the per-tetra arrays sized by the tetra
 * capacity. makeNeighbour pairs the faces shared by two tetras. makeVertexNormals treats faces
 * with no partner as the boundary, and getArea finds the same faces by cancelling pairs.
 * removeMarkedTetras compacts tetras with their data, after which removeUnusedVertices can drop
 * vertices no tetra uses. Colour helpers derive tetra colours from position or from vertex colours
 * and back, while volume and normal orientation rest on the sign in getSignedVolumeOfTetra.
 */
package jv.geom;

import java.awt.Color;
import java.util.Hashtable;
import java.util.Vector;

import jv.object.PsDebug;
import jv.object.PsObject;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Volume made of tetrahedra over the vertices of a point set. Entry k of the neighbours of
 * a tetra is the tetra across the face opposite to its local vertex k, or -1 at the boundary.
 */
public class PgTetraSet extends PgPointSet {
	/** Local vertices of the six edges; edge (e+3)%6 is opposite to edge e. */
	public static final int[][]	LOCAL_EDGE_TO_VERTEX = {{1,2},{0,2},{0,1},{0,3},{1,3},{2,3}};
	/** Local vertices of face j, opposite to vertex j, ordered to give outward normals. */
	public static final int[][]	FACE_TO_VERTEX = {{1,2,3},{2,0,3},{3,0,1},{0,2,1}};
	/**
	 * Number of tetras in use; the tetra arrays may be longer.
	 */
	protected int			m_numTetras;
	protected PiVector[]	m_tetra		= new PiVector[0];
	/** Neighbours of the tetras, or null. */
	protected PiVector[]	m_neighbour;
	/** Colours of the tetras, or null. */
	protected Color[]		m_tetraColor;
	/** Texture coordinates of the four corners of each tetra, or null. */
	protected PdVector[][]	m_tetraTexture;
	/** Boundary surfaces, or null. */
	protected PgBndElementSet[]	m_boundary;
	protected boolean		m_bShowTetras	= true;
	protected boolean		m_bShowTetraColors;
	protected boolean		m_bShowTetraFromVertexColors;
	protected boolean		m_bShowSmoothTetraColors;
	protected boolean		m_bShowEdgeColors;
	protected boolean		m_bShowEdgeColorFromTetras;
	protected boolean		m_bShowEdgeColorFromVertices;
	protected boolean		m_bShowSmoothEdgeColors;
	protected boolean		m_bShowSmoothLighting;
	protected boolean		m_bShowTetraLabels;
	protected boolean		m_bShowTaggedTetras;
	protected boolean		m_bShowTaggedBoundaries;
	protected boolean		m_bShowTetraTexture;

	public PgTetraSet(int dim) {
		super(dim);
		// As in PgPointSet, only the concrete class runs init.
		if (getClass() == PgTetraSet.class) init();
	}
	public void init() {
		super.init();
		m_numTetras	= 0;
		m_tetra		= new PiVector[0];
		m_neighbour	= null;
		m_tetraColor	= null;
		m_tetraTexture	= null;
		m_boundary	= null;
	}
	public int getNumTetras() {
		return m_numTetras;
	}
	protected int getNumElementsForField() {
		return m_numTetras;
	}
	/** Set the number of tetras, keeping the old ones. */
	public void setNumTetras(int num) {
		// Optional arrays grow only if present, padded with null; the loop below fills the new
		// slots.
		if (num > m_tetra.length) {
			m_tetra = java.util.Arrays.copyOf(m_tetra, num);
			if (m_neighbour != null)
				m_neighbour = java.util.Arrays.copyOf(m_neighbour, num);
			if (m_tetraColor != null)
				m_tetraColor = java.util.Arrays.copyOf(m_tetraColor, num);
			if (m_tetraTexture != null)
				m_tetraTexture = java.util.Arrays.copyOf(m_tetraTexture, num);
		}
		// Each new tetra gets a fresh 4-entry vector, light grey if colours exist, and corner
		// textures at the current texture dimension. Its neighbours are all -1, so it joins
		// nothing until makeNeighbour.
		for (int i = m_numTetras; i < num; i++) {
			m_tetra[i] = new PiVector(4);
			if (m_tetraColor != null)
				m_tetraColor[i] = Color.lightGray;
			if (m_tetraTexture != null)
				m_tetraTexture[i] = PdVector.realloc(null, 4, m_dimOfTextures);
			if (m_neighbour != null) {
				m_neighbour[i] = new PiVector(4);
				m_neighbour[i].setConstant(-1);
			}
		}
		m_numTetras = num;
		// Element based fields follow the tetra count.
		for (int i = 0; i < m_vectorField.size(); i++)
			m_vectorField.elementAt(i).updateSize();
	}
	/** Live tetra. */
	public PiVector getTetra(int i) {
		return m_tetra[i];
	}
	/** Live array of tetras, possibly longer than the number of tetras. */
	public PiVector[] getTetras() {
		return m_tetra;
	}
	/** Set tetra i to a copy of the vertex indices. */
	public void setTetra(int i, PiVector tetra) {
		// The clone keeps later changes to the caller's vector out of this set.
		m_tetra[i] = (PiVector)tetra.clone();
	}
	public PiVector[] getNeighbours() {
		return m_neighbour;
	}
	/** Live neighbours of a tetra, null before makeNeighbour. */
	public PiVector getNeighbour(int i) {
		return m_neighbour == null ? null : m_neighbour[i];
	}
	/** Compute the neighbours of all tetras from shared faces. */
	public void makeNeighbour() {
		// Sized to the capacity; entries past the count stay null.
		m_neighbour = new PiVector[m_tetra.length];
		// Faces are keyed by their sorted vertex indices, so two tetras meet on a face whatever
		// its orientation in each.
		Hashtable<String,int[]> faces = new Hashtable<String,int[]>();
		for (int t = 0; t < m_numTetras; t++) {
			m_neighbour[t] = new PiVector(4);
			m_neighbour[t].setConstant(-1);
			for (int k = 0; k < 4; k++) {
				int[] f = new int[3];
				for (int j = 0; j < 3; j++)
					f[j] = m_tetra[t].m_data[FACE_TO_VERTEX[k][j]];
				java.util.Arrays.sort(f);
				String key = f[0] + "," + f[1] + "," + f[2];
				// The first tetra with a face waits in the table, and the second pairs with it and
				// removes it. For example, tetras {0,1,2,3} and {4,1,2,3} both have face {1,2,3}
				// opposite local vertex 0, so each becomes neighbour 0 of the other, while faces
				// never met again stay -1.
				int[] other = faces.remove(key);
				if (other == null) {
					faces.put(key, new int[] {t, k});
				} else {
					m_neighbour[t].m_data[k] = other[0];
					m_neighbour[other[0]].m_data[other[1]] = t;
				}
			}
		}
	}
	/**
	 * One star per distinct edge of the tetras, listing every tetra with the local index of
	 * the edge in it. Edges are ordered by their first appearance.
	 */
	public PgEdgeStar[] makeEdgeStars() {
		Hashtable<Long,PgEdgeStar> stars = new Hashtable<Long,PgEdgeStar>();
		Vector<PgEdgeStar> list = new Vector<PgEdgeStar>();
		for (int t = 0; t < m_numTetras; t++) {
			for (int e = 0; e < 6; e++) {
				int a = m_tetra[t].m_data[LOCAL_EDGE_TO_VERTEX[e][0]], b = m_tetra[t].m_data[LOCAL_EDGE_TO_VERTEX[e][1]];
				// The smaller index goes in the high 32 bits and the larger in the low ones, so
				// both directions of an edge give one key: 5 and 2 give (2 << 32) | 5.
				Long key = Long.valueOf(((long)Math.min(a, b) << 32) | Math.max(a, b));
				PgEdgeStar star = stars.get(key);
				if (star == null) {
					star = new PgEdgeStar();
					// The star keeps the end points in the order first met.
					star.m_data[0] = a;
					star.m_data[1] = b;
					stars.put(key, star);
					list.addElement(star);
				}
				// Each tetra holding the edge is recorded with its local edge index, so an
				// interior edge collects all the tetras around it.
				star.addElement(t, e);
			}
		}
		return list.toArray(new PgEdgeStar[list.size()]);
	}
	/**
	 * Remove the tetras tagged 2 with their colours, textures and vectors of element based
	 * fields. Neighbours are renumbered, and are -1 across faces of removed tetras.
	 */
	public void removeMarkedTetras() {
		int[] map = new int[m_numTetras];
		int n = 0;
		// The first pass builds the map: with tag 2 on tetra 1 of three, map is {0, -1, 1}.
		for (int i = 0; i < m_numTetras; i++)
			map[i] = m_tetra[i].hasTag(2) ? -1 : n++;
		// Compaction in place: map[i] never exceeds i, so no unread tetra is overwritten.
		for (int i = 0; i < m_numTetras; i++) {
			if (map[i] < 0)
				continue;
			m_tetra[map[i]] = m_tetra[i];
			if (m_neighbour != null) {
				// The neighbour vector is moved and then renumbered through map, which turns
				// removed neighbours into -1 and leaves boundary entries at -1.
				m_neighbour[map[i]] = m_neighbour[i];
				for (int k = 0; k < 4; k++)
					if (m_neighbour[i].m_data[k] >= 0)
						m_neighbour[i].m_data[k] = map[m_neighbour[i].m_data[k]];
			}
			if (m_tetraColor != null)
				m_tetraColor[map[i]] = m_tetraColor[i];
			if (m_tetraTexture != null)
				m_tetraTexture[map[i]] = m_tetraTexture[i];
			for (int k = 0; k < m_vectorField.size(); k++) {
				PgVectorField vf = m_vectorField.elementAt(k);
				if (vf.getBasedOn() == PgVectorField.ELEMENT_BASED)
					vf.m_vector[map[i]].copy(vf.m_vector[i]);
			}
		}
		// Vertices stay; removeUnusedVertices can drop those no longer in any tetra.
		m_numTetras = n;
		for (int k = 0; k < m_vectorField.size(); k++)
			m_vectorField.elementAt(k).updateSize();
	}
	/** Remove the vertices which lie in no tetra and renumber the tetras. */
	public void removeUnusedVertices() {
		// Every tetra index must lie below the vertex count.
		boolean[] used = new boolean[m_numVertices];
		for (int i = 0; i < m_numTetras; i++)
			for (int k = 0; k < 4; k++)
				used[m_tetra[i].m_data[k]] = true;
		int[] map = removeVertices(used);
		// Every index was marked used, so none maps to -1.
		for (int i = 0; i < m_numTetras; i++)
			for (int k = 0; k < 4; k++)
				m_tetra[i].m_data[k] = map[m_tetra[i].m_data[k]];
	}
	public boolean hasTetraColors() {
		return m_tetraColor != null;
	}
	public Color getTetraColor(int i) {
		// Requires tetra colours; check hasTetraColors first.
		return m_tetraColor[i];
	}
	public void setTetraColor(int i, Color color) {
		m_tetraColor[i] = color;
	}
	/** Set the colours of the tetras, null removes them. */
	public void setTetraColors(Color[] colors) {
		// Padded with null up to the tetra capacity.
		m_tetraColor = colors == null ? null : java.util.Arrays.copyOf(colors, Math.max(colors.length, m_tetra.length));
	}
	public boolean hasTetraTextures() {
		return m_tetraTexture != null;
	}
	/** Allocate texture coordinates of dimension getDimOfTextures() at the corners of all tetras. */
	public void assureTetraTextures() {
		if (m_tetraTexture != null)
			return;
		// One block of four corner vectors per slot of the capacity, at the current texture
		// dimension.
		m_tetraTexture = new PdVector[m_tetra.length][];
		for (int i = 0; i < m_tetra.length; i++)
			m_tetraTexture[i] = PdVector.realloc(null, 4, m_dimOfTextures);
	}
	/** Live texture coordinates of the four corners of a tetra. */
	public PdVector[] getTetraTexture(int i) {
		return m_tetraTexture[i];
	}
	/** Copy the texture coordinates of the four corners of a tetra. */
	public void setTetraTexture(int i, PdVector[] texture) {
		assureTetraTextures();
		// Copies four corners, so texture needs at least four entries.
		for (int k = 0; k < 4; k++)
			m_tetraTexture[i][k].copy(texture[k]);
	}
	/** Live array of the corner textures, possibly longer than the number of tetras. */
	public PdVector[][] getTetraTextures() {
		return m_tetraTexture;
	}
	public PgBndElementSet[] getBoundaries() {
		return m_boundary;
	}
	public void setBoundary(PgBndElementSet[] boundary) {
		m_boundary = boundary;
	}
	/** Name of the class of the menu of a tetra set, which lies outside this package. */
	protected String getMenuClassName() {
		// newMenu loads this class by name, so it needs no compile-time link here.
		return "jvx.volume.PgTetraSet_Menu";
	}
	/**
	 * Check the neighbours against those made again from shared faces.
	 * @param verbose report each tetra whose neighbours differ
	 * @return true if all neighbours agree
	 */
	public boolean checkNeighbour(boolean verbose) {
		if (m_neighbour == null) {
			PsDebug.warning("missing neighbours");
			return false;
		}
		// The stored neighbours are saved, made again, compared tetra by tetra and then put back,
		// so the check leaves them as they were.
		PiVector[] neighbour = PgElementSet.copyOf(m_neighbour);
		makeNeighbour();
		boolean ok = true;
		for (int i = 0; i < m_numTetras; i++) {
			// Whole vectors of four are compared, so any difference in value or position fails.
			if (!java.util.Arrays.equals(neighbour[i].m_data, m_neighbour[i].m_data)) {
				ok = false;
				if (verbose)
					PsDebug.message("tetra " + i + ": neighbours " + neighbour[i] + " should be " + m_neighbour[i]);
			}
		}
		m_neighbour = neighbour;
		if (verbose)
			PsDebug.message("neighbours " + (ok ? "correct" : "wrong"));
		return ok;
	}
	public boolean hasBoundary() {
		return getNumBoundaries() > 0;
	}
	public int getNumBoundaries() {
		return m_boundary == null ? 0 : m_boundary.length;
	}
	public void removeBoundaries() {
		m_boundary = null;
	}
	/** Compute the element and vertex normals of the boundaries again. */
	public void resetBoundaryNormals() {
		for (int i = 0; i < getNumBoundaries(); i++)
			m_boundary[i].makeVertexNormals();
	}
	/**
	 * Compute vertex normals as normalized area-weighted sums of the outward normals of the
	 * boundary faces, those without a neighbour tetra; interior vertices get a zero normal.
	 */
	public void makeVertexNormals() {
		// Neighbours mark the boundary faces, whose entry is -1.
		if (m_neighbour == null)
			makeNeighbour();
		assureVertexNormals();
		// Normals are accumulated, so they start at zero.
		for (int i = 0; i < m_numVertices; i++)
			m_vertexNormal[i].setConstant(0.);
		int[] f = new int[3];
		for (int t = 0; t < m_numTetras; t++) {
			for (int k = 0; k < 4; k++) {
				if (m_neighbour[t].m_data[k] != -1)
					continue;
				for (int j = 0; j < 3; j++)
					f[j] = m_tetra[t].m_data[FACE_TO_VERTEX[k][j]];
				// The cross is the unit normal times twice the area, outward if the tetra is positive.
				PdVector n = PdVector.crossNew(PdVector.subNew(m_vertex[f[1]], m_vertex[f[0]]),
					PdVector.subNew(m_vertex[f[2]], m_vertex[f[0]]));
				// Flipped for negatively oriented tetras, so every summed normal points outward.
				if (getSignedVolumeOfTetra(t) < 0.)
					n.multScalar(-1.);
				// Each of the three corners gets the unnormalized cross, so larger faces weigh
				// more.
				for (int j = 0; j < 3; j++)
					m_vertexNormal[f[j]].add(n);
			}
		}
		for (int i = 0; i < m_numVertices; i++)
			m_vertexNormal[i].normalize();
	}
	/** Area of the surface of the set: the sum of the areas of the faces of one tetra only. */
	public double getArea() {
		Hashtable<String,Double> faces = new Hashtable<String,Double>();
		int[] f = new int[3];
		for (int t = 0; t < m_numTetras; t++) {
			for (int k = 0; k < 4; k++) {
				for (int j = 0; j < 3; j++)
					f[j] = m_tetra[t].m_data[FACE_TO_VERTEX[k][j]];
				double area = PdVector.area(m_vertex[f[0]], m_vertex[f[1]], m_vertex[f[2]]);
				java.util.Arrays.sort(f);
				String key = f[0] + "," + f[1] + "," + f[2];
				// A face seen the first time is stored and a second time removed. Faces shared by
				// two tetras cancel, and the sum covers only faces belonging to one tetra.
				if (faces.remove(key) == null)
					faces.put(key, Double.valueOf(area));
			}
		}
		double area = 0.;
		for (Double a : faces.values())
			area += a.doubleValue();
		return area;
	}
	/** Copy the texture coordinates of the vertices to the corners of each tetra. */
	public void makeTetraFromVertexTexture() {
		// Needs vertex textures present; each corner gets a copy of the texture of its vertex.
		assureTetraTextures();
		for (int i = 0; i < m_numTetras; i++)
			for (int k = 0; k < 4; k++)
				m_tetraTexture[i][k].copy(m_vertexTexture[m_tetra[i].m_data[k]]);
	}
	/** Colour the tetras by the x, y and z of their centres in the bounding box as red, green and blue. */
	public void makeTetraColorsFromXYZ() {
		makeTetraColors(0);
	}
	/** Colour the tetras by the z of their centres in the bounding box, from blue to red. */
	public void makeTetraColorsFromZ() {
		makeTetraColors(1);
	}
	/** Colour the tetras by the z of their centres in the bounding box as hue, from blue to red. */
	public void makeTetraColorsFromZHue() {
		makeTetraColors(2);
	}
	/** Colour the tetras by their centres: mode 0 by x, y, z; 1 by z; 2 by z as hue. */
	private void makeTetraColors(int mode) {
		PdVector[] bounds = getBounds();
		// bounds[1] now holds the size of the box along each axis.
		bounds[1].sub(bounds[0]);
		PdVector c = new PdVector(m_dim);
		float[] rel = new float[3];
		// Replaces any previous colours, at the capacity.
		m_tetraColor = new Color[m_tetra.length];
		for (int i = 0; i < m_numTetras; i++) {
			getCenterOfElement(c, m_vertex, m_tetra[i].m_data);
			// Reads three coordinates, so the dimension must be at least 3, and an axis of size 0
			// gives 0. With z from 0 to 4 and a centre z of 1, rel is 0.25: mode 1 gives
			// Color(0.25, 0, 0.75) and mode 2 gives hue 2/3*0.75 = 0.5.
			for (int k = 0; k < 3; k++)
				rel[k] = bounds[1].m_data[k] > 0. ? (float)((c.m_data[k]-bounds[0].m_data[k])/bounds[1].m_data[k]) : 0f;
			if (mode == 0)
				m_tetraColor[i] = new Color(rel[0], rel[1], rel[2]);
			else if (mode == 1)
				m_tetraColor[i] = new Color(rel[2], 0f, 1f-rel[2]);
			else
				m_tetraColor[i] = Color.getHSBColor(2f/3f*(1f-rel[2]), 1f, 1f);
		}
	}
	/** Colour each tetra by the mean of the colours of its vertices. */
	public void makeTetraFromVertexColors() {
		m_tetraColor = new Color[m_tetra.length];
		for (int i = 0; i < m_numTetras; i++) {
			// Integer means truncate: reds 255, 255, 0, 0 give 510/4 = 127. Vertices without their
			// own colour count with the global colour.
			int r = 0, g = 0, b = 0;
			for (int k = 0; k < 4; k++) {
				Color col = getVertexColor(m_tetra[i].m_data[k]);
				r += col.getRed();
				g += col.getGreen();
				b += col.getBlue();
			}
			m_tetraColor[i] = new Color(r/4, g/4, b/4);
		}
	}
	/** Colour each vertex by the mean of the colours of its tetras; a vertex in no tetra keeps its colour. */
	public void makeVertexFromTetraColors() {
		if (m_tetraColor == null) {
			PsDebug.warning("missing tetra colors");
			return;
		}
		// Per vertex: sums of red, green and blue, and the number of tetras using it.
		int[][] sum = new int[m_numVertices][4];
		for (int i = 0; i < m_numTetras; i++) {
			for (int k = 0; k < 4; k++) {
				int[] s = sum[m_tetra[i].m_data[k]];
				s[0] += m_tetraColor[i].getRed();
				s[1] += m_tetraColor[i].getGreen();
				s[2] += m_tetraColor[i].getBlue();
				s[3]++;
			}
		}
		// Assured after summing, so a vertex in no tetra keeps its colour, or the global one if
		// colours were just allocated; the others get integer means.
		assureVertexColors();
		for (int v = 0; v < m_numVertices; v++)
			if (sum[v][3] > 0)
				m_vertexColor[v] = new Color(sum[v][0]/sum[v][3], sum[v][1]/sum[v][3], sum[v][2]/sum[v][3]);
	}
	public void showTetras(boolean flag) {
		m_bShowTetras = flag;
	}
	public boolean isShowingTetraColors() {
		return m_bShowTetraColors;
	}
	public void showTetraColors(boolean flag) {
		m_bShowTetraColors = flag;
	}
	/** Flag if tetras are drawn in the colours of their vertices. */
	public boolean isShowingTetraFromVertexColors() {
		return m_bShowTetraFromVertexColors;
	}
	public void showTetraFromVertexColors(boolean flag) {
		m_bShowTetraFromVertexColors = flag;
	}
	/** Flag if tetra colours are interpolated between the vertices. */
	public boolean isShowingSmoothTetraColors() {
		return m_bShowSmoothTetraColors;
	}
	public void showSmoothTetraColors(boolean flag) {
		m_bShowSmoothTetraColors = flag;
	}
	public boolean isShowingEdgeColors() {
		return m_bShowEdgeColors;
	}
	public void showEdgeColors(boolean flag) {
		m_bShowEdgeColors = flag;
	}
	public boolean isShowingEdgeColorFromTetras() {
		return m_bShowEdgeColorFromTetras;
	}
	public void showEdgeColorFromTetras(boolean flag) {
		m_bShowEdgeColorFromTetras = flag;
	}
	public boolean isShowingEdgeColorFromVertices() {
		return m_bShowEdgeColorFromVertices;
	}
	public void showEdgeColorFromVertices(boolean flag) {
		m_bShowEdgeColorFromVertices = flag;
	}
	/** Flag if edge colours are interpolated between the vertices. */
	public boolean isShowingSmoothEdgeColors() {
		return m_bShowSmoothEdgeColors;
	}
	public void showSmoothEdgeColors(boolean flag) {
		m_bShowSmoothEdgeColors = flag;
	}
	/** Flag if lighting uses the vertex normals. */
	public boolean isShowingSmoothLighting() {
		return m_bShowSmoothLighting;
	}
	public void showSmoothLighting(boolean flag) {
		m_bShowSmoothLighting = flag;
	}
	public boolean isShowingTetraLabels() {
		return m_bShowTetraLabels;
	}
	public void showTetraLabels(boolean flag) {
		m_bShowTetraLabels = flag;
	}
	/** Flag if tetras with tag 1 are highlighted. */
	public boolean isShowingTaggedTetras() {
		return m_bShowTaggedTetras;
	}
	public void showTaggedTetras(boolean flag) {
		m_bShowTaggedTetras = flag;
	}
	/** Flag if boundaries with tag 1 are highlighted. */
	public boolean isShowingTaggedBoundaries() {
		return m_bShowTaggedBoundaries;
	}
	public void showTaggedBoundaries(boolean flag) {
		m_bShowTaggedBoundaries = flag;
	}
	public boolean isShowingTetraTexture() {
		return m_bShowTetraTexture;
	}
	public void showTetraTexture(boolean flag) {
		m_bShowTetraTexture = flag;
	}
	/** Signed volume of a tetra, positive if vertex 3 lies on the side of (v1-v0)x(v2-v0). */
	public double getSignedVolumeOfTetra(int i) {
		int[] t = m_tetra[i].m_data;
		// One sixth of the triple product of the edges from vertex 0. (0,0,0), (1,0,0), (0,1,0),
		// (0,0,1) give (0,0,1)·(0,0,1)/6 = 1/6, and swapping two vertices flips the sign.
		PdVector a = PdVector.subNew(m_vertex[t[1]], m_vertex[t[0]]);
		PdVector b = PdVector.subNew(m_vertex[t[2]], m_vertex[t[0]]);
		PdVector c = PdVector.subNew(m_vertex[t[3]], m_vertex[t[0]]);
		return PdVector.crossNew(a, b).dot(c)/6.;
	}
	/** Volume of a tetra, not negative. */
	public double getVolumeOfTetra(int i) {
		return Math.abs(getSignedVolumeOfTetra(i));
	}
	/** Sum of the volumes of all tetras. */
	public double getVolume() {
		double vol = 0.;
		// Absolute values, so tetras of either orientation add up.
		for (int i = 0; i < m_numTetras; i++)
			vol += getVolumeOfTetra(i);
		return vol;
	}
	public Object clone() {
		PgTetraSet ts = (PgTetraSet)super.clone();
		// super.clone has already copied the point set data; the tetra arrays are replaced with
		// copies.
		ts.m_tetra = PgElementSet.copyOf(m_tetra);
		ts.m_neighbour = PgElementSet.copyOf(m_neighbour);
		if (m_tetraColor != null)
			ts.m_tetraColor = m_tetraColor.clone();
		// Uses the two-dimensional copyOf below.
		ts.m_tetraTexture = copyOf(m_tetraTexture);
		return ts;
	}
	/** Copy the vertices of a point set, and the tetras of a tetra set. */
	public void copy(PsObject object) {
		super.copy(object);
		// Tetra data comes only from another tetra set.
		if (object instanceof PgTetraSet) {
			PgTetraSet ts = (PgTetraSet)object;
			m_numTetras = ts.m_numTetras;
			m_tetra = PgElementSet.copyOf(ts.m_tetra);
			m_neighbour = PgElementSet.copyOf(ts.m_neighbour);
			m_tetraColor = ts.m_tetraColor == null ? null : ts.m_tetraColor.clone();
			m_tetraTexture = copyOf(ts.m_tetraTexture);
		}
	}
	/** Deep copy of the corner textures, or null. */
	private static PdVector[][] copyOf(PdVector[][] arr) {
		if (arr == null)
			return null;
		PdVector[][] res = new PdVector[arr.length][];
		for (int i = 0; i < arr.length; i++)
			res[i] = copyOf(arr[i]);
		return res;
	}
}
