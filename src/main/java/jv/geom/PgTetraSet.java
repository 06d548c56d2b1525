package jv.geom;

import java.util.Hashtable;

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
	protected int			m_numTetras;
	protected PiVector[]	m_tetra		= new PiVector[0];
	/** Neighbours of the tetras, or null. */
	protected PiVector[]	m_neighbour;

	public PgTetraSet(int dim) {
		super(dim);
		if (getClass() == PgTetraSet.class) init();
	}
	public void init() {
		super.init();
		m_numTetras	= 0;
		m_tetra		= new PiVector[0];
		m_neighbour	= null;
	}
	public int getNumTetras() {
		return m_numTetras;
	}
	protected int getNumElementsForField() {
		return m_numTetras;
	}
	/** Set the number of tetras, keeping the old ones. */
	public void setNumTetras(int num) {
		if (num > m_tetra.length) {
			m_tetra = java.util.Arrays.copyOf(m_tetra, num);
			if (m_neighbour != null)
				m_neighbour = java.util.Arrays.copyOf(m_neighbour, num);
		}
		for (int i = m_numTetras; i < num; i++) {
			m_tetra[i] = new PiVector(4);
			if (m_neighbour != null) {
				m_neighbour[i] = new PiVector(4);
				m_neighbour[i].setConstant(-1);
			}
		}
		m_numTetras = num;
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
		m_neighbour = new PiVector[m_tetra.length];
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
	/** Signed volume of a tetra, positive if vertex 3 lies on the side of (v1-v0)x(v2-v0). */
	public double getSignedVolumeOfTetra(int i) {
		int[] t = m_tetra[i].m_data;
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
		for (int i = 0; i < m_numTetras; i++)
			vol += getVolumeOfTetra(i);
		return vol;
	}
	public Object clone() {
		PgTetraSet ts = (PgTetraSet)super.clone();
		ts.m_tetra = PgElementSet.copyOf(m_tetra);
		ts.m_neighbour = PgElementSet.copyOf(m_neighbour);
		return ts;
	}
	/** Copy the vertices of a point set, and the tetras of a tetra set. */
	public void copy(PsObject object) {
		super.copy(object);
		if (object instanceof PgTetraSet) {
			PgTetraSet ts = (PgTetraSet)object;
			m_numTetras = ts.m_numTetras;
			m_tetra = PgElementSet.copyOf(ts.m_tetra);
			m_neighbour = PgElementSet.copyOf(ts.m_neighbour);
		}
	}
}
