/*
 * Stores a hexahedral volume as cubes of vertex indices on a point set. Optional per-cube
 * neighbours, colours and corner textures are kept in arrays parallel to the cube array. These
 * arrays may be longer than the cube count, since setNumCubes only grows them; just the first
 * m_numCubes entries hold cubes. makeNeighbour pairs cubes through shared faces, and
 * removeMarkedCubes compacts the cubes with their data and rebuilds the neighbours.
 */
package jvx.volume;

import java.awt.Color;
import java.util.Hashtable;

import jv.geom.PgPointSet;
import jv.geom.PgVectorField;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Volume made of hexahedral cubes over the vertices of a point set. A cube lists its
 * 8 vertices such that corner x+2y+4z lies at (x,y,z) of the unit cube. Entry k of the
 * neighbours of a cube is the cube across face k, the faces being x=0, x=1, y=0, y=1,
 * z=0 and z=1, or -1 at the boundary. Vector fields based on elements have one vector per cube.
 */
public class PgCubeSet extends PgPointSet {
	/** Local vertices of the twelve edges; edges 4k to 4k+3 run along axis k from low to high. */
	public static final int[][]	LOCAL_EDGE_TO_VERTEX = {{0,1},{2,3},{4,5},{6,7},{0,2},{1,3},{4,6},{5,7},{0,4},{1,5},{2,6},{3,7}};
	/** Local vertices of the six faces, in cyclic order giving inward normals, so a face and the cube centre span positive tetrahedra. */
	public static final int[][]	LOCAL_FACE_TO_VERTEX = {{0,2,6,4},{1,5,7,3},{0,4,5,1},{2,3,7,6},{0,1,3,2},{4,6,7,5}};
	/**
	 * Number of cubes in use; m_cube and the parallel arrays may have more slots.
	 */
	protected int			m_numCubes;
	protected PiVector[]	m_cube		= new PiVector[0];
	/** Neighbours of the cubes, or null. */
	protected PiVector[]	m_neighbour;
	/** Cube colours, or null. */
	protected Color[]		m_cubeColor;
	protected boolean		m_bShowCubeColors;
	/** Texture coordinates of the 8 corners of each cube, or null. */
	protected PdVector[][]	m_cubeTexture;

