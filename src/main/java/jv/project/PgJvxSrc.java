/*
 * Carries the data of one geometry between a loader and a geometry. Setters store the given arrays
 * and getters return them, with no copying and no check that lengths match. Show flags live in
 * m_bShow, indexed by the SHOW_* constants, and vertex tags are the bits of one int per vertex,
 * created empty by setVertices. init resets visibility, the show flags, all vertex, element and
 * polygon arrays and the vector fields. The type, closed flag, global colours, texture name and
 * transparency keep their values through init.
 */
package jv.project;

import java.awt.Color;
import java.util.Vector;

import jv.geom.PgVectorField;
import jv.object.PsObject;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Source form of a geometry, as handed to a loader: type, name and tags, vertices,
 * elements or polygons with their colours, normals and textures, vector fields,
 * visibility and show flags. A geometry fills itself from it with setJvx.
 * Elements and polygons carry their tags; vertex tags are kept here.
 */
public class PgJvxSrc extends PsObject {
	/** Indices of the show flags. */
	public static final int	SHOW_VERTICES					= 0;
	public static final int	SHOW_VERTEX_NORMALS				= 1;
	public static final int	SHOW_VERTEX_COLORS				= 2;
	public static final int	SHOW_VERTEX_TEXTURE				= 3;
	public static final int	SHOW_VECTOR_FIELDS				= 4;
	public static final int	SHOW_BNDBOX						= 5;
	public static final int	SHOW_ELEMENTS					= 6;
	public static final int	SHOW_EDGES						= 7;
	public static final int	SHOW_ELEMENT_NORMALS			= 8;
	public static final int	SHOW_ELEMENT_COLORS				= 9;
	/** Element colours are interpolated from the vertex colours. */
	public static final int	SHOW_ELEMENT_FROM_VERTEX_COLORS	= 10;
	public static final int	SHOW_BOUNDARIES					= 11;
	public static final int	SHOW_TRANSPARENCY				= 12;
	public static final int	SHOW_EDGE_COLORS				= 13;
	public static final int	SHOW_POLYGONS					= 14;
	public static final int	SHOW_POLYGON_COLORS				= 15;
	public static final int	SHOW_POLYGON_NORMALS			= 16;

	/** Type: 30 point set, 31 polygon, 32 polygon set, 33 element set. */
	protected int			m_type;
	protected boolean		m_bVisible;
	/**
	 * There is one entry per SHOW_* index from 0 to 16, so adding a flag means enlarging this
	 * array as well.
	 */
	protected boolean[]		m_bShow			= new boolean[17];
	protected PdVector[]	m_vertex;
	/** Tag bits per vertex, like in a point set. */
	protected int[]			m_vertexTag;
	protected PdVector[]	m_vertexNormal;
	protected Color[]		m_vertexColor;
	protected PdVector[]	m_vertexTexture;
	protected PiVector[]	m_element;
	protected PdVector[]	m_elementNormal;
	protected Color[]		m_elementColor;
	/** Colours of the edges, in the order of the edges of the geometry. */
	protected Color[]		m_edgeColor;
	protected PiVector[]	m_polygon;
	protected Color[]		m_polygonColor;
	/** Flag of a polygon joining its last vertex to the first. */
	protected boolean		m_bClosed;
	protected Color			m_globalVertexColor;
	protected Color			m_globalElementColor;
	protected String		m_textureImageName;
	protected double		m_transparency;
	protected Vector<PgVectorField>	m_vectorField	= new Vector<PgVectorField>();

