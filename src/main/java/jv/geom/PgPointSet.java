/*
 * Holds the vertex data of a geometry in parallel arrays. The length of these arrays is a
 * capacity, and m_numVertices counts the entries in use. Normals, colours and textures are
 * optional; the assure methods allocate them at that capacity when first needed. setMaxNumVertices
 * grows all present arrays together, and setNumVertices zeroes new slots and calls updateSize on
 * the vector fields, so code that adds vertices must go through them to keep the arrays in step.
 * Subclasses add elements over these vertices and reuse removeVertices, copy, clone and setJvx,
 * calling the superclass first, while newMenu builds a menu by class name for a viewer.
 */
package jv.geom;

import java.awt.Color;
import java.util.Vector;

import jv.object.PsDebug;
import jv.object.PsObject;
import jv.project.PgGeometry;
import jv.project.PgJvxSrc;
import jv.project.PvViewerIf;
import jv.vecmath.PdVector;

/**
 * Set of vertices with optional normals, colours, textures, tags and vector fields.
 * Arrays of vertex data have at least getNumVertices() entries.
 */
public class PgPointSet extends PgGeometry {
	/**
	 * Number of vertices in use; the vertex arrays may be longer, so loops stop here and not at
	 * the array length.
	 */
	protected int					m_numVertices;
	protected PdVector[]			m_vertex		= new PdVector[0];
	/** Vertex normals, or null. */
	protected PdVector[]			m_vertexNormal;
	/** Vertex colours, or null. */
	protected Color[]				m_vertexColor;
	/** Vertex texture coordinates, or null. */
	protected PdVector[]			m_vertexTexture;
	/**
	 * Dimension of each texture vector; setDimOfTextures reallocates present textures to it, and
	 * textures allocated later use it.
	 */
	protected int					m_dimOfTextures	= 2;
	/** Tag bits per vertex; tag 1 marks a vertex. */
	protected int[]					m_vertexTag		= new int[0];
	/**
	 * Fields attached with addVectorField; setNumVertices calls updateSize on each of them
	 * whenever the count changes.
	 */
	protected Vector<PgVectorField>	m_vectorField	= new Vector<PgVectorField>();
	/** While on, setVertices keeps the given array instead of copying it. */
	protected boolean				m_bInstanceSharing;
	protected boolean				m_bShowVertices;
	protected boolean				m_bShowVertexNormals;
	protected boolean				m_bShowVertexColors;
	protected boolean				m_bShowVertexTexture;
	protected boolean				m_bShowVectorFields	= true;
	protected Color					m_globalVertexColor	= Color.red;
	protected boolean				m_bShowBndBox;
	/** Sizes of vertices, normals and vectors, in pixels of the display. */
	protected double				m_globalVertexSize			= 3.;
	protected double				m_globalVertexNormalSize	= 1.;
	protected double				m_globalVectorSize			= 1.;
	/** Length of the shown vertex normals. */
	protected double				m_globalVertexNormalLength	= 1.;
	protected Color					m_globalVertexNormalColor	= Color.blue;
	protected Color					m_globalVectorColor			= Color.blue;

