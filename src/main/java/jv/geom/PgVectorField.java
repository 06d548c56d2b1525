/*
 * Holds one PdVector of dimension m_dim for each vertex or each element of an attached PgPointSet,
 * along with display settings for colour, thickness and length. setGeometry and setBasedOn both
 * call updateSize, which asks the geometry for its vertex or element count and resizes through
 * setNumVectors. The vector array only ever grows, so its length may exceed the number of vectors
 * in use.
 */
package jv.geom;

import java.awt.Color;

import jv.object.PsObject;
import jv.vecmath.PdVector;

/**
 * Field of vectors on a geometry, one vector per vertex (based on 0) or per element (based on 1).
 */
public class PgVectorField extends PsObject {
	/** Vectors are based on the vertices. */
	public static final int	VERTEX_BASED	= 0;
	/** Vectors are based on the elements. */
	public static final int	ELEMENT_BASED	= 1;
	/**
	 * Number of entries in each vector; realloc uses it when the array grows.
	 */
	protected int			m_dim;
	/**
	 * VERTEX_BASED or ELEMENT_BASED; decides which count of the geometry getNumRequired returns.
	 */
	protected int			m_basedOn;
	/**
	 * Number of vectors in use, at most m_vector.length.
	 */
	protected int			m_numVectors;
	protected PdVector[]	m_vector		= new PdVector[0];
	/** Geometry carrying this field. */
	protected PgPointSet	m_geometry;
	protected Color			m_globalVectorColor	= Color.blue;
	/** Thickness of the vectors when shown. */
	protected double		m_globalVectorSize	= 1.;
	/** Factor of the length of the vectors when shown. */
	protected double		m_globalVectorLength	= 1.;
	/** Flag if the field is shown with its own colour and size. */
	protected boolean		m_bShowIndividualMaterial;

	/** Vector field of given dimension based on vertices. */
	public PgVectorField(int dim) {
		this(dim, VERTEX_BASED);
	}
	public PgVectorField(int dim, int basedOn) {
		m_dim = dim;
		m_basedOn = basedOn;
		// init() runs here only for an exact PgVectorField; a subclass constructor skips it.
		if (getClass() == PgVectorField.class) init();
	}
	public int getDimOfVectors() {
		return m_dim;
	}
	public int getBasedOn() {
		return m_basedOn;
	}
	public void setBasedOn(int basedOn) {
		// Stored before updateSize, which reads it to choose between the vertex count and the
		// element count.
		m_basedOn = basedOn;
		updateSize();
	}
	public PgPointSet getGeometry() {
		return m_geometry;
	}
	/** Attach to a geometry and take as many vectors as it has vertices or elements. */
	public void setGeometry(PgPointSet geometry) {
		m_geometry = geometry;
		updateSize();
	}
	/** Number of vectors required by the geometry: its vertices, or its elements. */
	protected int getNumRequired() {
		// Callers must have set m_geometry; updateSize checks it for null before calling.
		if (m_basedOn == VERTEX_BASED)
			return m_geometry.getNumVertices();
		return m_geometry.getNumElementsForField();
	}
	/** Adjust the number of vectors to the geometry. */
	public void updateSize() {
		if (m_geometry != null)
			setNumVectors(getNumRequired());
	}
	public int getNumVectors() {
		return m_numVectors;
	}
	/** Set the number of vectors, keeping the old ones. */
	public void setNumVectors(int num) {
		// Grows the array only: going from 10 to 4 vectors keeps length 10 and sets the count to
		// 4, so getVectors() can be longer than getNumVectors().
		if (num > m_vector.length)
			m_vector = PdVector.realloc(m_vector, num, m_dim);
		m_numVectors = num;
	}
	/** Live vector. */
	public PdVector getVector(int i) {
		return m_vector[i];
	}
	public PdVector[] getVectors() {
		return m_vector;
	}
	public void setVector(int i, PdVector v) {
		// Copies into the vector already stored at i, so i must be below m_vector.length.
		m_vector[i].copyArray(v);
	}
	/** Set the entry of vector i of a one-dimensional field. */
	public void setVector(int i, double value) {
		m_vector[i].m_data[0] = value;
	}
	public Color getGlobalVectorColor() {
		return m_globalVectorColor;
	}
	public void setGlobalVectorColor(Color color) {
		m_globalVectorColor = color;
	}
	public double getGlobalVectorSize() {
		return m_globalVectorSize;
	}
	public void setGlobalVectorSize(double size) {
		m_globalVectorSize = size;
	}
	public double getGlobalVectorLength() {
		return m_globalVectorLength;
	}
	public void setGlobalVectorLength(double length) {
		m_globalVectorLength = length;
	}
	public boolean isShowingIndividualMaterial() {
		return m_bShowIndividualMaterial;
	}
	public void showIndividualMaterial(boolean flag) {
		m_bShowIndividualMaterial = flag;
	}
	public Object clone() {
		PgVectorField vf = (PgVectorField)super.clone();
		// super.clone() leaves the array shared with this field; it is replaced by the result of
		// PgPointSet.copyOf.
		vf.m_vector = PgPointSet.copyOf(m_vector);
		return vf;
	}
	public void copy(PsObject object) {
		super.copy(object);
		PgVectorField vf = (PgVectorField)object;
		m_dim = vf.m_dim;
		m_basedOn = vf.m_basedOn;
		m_numVectors = vf.m_numVectors;
		// m_geometry is not taken from the source, so this field stays attached to its own
		// geometry.
		m_vector = PgPointSet.copyOf(vf.m_vector);
		m_globalVectorColor = vf.m_globalVectorColor;
		m_globalVectorSize = vf.m_globalVectorSize;
		m_globalVectorLength = vf.m_globalVectorLength;
		m_bShowIndividualMaterial = vf.m_bShowIndividualMaterial;
	}
}