	public PgJvxSrc() {
		if (getClass() == PgJvxSrc.class) init();
	}
	/** Visible, showing elements, edges, polygons and vector fields, without any data. */
	public void init() {
		super.init();
		m_bVisible = true;
		// A fresh array sets every flag to false before the four defaults are turned on; its
		// length follows the array it replaces.
		m_bShow = new boolean[m_bShow.length];
		m_bShow[SHOW_ELEMENTS] = m_bShow[SHOW_EDGES] = m_bShow[SHOW_POLYGONS] = m_bShow[SHOW_VECTOR_FIELDS] = true;
		m_vertex = m_vertexNormal = m_vertexTexture = m_elementNormal = null;
		m_vertexTag = null;
		m_vertexColor = m_elementColor = m_edgeColor = m_polygonColor = null;
		m_element = m_polygon = null;
		m_vectorField.removeAllElements();
	}
	public int getType() {
		return m_type;
	}
	public void setType(int type) {
		m_type = type;
	}
	public boolean isVisible() {
		return m_bVisible;
	}
	public void setVisible(boolean flag) {
		m_bVisible = flag;
	}
	/** Show flag of given index SHOW_*. */
	public boolean isShowing(int flag) {
		// An index outside 0 to 16 throws ArrayIndexOutOfBoundsException.
		return m_bShow[flag];
	}
	public void setShowing(int flag, boolean show) {
		m_bShow[flag] = show;
	}
	public boolean isShowingVertexNormals() {
		return m_bShow[SHOW_VERTEX_NORMALS];
	}
	public boolean isShowingVectorFields() {
		return m_bShow[SHOW_VECTOR_FIELDS];
	}
	public boolean isShowingElementNormals() {
		return m_bShow[SHOW_ELEMENT_NORMALS];
	}
	public boolean isShowingPolygonNormals() {
		return m_bShow[SHOW_POLYGON_NORMALS];
	}
	public PdVector[] getVertices() {
		return m_vertex;
	}
	/** Set the vertices, removing all vertex tags. */
	public void setVertices(PdVector[] vertex) {
		m_vertex = vertex;
		// The tag array matches the vertex count and starts at zero, so replacing the vertices
		// clears every tag even when the count is unchanged; a null array throws
		// NullPointerException.
		m_vertexTag = new int[vertex.length];
	}
	public boolean hasTagVertex(int i, int tag) {
		// Tags are bits of an int, so tag 2 tests the bit of value 4. setVertices must have run
		// before these tag methods, or m_vertexTag is null.
		return (m_vertexTag[i] & (1 << tag)) != 0;
	}
	public void setTagVertex(int i, int tag) {
		m_vertexTag[i] |= 1 << tag;
	}
	/** Minimum and maximum corner of the box around the vertices. */
	public PdVector[] getBounds() {
		PdVector[] bounds = {new PdVector(3), new PdVector(3)};
		// Without vertices, the two newly created vectors of size 3 are returned as they are.
		if (m_vertex == null || m_vertex.length == 0)
			return bounds;
		// Both corners start as copies of the first vertex and are then adjusted by min and max
		// with each further vertex, so a single vertex gives equal corners.
		bounds[0].copy(m_vertex[0]);
		bounds[1].copy(m_vertex[0]);
		for (int i = 1; i < m_vertex.length; i++) {
			bounds[0].min(m_vertex[i]);
			bounds[1].max(m_vertex[i]);
		}
		return bounds;
	}
	public PdVector[] getVertexNormals() {
		return m_vertexNormal;
	}
	public void setVertexNormals(PdVector[] normal) {
		m_vertexNormal = normal;
	}
	public Color[] getVertexColors() {
		return m_vertexColor;
	}
	public void setVertexColors(Color[] color) {
		m_vertexColor = color;
	}
	public PdVector[] getVertexTextures() {
		return m_vertexTexture;
	}
	public void setVertexTextures(PdVector[] texture) {
		m_vertexTexture = texture;
	}
	public PiVector[] getElements() {
		return m_element;
	}
	public void setElements(PiVector[] element) {
		// Like the other setters, this keeps the caller's array itself, so later changes to that
		// array show through here.
		m_element = element;
	}
	public PdVector[] getElementNormals() {
		return m_elementNormal;
	}
	public void setElementNormals(PdVector[] normal) {
		m_elementNormal = normal;
	}
	public Color[] getElementColors() {
		return m_elementColor;
	}
	public void setElementColors(Color[] color) {
		m_elementColor = color;
	}
	public Color[] getEdgeColors() {
		return m_edgeColor;
	}
	public void setEdgeColors(Color[] color) {
		m_edgeColor = color;
	}
	public PiVector[] getPolygons() {
		return m_polygon;
	}
	public void setPolygons(PiVector[] polygon) {
		m_polygon = polygon;
	}
	public Color[] getPolygonColors() {
		return m_polygonColor;
	}
	public void setPolygonColors(Color[] color) {
		m_polygonColor = color;
	}
	public boolean isClosed() {
		return m_bClosed;
	}
	public void setClosed(boolean flag) {
		m_bClosed = flag;
	}
	/** Global vertex colour, or null for the default of the geometry. */
	public Color getGlobalVertexColor() {
		return m_globalVertexColor;
	}
	public void setGlobalVertexColor(Color color) {
		m_globalVertexColor = color;
	}
	/** Global element colour, or null for the default of the geometry. */
	public Color getGlobalElementColor() {
		return m_globalElementColor;
	}
	public void setGlobalElementColor(Color color) {
		m_globalElementColor = color;
	}
	/** Name of the texture image file, or null. */
	public String getTextureImageName() {
		return m_textureImageName;
	}
	public void setTextureImageName(String name) {
		m_textureImageName = name;
	}
	public double getTransparency() {
		return m_transparency;
	}
	public void setTransparency(double transparency) {
		// The transparency is stored without any range check.
		m_transparency = transparency;
	}
	public int getNumVectorFields() {
		return m_vectorField.size();
	}
	public PgVectorField getVectorField(int i) {
		// An index outside 0 to getNumVectorFields()-1 throws ArrayIndexOutOfBoundsException.
		return m_vectorField.elementAt(i);
	}
	public void addVectorField(PgVectorField field) {
		// The same field may be added twice; init removes all of them.
		m_vectorField.addElement(field);
	}
}