	/** Constructor of a point set in space of given dimension. */
	public PgPointSet(int dim) {
		m_dim = dim;
		// Only the concrete class calls init, after its own field initializers have run; each
		// subclass constructor does the same test for itself, so init runs once and never before
		// the subclass fields exist.
		if (getClass() == PgPointSet.class) init();
	}
	/** Remove all vertices and vertex data. */
	public void init() {
		super.init();
		m_numVertices	= 0;
		// The arrays are replaced rather than cleared, so arrays handed out before init keep their
		// contents.
		m_vertex		= new PdVector[0];
		m_vertexTag		= new int[0];
		m_vertexNormal	= null;
		m_vertexColor	= null;
		m_vertexTexture	= null;
		m_vectorField.removeAllElements();
	}
	public int getDimOfVertices() {
		return m_dim;
	}
	public int getNumVertices() {
		return m_numVertices;
	}
	/** Set the number of vertices, keeping the old ones; new vertices are zero, without tags. */
	public void setNumVertices(int num) {
		// Growing goes through setMaxNumVertices so every present vertex array stays at least as
		// long as the vertices.
		if (num > m_vertex.length)
			setMaxNumVertices(num);
		// Only new slots are reset: going from 3 to 5 vertices zeroes and untags entries 3 and 4,
		// while shrinking leaves the arrays untouched beyond num.
		for (int i = m_numVertices; i < num; i++) {
			m_vertex[i].setConstant(0.);
			m_vertexTag[i] = 0;
		}
		m_numVertices = num;
		// Every change of count, up or down, calls updateSize on each attached field.
		for (int i = 0; i < m_vectorField.size(); i++)
			m_vectorField.elementAt(i).updateSize();
	}
	/** Capacity of the vertex arrays. */
	public int getMaxNumVertices() {
		return m_vertex.length;
	}
	/** Enlarge the capacity of the vertex arrays, keeping the vertices. */
	public void setMaxNumVertices(int num) {
		// Never shrinks: a num at or below the capacity returns without change.
		if (num <= m_vertex.length)
			return;
		m_vertex		= PdVector.realloc(m_vertex, num, m_dim);
		// Arrays.copyOf pads tags with zero and colours with null.
		m_vertexTag		= java.util.Arrays.copyOf(m_vertexTag, num);
		if (m_vertexNormal != null)
			m_vertexNormal	= PdVector.realloc(m_vertexNormal, num, m_dim);
		if (m_vertexColor != null)
			m_vertexColor	= java.util.Arrays.copyOf(m_vertexColor, num);
		// Textures are reallocated with m_dimOfTextures, not the space dimension.
		if (m_vertexTexture != null)
			m_vertexTexture	= PdVector.realloc(m_vertexTexture, num, m_dimOfTextures);
	}
	/** Live vertex. */
	public PdVector getVertex(int i) {
		return m_vertex[i];
	}
	/** Copy the coordinates into vertex i. */
	public void setVertex(int i, PdVector v) {
		// Copies into the existing vector, so the caller's vector is not kept, and i must be below
		// the capacity.
		m_vertex[i].copyArray(v);
	}
	/** Append a copy of a vertex. @return its index */
	public int addVertex(PdVector v) {
		// Growing first creates the new last slot, then the copy goes into it: with 4 vertices the
		// copy lands at index 4 and 4 is returned.
		setNumVertices(m_numVertices+1);
		setVertex(m_numVertices-1, v);
		return m_numVertices-1;
	}
	/** Live array of vertices, possibly longer than the number of vertices. */
	public PdVector[] getVertices() {
		return m_vertex;
	}
	/**
	 * Take the vertices of the array, which may be longer than the number of vertices; shared
	 * with instance sharing, else its leading vertices are copied. The number of vertices is kept,
	 * at most the length of a shared array.
	 */
	public void setVertices(PdVector[] vertex) {
		// With sharing, the given array itself becomes the storage, so later changes by the caller
		// show here. Tags are padded to cover it, and the count is cut to its length: 10 vertices
		// with an array of 6 leave 6.
		if (m_bInstanceSharing) {
			m_vertex = vertex;
			m_vertexTag = java.util.Arrays.copyOf(m_vertexTag, Math.max(m_vertexTag.length, vertex.length));
			m_numVertices = Math.min(m_numVertices, vertex.length);
		} else {
			// Without sharing, the count stays and only the first min(count, length) vertices are
			// overwritten, so set the count first with setNumVertices.
			for (int i = 0; i < Math.min(m_numVertices, vertex.length); i++)
				setVertex(i, vertex[i]);
		}
	}
	/**
	 * Remove the vertices not marked as used, with their data and the vectors of vertex based
	 * fields, keeping the order of the others.
	 * @return new index of each old vertex, or -1 if removed
	 */
	protected int[] removeVertices(boolean[] used) {
		// used must have at least getNumVertices entries.
		int[] map = new int[m_numVertices];
		int n = 0;
		// Compaction in place: n never exceeds i, so each slot written has already been read. For
		// used = {true, false, true}, map becomes {0, -1, 1} and vertex 2 moves to slot 1.
		for (int i = 0; i < m_numVertices; i++) {
			if (!used[i]) {
				map[i] = -1;
				continue;
			}
			map[i] = n;
			m_vertex[n].copy(m_vertex[i]);
			m_vertexTag[n] = m_vertexTag[i];
			if (m_vertexNormal != null)
				m_vertexNormal[n].copy(m_vertexNormal[i]);
			if (m_vertexColor != null)
				m_vertexColor[n] = m_vertexColor[i];
			if (m_vertexTexture != null)
				m_vertexTexture[n].copy(m_vertexTexture[i]);
			// Only vertex based fields are compacted here; element based fields are untouched.
			for (int k = 0; k < m_vectorField.size(); k++)
				if (m_vectorField.elementAt(k).getBasedOn() == PgVectorField.VERTEX_BASED)
					m_vectorField.elementAt(k).setVector(n, m_vectorField.elementAt(k).getVector(i));
			n++;
		}
		// The count shrinks without zeroing and the fields get their new size; callers must
		// renumber their own vertex indices with the returned map.
		setNumVertices(n);
		return map;
	}
	public void setEnabledInstanceSharing(boolean flag) {
		m_bInstanceSharing = flag;
	}
	public boolean hasTagVertex(int i, int tag) {
		// Tags are bit positions in an int, so valid tags are 0 to 31; tag 1 tests the bit of
		// value 2.
		return (m_vertexTag[i] & (1 << tag)) != 0;
	}
	public void setTagVertex(int i, int tag) {
		m_vertexTag[i] |= 1 << tag;
	}
	/** Minimum and maximum corner of the bounding box. */
	public PdVector[] getBounds() {
		// With no vertices, two fresh vectors of dimension m_dim are returned as they are.
		PdVector[] bounds = {new PdVector(m_dim), new PdVector(m_dim)};
		if (m_numVertices == 0)
			return bounds;
		// Both corners start at vertex 0 and are widened by min and max with each other vertex.
		bounds[0].copy(m_vertex[0]);
		bounds[1].copy(m_vertex[0]);
		for (int i = 1; i < m_numVertices; i++) {
			bounds[0].min(m_vertex[i]);
			bounds[1].max(m_vertex[i]);
		}
		return bounds;
	}
	public boolean hasVertexNormals() {
		return m_vertexNormal != null;
	}
	public void assureVertexNormals() {
		// Allocated at the capacity, not the count, so normals stay in step with the vertex array.
		if (m_vertexNormal == null)
			m_vertexNormal = PdVector.realloc(null, m_vertex.length, m_dim);
	}
	public PdVector[] getVertexNormals() {
		return m_vertexNormal;
	}
	public PdVector getVertexNormal(int i) {
		return m_vertexNormal == null ? null : m_vertexNormal[i];
	}
	public void setVertexNormal(int i, PdVector normal) {
		// Allocates normals on first use, then copies into the existing vector.
		assureVertexNormals();
		m_vertexNormal[i].copyArray(normal);
	}
	/** Compute vertex normals; a point set has no surface and keeps its normals. */
	public void makeVertexNormals() {
		// Here this only allocates; PgTetraSet overrides it with normals of its boundary.
		assureVertexNormals();
	}
	public boolean hasVertexColors() {
		return m_vertexColor != null;
	}
	public void assureVertexColors() {
		if (m_vertexColor == null) {
			// New colours start as the global vertex colour, so turning them on changes the look
			// of no vertex.
			m_vertexColor = new Color[m_vertex.length];
			java.util.Arrays.fill(m_vertexColor, m_globalVertexColor);
		}
	}
	public Color[] getVertexColors() {
		return m_vertexColor;
	}
	/** Set the vertex colours, null removes them. */
	public void setVertexColors(Color[] colors) {
		// The copy is padded with null up to the capacity: 3 colours with a capacity of 8 give 5
		// null entries.
		m_vertexColor = colors == null ? null : java.util.Arrays.copyOf(colors, Math.max(colors.length, m_vertex.length));
	}
	public Color getVertexColor(int i) {
		// Falls back to the global colour while no per-vertex colours exist.
		return m_vertexColor == null ? m_globalVertexColor : m_vertexColor[i];
	}
	public void setVertexColor(int i, Color color) {
		assureVertexColors();
		m_vertexColor[i] = color;
	}
	public Color getGlobalVertexColor() {
		return m_globalVertexColor;
	}
	public int getDimOfTextures() {
		return m_dimOfTextures;
	}
	public void setDimOfTextures(int dim) {
		m_dimOfTextures = dim;
		// Present textures are reallocated at the capacity with the new dimension.
		if (m_vertexTexture != null)
			m_vertexTexture = PdVector.realloc(m_vertexTexture, m_vertex.length, dim);
	}
	public boolean hasVertexTextures() {
		return m_vertexTexture != null;
	}
	public void assureVertexTextures() {
		if (m_vertexTexture == null)
			m_vertexTexture = PdVector.realloc(null, m_vertex.length, m_dimOfTextures);
	}
	public PdVector[] getVertexTextures() {
		return m_vertexTexture;
	}
	/** Set the texture coordinates of the vertices, null removes them. */
	public void setVertexTextures(PdVector[] texture) {
		if (texture == null) {
			m_vertexTexture = null;
			return;
		}
		// Allocates at the capacity if needed; texture must not be longer than that capacity, and
		// entries beyond its length keep their values.
		assureVertexTextures();
		for (int i = 0; i < texture.length; i++)
			m_vertexTexture[i].copy(texture[i]);
	}
	public PdVector getVertexTexture(int i) {
		return m_vertexTexture == null ? null : m_vertexTexture[i];
	}
	public void setVertexTexture(int i, PdVector texture) {
		assureVertexTextures();
		m_vertexTexture[i].copy(texture);
	}
	/** Attach a vector field to this geometry. @return its index */
	public int addVectorField(PgVectorField field) {
		// Binds the field to this geometry; the returned index is its place in the list.
		field.setGeometry(this);
		m_vectorField.addElement(field);
		return m_vectorField.size()-1;
	}
	public int getNumVectorFields() {
		return m_vectorField.size();
	}
	public PgVectorField getVectorField(int i) {
		return m_vectorField.elementAt(i);
	}
	/** Number of elements for a vector field based on elements; a point set has none. */
	protected int getNumElementsForField() {
		return 0;
	}
	public void removeAllVectorFields() {
		m_vectorField.removeAllElements();
	}
	public boolean isShowingVertices() {
		return m_bShowVertices;
	}
	public void showVertices(boolean flag) {
		m_bShowVertices = flag;
	}
	public boolean isShowingVertexNormals() {
		return m_bShowVertexNormals;
	}
	public void showVertexNormals(boolean flag) {
		m_bShowVertexNormals = flag;
	}
	public boolean isShowingVertexColors() {
		return m_bShowVertexColors;
	}
	public void showVertexColors(boolean flag) {
		m_bShowVertexColors = flag;
	}
	public boolean isShowingVertexTexture() {
		return m_bShowVertexTexture;
	}
	public void showVertexTexture(boolean flag) {
		m_bShowVertexTexture = flag;
	}
	public boolean isShowingVectorFields() {
		return m_bShowVectorFields;
	}
	public void showVectorFields(boolean flag) {
		m_bShowVectorFields = flag;
	}
	public boolean isShowingBndBox() {
		return m_bShowBndBox;
	}
	public double getGlobalVertexSize() {
		return m_globalVertexSize;
	}
	public double getGlobalVertexNormalSize() {
		return m_globalVertexNormalSize;
	}
	public double getGlobalVertexNormalLength() {
		return m_globalVertexNormalLength;
	}
	public Color getGlobalVertexNormalColor() {
		return m_globalVertexNormalColor;
	}
	public Color getGlobalVectorColor() {
		return m_globalVectorColor;
	}
	public double getGlobalVectorSize() {
		return m_globalVectorSize;
	}
	/**
	 * Fill this geometry from its source form: name, tags, visibility, vertices with their
	 * normals, colours, textures and tags, show flags, and copies of the vector fields.
	 */
	public void setJvx(PgJvxSrc src) {
		// init clears everything first, so nothing from the previous state survives.
		init();
		setName(src.getName());
		// Geometry tags are tried from 0 to 63, vertex tags below from 0 to 31.
		for (int t = 0; t < 64; t++)
			if (src.hasTag(t))
				setTag(t);
		m_bVisible = src.isVisible();
		if (src.getVertices() != null) {
			// The count is set before setVertices so the copy covers all source vertices; with
			// instance sharing, the source array itself is taken.
			setNumVertices(src.getVertices().length);
			setVertices(src.getVertices());
			for (int i = 0; i < m_numVertices; i++)
				for (int t = 0; t < 32; t++)
					if (src.hasTagVertex(i, t))
						setTagVertex(i, t);
		}
		// Normals and textures are deep copies at the length of the source arrays.
		m_vertexNormal = copyOf(src.getVertexNormals());
		m_vertexTexture = copyOf(src.getVertexTextures());
		// Colours go through setVertexColors, which pads them to the capacity and keeps null as
		// null.
		setVertexColors(src.getVertexColors());
		// A null global colour keeps the current one.
		if (src.getGlobalVertexColor() != null)
			m_globalVertexColor = src.getGlobalVertexColor();
		m_bShowVertices = src.isShowing(PgJvxSrc.SHOW_VERTICES);
		m_bShowVertexNormals = src.isShowing(PgJvxSrc.SHOW_VERTEX_NORMALS);
		m_bShowVertexColors = src.isShowing(PgJvxSrc.SHOW_VERTEX_COLORS);
		m_bShowVertexTexture = src.isShowing(PgJvxSrc.SHOW_VERTEX_TEXTURE);
		m_bShowVectorFields = src.isShowing(PgJvxSrc.SHOW_VECTOR_FIELDS);
		m_bShowBndBox = src.isShowing(PgJvxSrc.SHOW_BNDBOX);
		// Fields are cloned and attached, so this geometry shares none with the source.
		for (int i = 0; i < src.getNumVectorFields(); i++)
			addVectorField((PgVectorField)src.getVectorField(i).clone());
	}
	/** Deep copy with copies of vertex data and vector fields. */
	public Object clone() {
		// super.clone copies fields by reference, so each array is replaced here with a copy.
		PgPointSet ps = (PgPointSet)super.clone();
		ps.m_vertex = copyOf(m_vertex);
		ps.m_vertexNormal = copyOf(m_vertexNormal);
		ps.m_vertexTexture = copyOf(m_vertexTexture);
		if (m_vertexColor != null)
			ps.m_vertexColor = m_vertexColor.clone();
		ps.m_vertexTag = m_vertexTag.clone();
		// A fresh list, so the clone does not share the list; addVectorField binds each cloned
		// field to the clone.
		ps.m_vectorField = new Vector<PgVectorField>();
		for (int i = 0; i < m_vectorField.size(); i++)
			ps.addVectorField((PgVectorField)m_vectorField.elementAt(i).clone());
		return ps;
	}
	/** Copy vertices and vertex data of another point set. */
	public void copy(PsObject object) {
		super.copy(object);
		PgPointSet ps = (PgPointSet)object;
		// Dimension and count come from the source, and the vertex arrays are deep copies at the
		// source's capacity.
		m_dim = ps.m_dim;
		m_numVertices = ps.m_numVertices;
		m_vertex = copyOf(ps.m_vertex);
		m_vertexNormal = copyOf(ps.m_vertexNormal);
		m_vertexTexture = copyOf(ps.m_vertexTexture);
		m_dimOfTextures = ps.m_dimOfTextures;
		m_vertexColor = ps.m_vertexColor == null ? null : ps.m_vertexColor.clone();
		m_vertexTag = ps.m_vertexTag.clone();
		m_bShowVertices = ps.m_bShowVertices;
		m_bShowVertexNormals = ps.m_bShowVertexNormals;
		m_bShowVertexColors = ps.m_bShowVertexColors;
		m_bShowVertexTexture = ps.m_bShowVertexTexture;
		m_bShowVectorFields = ps.m_bShowVectorFields;
		m_globalVertexColor = ps.m_globalVertexColor;
		m_vectorField = new Vector<PgVectorField>();
		// The copies keep their sizes, since the elements of a subclass are copied after this.
		for (int i = 0; i < ps.m_vectorField.size(); i++) {
			PgVectorField vf = (PgVectorField)ps.m_vectorField.elementAt(i).clone();
			vf.m_geometry = this;
			m_vectorField.addElement(vf);
		}
	}
	/** Deep copy of an array of vectors, or null. */
	protected static PdVector[] copyOf(PdVector[] arr) {
		if (arr == null)
			return null;
		PdVector[] res = new PdVector[arr.length];
		for (int i = 0; i < arr.length; i++)
			res[i] = PdVector.copyNew(arr[i]);
		return res;
	}
	/**
	 * Create the menu of this geometry for a viewer: an instance of the class named by
	 * getMenuClassName(), initialized with this geometry.
	 * @param viewer viewer of the geometry, or null
	 * @return the menu, or null if that class cannot be created
	 */
	public PgPointSet_Menu newMenu(PvViewerIf viewer) {
		try {
			// The class is loaded by name and built with its no-argument constructor, so a
			// subclass changes its menu by overriding getMenuClassName.
			PgPointSet_Menu menu = (PgPointSet_Menu)Class.forName(getMenuClassName()).getDeclaredConstructor().newInstance();
			// The viewer is set before init, so it is already present when init runs.
			menu.m_viewer = viewer;
			menu.init(this);
			return menu;
		} catch (ReflectiveOperationException e) {
			PsDebug.error("cannot create menu " + getMenuClassName() + ": " + e, this);
			return null;
		}
	}
	/** Name of the class of the menu of this geometry. */
	protected String getMenuClassName() {
		return "jv.geom.PgPointSet_Menu";
	}
	public String toString() {
		StringBuffer buf = new StringBuffer(super.toString());
		buf.append("\nnumVertices = " + m_numVertices);
		// Lists only the vertices in use, one per line with its index.
		for (int i = 0; i < m_numVertices; i++)
			buf.append("\n" + i + ": " + m_vertex[i]);
		return buf.toString();
	}
}