	public PgCubeSet(int dim) {
		super(dim);
		if (getClass() == PgCubeSet.class) init();
	}
	public void init() {
		super.init();
		m_numCubes		= 0;
		m_cube			= new PiVector[0];
		m_neighbour		= null;
		m_cubeColor		= null;
		m_cubeTexture	= null;
	}
	public int getNumCubes() {
		return m_numCubes;
	}
	/**
	 * The cube count is reported as the element count, so element-based fields have one vector per
	 * cube.
	 */
	protected int getNumElementsForField() {
		return m_numCubes;
	}
	/** Set the number of cubes, keeping the old cubes and their data. */
	public void setNumCubes(int num) {
		// The arrays only grow; a smaller count just lowers m_numCubes and leaves the old slots in
		// place. Colours of new cubes stay null.
		if (num > m_cube.length) {
			m_cube = java.util.Arrays.copyOf(m_cube, num);
			if (m_neighbour != null)
				m_neighbour = java.util.Arrays.copyOf(m_neighbour, num);
			if (m_cubeColor != null)
				m_cubeColor = java.util.Arrays.copyOf(m_cubeColor, num);
			if (m_cubeTexture != null)
				m_cubeTexture = java.util.Arrays.copyOf(m_cubeTexture, num);
		}
		// New cubes get fresh vertex vectors, and their neighbours are -1, meaning boundary, until
		// makeNeighbour runs.
		for (int i = m_numCubes; i < num; i++) {
			m_cube[i] = new PiVector(8);
			if (m_neighbour != null) {
				m_neighbour[i] = new PiVector(6);
				m_neighbour[i].setConstant(-1);
			}
			if (m_cubeTexture != null)
				m_cubeTexture[i] = PdVector.realloc(null, 8, m_dimOfTextures);
		}
		m_numCubes = num;
		// The fields are resized after the count changes, so they match the new number of cubes.
		for (int i = 0; i < m_vectorField.size(); i++)
			m_vectorField.elementAt(i).updateSize();
	}
	/** Live cube. */
	public PiVector getCube(int i) {
		return m_cube[i];
	}
	/** Set cube i to a copy of the vertex indices. */
	public void setCube(int i, PiVector cube) {
		// A copy is stored, so later edits of the argument do not reach the set.
		m_cube[i] = (PiVector)cube.clone();
	}
	/** Take copies of the cubes. */
	public void setCubes(PiVector[] cube) {
		setNumCubes(cube.length);
		for (int i = 0; i < cube.length; i++)
			setCube(i, cube[i]);
	}
	public void setTagCube(int i, int tag) {
		m_cube[i].setTag(tag);
	}
	/** Neighbours of the cubes, null before makeNeighbour. */
	public PiVector[] getNeighbours() {
		return m_neighbour;
	}
	/** Live neighbours of a cube, null before makeNeighbour. */
	public PiVector getNeighbour(int i) {
		return m_neighbour == null ? null : m_neighbour[i];
	}
	/** Compute the neighbours of all cubes from faces with the same four vertices. */
	public void makeNeighbour() {
		// The array is sized by capacity; slots after m_numCubes stay null.
		m_neighbour = new PiVector[m_cube.length];
		Hashtable<String,int[]> faces = new Hashtable<String,int[]>();
		int[] f = new int[4];
		for (int c = 0; c < m_numCubes; c++) {
			m_neighbour[c] = new PiVector(6);
			m_neighbour[c].setConstant(-1);
			for (int k = 0; k < 6; k++) {
				for (int j = 0; j < 4; j++)
					f[j] = m_cube[c].m_data[LOCAL_FACE_TO_VERTEX[k][j]];
				// Sorting makes the key the same whatever corner order two cubes use for their
				// shared face.
				java.util.Arrays.sort(f);
				String key = f[0] + "," + f[1] + "," + f[2] + "," + f[3];
				// The first cube with a face stores it; the second removes it and links both
				// sides. Example: cube 0 stores face 1 under key 1,3,5,7; cube 1 finds it at its
				// face 0, so neighbour[1][0]=0 and neighbour[0][1]=1. Faces that are never matched
				// keep -1.
				int[] other = faces.remove(key);
				if (other == null) {
					faces.put(key, new int[] {c, k});
				} else {
					m_neighbour[c].m_data[k] = other[0];
					m_neighbour[other[0]].m_data[other[1]] = c;
				}
			}
		}
	}
	public boolean hasCubeColors() {
		return m_cubeColor != null;
	}
	public Color getCubeColor(int i) {
		return m_cubeColor[i];
	}
	public boolean isShowingCubeColors() {
		return m_bShowCubeColors;
	}
	public boolean hasCubeTextures() {
		return m_cubeTexture != null;
	}
	/** Allocate textures of getDimOfTextures() entries at the 8 corners of every cube. */
	public void assureCubeTextures() {
		if (m_cubeTexture != null)
			return;
		// Sized by capacity, so every slot, used or not, gets its eight corners.
		m_cubeTexture = new PdVector[m_cube.length][];
		for (int i = 0; i < m_cube.length; i++)
			m_cubeTexture[i] = PdVector.realloc(null, 8, m_dimOfTextures);
	}
	/** Live textures of the 8 corners of a cube. */
	public PdVector[] getCubeTexture(int i) {
		return m_cubeTexture[i];
	}
	/** Live textures of all cubes. */
	public PdVector[][] getCubeTextures() {
		return m_cubeTexture;
	}
	/** Copy the textures of the 8 corners of cube i. */
	public void setCubeTexture(int i, PdVector[] texture) {
		assureCubeTextures();
		for (int j = 0; j < 8; j++)
			m_cubeTexture[i][j].copy(texture[j]);
	}
	/** Take the textures of all cubes. */
	public void setCubeTextures(PdVector[][] texture) {
		// The array itself is kept, not copied, so later changes by the caller show in the set.
		m_cubeTexture = texture;
	}
	/** Remove the cubes with tag 2 and their data; neighbours are computed again. */
	public void removeMarkedCubes() {
		int n = 0;
		for (int i = 0; i < m_numCubes; i++) {
			if (m_cube[i].hasTag(2))
				continue;
			// In-place compaction keeps the order of the kept cubes; n never exceeds i, so no cube
			// is overwritten before it is read.
			m_cube[n] = m_cube[i];
			if (m_cubeColor != null)
				m_cubeColor[n] = m_cubeColor[i];
			if (m_cubeTexture != null)
				m_cubeTexture[n] = m_cubeTexture[i];
			for (int k = 0; k < m_vectorField.size(); k++)
				if (m_vectorField.elementAt(k).getBasedOn() == PgVectorField.ELEMENT_BASED)
					m_vectorField.elementAt(k).setVector(n, m_vectorField.elementAt(k).getVector(i));
			n++;
		}
		m_numCubes = n;
		for (int k = 0; k < m_vectorField.size(); k++)
			m_vectorField.elementAt(k).updateSize();
		if (m_neighbour != null)
			makeNeighbour();
	}
	/** Remove the vertices which lie on no cube and renumber the cubes. */
	public void removeUnusedVertices() {
		boolean[] used = new boolean[m_numVertices];
		for (int i = 0; i < m_numCubes; i++)
			for (int j = 0; j < 8; j++)
				used[m_cube[i].m_data[j]] = true;
		// The returned map, indexed by old vertex index, gives each kept vertex its new index, and
		// the cubes are rewritten with it.
		int[] map = removeVertices(used);
		for (int i = 0; i < m_numCubes; i++)
			for (int j = 0; j < 8; j++)
				m_cube[i].m_data[j] = map[m_cube[i].m_data[j]];
	}
	/** Deep copy with copies of the cubes and their data. */
	public Object clone() {
		PgCubeSet cs = (PgCubeSet)super.clone();
		// New arrays replace those taken over from super.clone, so the copy and the original share
		// no cube data; only the first m_numCubes slots are filled.
		cs.m_cube = new PiVector[m_cube.length];
		for (int i = 0; i < m_numCubes; i++)
			cs.m_cube[i] = PiVector.copyNew(m_cube[i]);
		if (m_neighbour != null) {
			cs.m_neighbour = new PiVector[m_neighbour.length];
			for (int i = 0; i < m_numCubes; i++)
				cs.m_neighbour[i] = PiVector.copyNew(m_neighbour[i]);
		}
		if (m_cubeColor != null)
			cs.m_cubeColor = m_cubeColor.clone();
		if (m_cubeTexture != null) {
			cs.m_cubeTexture = new PdVector[m_cubeTexture.length][];
			for (int i = 0; i < m_numCubes; i++)
				cs.m_cubeTexture[i] = copyOf(m_cubeTexture[i]);
		}
		return cs;
	}
}
