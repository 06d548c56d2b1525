/*
 * Stores polygonal elements as vectors of vertex indices, with optional per element arrays for
 * neighbours, normals and colours that stay null until made or set. All arrays share one capacity
 * that may exceed m_numElements, and setNumElements grows them together so any valid element index
 * works for each array present. Edges are keyed by their sorted vertex pair, so makeNeighbour and
 * makeEdgeStars match an edge seen from either side, with local edge k opposite local vertex k.
 * Areas, normals and grid helpers read the inherited vertices, and triangulate rebuilds elements
 * and their per element data in place.
 */
package jv.geom;

import java.awt.Color;
import java.util.Hashtable;
import java.util.Vector;

import jv.object.PsObject;
import jv.project.PgJvxSrc;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Surface made of polygonal elements over the vertices of a point set. Element k of the
 * neighbours of an element is the element across the edge opposite to its local vertex k,
 * that is the edge from vertex k+1 to vertex k+2, or -1 at the boundary.
 */
public class PgElementSet extends PgPointSet {
	/** Number of vertices of new elements. */
	protected int			m_dimOfElements	= 3;
	/**
	 * Count of elements in use; the arrays may be longer.
	 */
	protected int			m_numElements;
	protected PiVector[]	m_element		= new PiVector[0];
	/** Neighbours of the elements, or null. */
	protected PiVector[]	m_neighbour;
	/** Element normals, or null. */
	protected PdVector[]	m_elementNormal;
	/** Element colours, or null. */
	protected Color[]		m_elementColor;
	protected Color			m_globalElementColor	= Color.lightGray;
	protected boolean		m_bShowElements		= true;
	protected boolean		m_bShowEdges		= true;
	protected boolean		m_bShowElementColors;
	protected boolean		m_bShowElementNormals;
	protected boolean		m_bShowElementColorFromVertices;
	protected boolean		m_bShowBoundaries	= true;
	protected boolean		m_bShowTransparency;
	/** Transparency of the elements from 0 opaque to 1 invisible. */
	protected double		m_transparency		= .5;
	/** Name of the texture image file, or null. */
	protected String		m_textureImageName;
	/** Colours of the edges in the order of makeEdgeStars(), or null. */
	protected Color[]		m_edgeColor;
	protected Color			m_globalEdgeColor	= Color.black;
	protected Color			m_globalBndColor	= Color.black;
	protected Color			m_globalElementNormalColor	= Color.blue;
	/** Sizes of edges, boundaries and element normals, in pixels of the display. */
	protected double		m_globalEdgeSize	= 1.;
	protected double		m_globalBndSize		= 2.;
	protected double		m_globalElementNormalSize	= 1.;
	/** Length of the shown element normals. */
	protected double		m_globalElementNormalLength	= 1.;
	/** Boundary polygons, or null before they are made. */
	protected PgBndPolygon[]	m_boundary;
	/** Flag if the back side of elements is shown in its own colour. */
	protected boolean		m_bShowElementBackColor;

	/** Constructor of an element set in space of given dimension. */
	public PgElementSet(int dim) {
		super(dim);
		if (getClass() == PgElementSet.class) init();
	}
	/** Remove all vertices and elements. */
	public void init() {
		// Only the elements and their optional arrays are reset; display flags, global colours and
		// sizes keep their values.
		super.init();
		m_numElements	= 0;
		m_element		= new PiVector[0];
		m_neighbour		= null;
		m_elementNormal	= null;
		m_edgeColor		= null;
		m_boundary		= null;
		m_elementColor	= null;
	}
	/** Set the number of vertices of new elements. */
	public void setDimOfElements(int dim) {
		m_dimOfElements = dim;
	}
	public int getNumElements() {
		return m_numElements;
	}
	protected int getNumElementsForField() {
		return m_numElements;
	}
	/** Set the number of elements, keeping the old ones; new ones get m_dimOfElements vertices. */
	public void setNumElements(int num) {
		// Arrays grow only when the capacity is too small, and each optional array present grows
		// with them. Shrinking keeps the capacity; growing again gives the reused slots fresh
		// vectors, so going from 5 to 3 to 4 elements loses the old element 3.
		if (num > m_element.length) {
			m_element = java.util.Arrays.copyOf(m_element, num);
			if (m_neighbour != null)
				m_neighbour = java.util.Arrays.copyOf(m_neighbour, num);
			if (m_elementNormal != null)
				m_elementNormal = PdVector.realloc(m_elementNormal, num, m_dim);
			if (m_elementColor != null)
				m_elementColor = java.util.Arrays.copyOf(m_elementColor, num);
		}
		for (int i = m_numElements; i < num; i++) {
			m_element[i] = new PiVector(m_dimOfElements);
			if (m_neighbour != null)
				m_neighbour[i] = null;
		}
		m_numElements = num;
		// Each vector field is told to match the new count.
		for (int i = 0; i < m_vectorField.size(); i++)
			m_vectorField.elementAt(i).updateSize();
	}
	/** Live element. */
	public PiVector getElement(int i) {
		return m_element[i];
	}
	/** Set element i to a copy of the given vertex indices, of any size. */
	public void setElement(int i, PiVector element) {
		m_element[i] = (PiVector)element.clone();
	}
	/** Live array of elements, possibly longer than the number of elements. */
	public PiVector[] getElements() {
		return m_element;
	}
	/** Take copies of the elements. */
	public void setElements(PiVector[] element) {
		setNumElements(element.length);
		for (int i = 0; i < element.length; i++)
			setElement(i, element[i]);
	}
	public boolean hasTagElement(int i, int tag) {
		return m_element[i].hasTag(tag);
	}
	/** Neighbours of the elements, null before makeNeighbour. */
	public PiVector[] getNeighbours() {
		return m_neighbour;
	}
	public PiVector getNeighbour(int i) {
		return m_neighbour == null ? null : m_neighbour[i];
	}
	/** Compute the neighbours of all elements from shared edges. */
	public void makeNeighbour() {
		// Sized to the capacity so the array lines up with m_element.
		m_neighbour = new PiVector[Math.max(m_element.length, m_numElements)];
		// Maps an edge to the first element and local edge index that met it and still wait for a
		// partner.
		Hashtable<Long,int[]> edges = new Hashtable<Long,int[]>();
		for (int e = 0; e < m_numElements; e++) {
			int[] v = m_element[e].m_data;
			m_neighbour[e] = new PiVector(v.length);
			m_neighbour[e].setConstant(-1);
			for (int k = 0; k < v.length; k++) {
				// Local edge k joins vertices k+1 and k+2, so in a triangle (a, b, c) edge 0 is b
				// to c, opposite a.
				int a = v[(k+1)%v.length], b = v[(k+2)%v.length];
				// Smaller index in the high 32 bits, larger in the low bits, so edges (7, 3) and
				// (3, 7) give the same key 3<<32 | 7.
				Long key = Long.valueOf(((long)Math.min(a, b) << 32) | Math.max(a, b));
				// The second element on an edge links both sides and takes the entry out; a third
				// element on the same edge starts a new entry and pairs with a fourth. Edges met
				// once keep -1 on their side.
				int[] other = edges.remove(key);
				if (other == null) {
					edges.put(key, new int[] {e, k});
				} else {
					m_neighbour[e].m_data[k] = other[0];
					m_neighbour[other[0]].m_data[other[1]] = e;
				}
			}
		}
	}
	/**
	 * Local index, inside the neighbour across edge k of element elem, of the neighbour's
	 * vertex opposite to the shared edge.
	 */
	public int getOppVertexLocInd(int elem, int k) {
		// Needs makeNeighbour first; -1 at the boundary.
		int nb = m_neighbour[elem].m_data[k];
		if (nb < 0)
			return -1;
		// The position of elem among the neighbour's neighbours is the neighbour's local edge on
		// the shared edge, and by the edge convention also its local vertex opposite that edge.
		return m_neighbour[nb].getIndexOf(elem);
	}
	/** Area of a polygonal element by a fan of triangles. */
	public double getAreaOfElement(int i) {
		int[] v = m_element[i].m_data;
		// In 3-space a polygon with more than three vertices sums the fan's cross products as
		// vectors before taking the length. For the unit square (0,0,0), (1,0,0), (1,1,0), (0,1,0)
		// both crosses are (0,0,1), the sum has length 2 and the area is 1.
		if (m_dim == 3 && v.length > 3) {
			PdVector normal = new PdVector(3);
			for (int k = 1; k+1 < v.length; k++)
				normal.add(PdVector.crossNew(PdVector.subNew(m_vertex[v[k]], m_vertex[v[0]]),
					PdVector.subNew(m_vertex[v[k+1]], m_vertex[v[0]])));
			return .5*normal.length();
		}
		double area = 0.;
		// Other cases add the areas of the fan triangles from vertex 0.
		for (int k = 1; k+1 < v.length; k++)
			area += PdVector.area(m_vertex[v[0]], m_vertex[v[k]], m_vertex[v[k+1]]);
		return area;
	}
	/** Total area of all elements. */
	public double getArea() {
		double area = 0.;
		for (int i = 0; i < m_numElements; i++)
			area += getAreaOfElement(i);
		return area;
	}
	public PdVector getElementNormal(int i) {
		return m_elementNormal == null ? null : m_elementNormal[i];
	}
	/** Compute unit normals of all elements in 3-space by the sum of their edge crosses. */
	public void makeElementNormals() {
		// Normals have three components and fill the whole capacity; the vertices must have at
		// least three coordinates.
		m_elementNormal = PdVector.realloc(m_elementNormal, Math.max(m_element.length, m_numElements), 3);
		for (int e = 0; e < m_numElements; e++) {
			int[] v = m_element[e].m_data;
			PdVector n = m_elementNormal[e];
			n.setConstant(0.);
			// Sums over the edges, a form that also gives a sensible normal for non-planar
			// polygons. For the triangle (0,0,0), (1,0,0), (0,1,0) only edge 1 to 2 adds to the
			// third component, (1-0)*(0+1) = 1, giving (0,0,1): counter-clockwise order points the
			// normal along +z.
			for (int k = 0; k < v.length; k++) {
				PdVector p = m_vertex[v[k]], q = m_vertex[v[(k+1)%v.length]];
				n.m_data[0] += (p.m_data[1]-q.m_data[1])*(p.m_data[2]+q.m_data[2]);
				n.m_data[1] += (p.m_data[2]-q.m_data[2])*(p.m_data[0]+q.m_data[0]);
				n.m_data[2] += (p.m_data[0]-q.m_data[0])*(p.m_data[1]+q.m_data[1]);
			}
			n.normalize();
		}
	}
	/** Compute vertex normals as normalized area-weighted sums of the adjacent element normals. */
	public void makeVertexNormals() {
		// Element normals are computed again on every call, so they always match the current
		// vertices.
		makeElementNormals();
		assureVertexNormals();
		for (int i = 0; i < m_numVertices; i++)
			m_vertexNormal[i].setConstant(0.);
		PdVector n = new PdVector(3);
		for (int e = 0; e < m_numElements; e++) {
			n.copy(m_elementNormal[e]);
			// Each element adds its unit normal scaled by its area, so larger elements weigh more
			// at a shared vertex.
			n.multScalar(getAreaOfElement(e));
			int[] v = m_element[e].m_data;
			for (int k = 0; k < v.length; k++)
				m_vertexNormal[v[k]].add(n);
		}
		for (int i = 0; i < m_numVertices; i++)
			m_vertexNormal[i].normalize();
	}
	public boolean hasElementColors() {
		return m_elementColor != null;
	}
	public void assureElementColors() {
		if (m_elementColor == null) {
			// Filled with the global colour at this call; later changes to the global colour do
			// not reach these entries.
			m_elementColor = new Color[Math.max(m_element.length, m_numElements)];
			java.util.Arrays.fill(m_elementColor, m_globalElementColor);
		}
	}
	public Color[] getElementColors() {
		return m_elementColor;
	}
	/** Set the element colours, null removes them. */
	public void setElementColors(Color[] colors) {
		// The copy is padded with null up to the element capacity, so every element slot has an
		// entry.
		m_elementColor = colors == null ? null : java.util.Arrays.copyOf(colors, Math.max(colors.length, m_element.length));
	}
	public Color getElementColor(int i) {
		// Without per element colours every element reports the global colour.
		return m_elementColor == null ? m_globalElementColor : m_elementColor[i];
	}
	public void setElementColor(int i, Color color) {
		assureElementColors();
		m_elementColor[i] = color;
	}
	public Color getGlobalElementColor() {
		return m_globalElementColor;
	}
	public void setGlobalElementColor(Color color) {
		m_globalElementColor = color;
	}
	public boolean isShowingElements() {
		return m_bShowElements;
	}
	public void showElements(boolean flag) {
		m_bShowElements = flag;
	}
	public boolean isShowingEdges() {
		return m_bShowEdges;
	}
	public void showEdges(boolean flag) {
		m_bShowEdges = flag;
	}
	public boolean isShowingElementColors() {
		return m_bShowElementColors;
	}
	public void showElementColors(boolean flag) {
		m_bShowElementColors = flag;
	}
	/** Show the back side of elements in its own colour. */
	public void showElementBackColor(boolean flag) {
		m_bShowElementBackColor = flag;
	}
	public boolean isShowingElementNormals() {
		return m_bShowElementNormals;
	}
	public void showElementNormals(boolean flag) {
		m_bShowElementNormals = flag;
	}
	/**
	 * Make the quadrilaterals of a grid of numU x numV vertices, vertex i*numV+j being grid point (i,j);
	 * quad (i,j) is (i,j), (i+1,j), (i+1,j+1), (i,j+1), counter-clockwise in the (i,j) plane.
	 */
	public void makeQuadrConn(int numU, int numV) {
		// A side with fewer than two vertices gives no elements. With numU 3 and numV 2 the two
		// quads are (0, 2, 3, 1) and (2, 4, 5, 3).
		setNumElements(Math.max(0, numU-1)*Math.max(0, numV-1));
		for (int i = 0, e = 0; i < numU-1; i++)
			for (int j = 0; j < numV-1; j++, e++)
				m_element[e] = new PiVector(i*numV+j, (i+1)*numV+j, (i+1)*numV+j+1, i*numV+j+1);
	}
	/**
	 * Make the boundary of a grid of numU x numV vertices as in makeQuadrConn: one closed polygon
	 * along the sides j=0, i=numU-1, j=numV-1 and i=0.
	 */
	public void makeQuadrBnd(int numU, int numV) {
		// Each side contributes its vertices except its last, so each corner appears once. With
		// numU 3 and numV 2 the polygon is 0, 2, 4, 5, 3, 1. Any earlier boundaries are replaced.
		int[] ind = new int[2*(numU-1)+2*(numV-1)];
		int k = 0;
		for (int i = 0; i < numU-1; i++)
			ind[k++] = i*numV;
		for (int j = 0; j < numV-1; j++)
			ind[k++] = (numU-1)*numV+j;
		for (int i = numU-1; i > 0; i--)
			ind[k++] = i*numV+numV-1;
		for (int j = numV-1; j > 0; j--)
			ind[k++] = j;
		m_boundary = new PgBndPolygon[] {new PgBndPolygon(this, new PiVector(ind))};
	}
	/**
	 * Give vertex i*numV+j of a grid the texture coordinates (i/(numU-1), j/(numV-1)).
	 * @param type only 0, texture from the grid indices
	 * @return false if the grid does not match the number of vertices
	 */
	public boolean makeVertexTextureFromUV(int numU, int numV, int type) {
		if (numU*numV != m_numVertices)
			return false;
		assureVertexTextures();
		for (int i = 0; i < numU; i++)
			for (int j = 0; j < numV; j++)
				m_vertexTexture[i*numV+j].set((double)i/Math.max(1, numU-1), (double)j/Math.max(1, numV-1));
		return true;
	}
	/** Take the vertices, as far as their dimension fits, and the elements of another element set. */
	public void copyElementSet(PgElementSet es) {
		setNumVertices(es.m_numVertices);
		for (int i = 0; i < m_numVertices; i++)
			setVertex(i, es.m_vertex[i]);
		copyConnectivity(es);
	}
	/** Take copies of the elements of another element set. */
	public void copyConnectivity(PgElementSet es) {
		// Set first, so the slots made by setNumElements have the other set's element size.
		m_dimOfElements = es.m_dimOfElements;
		setNumElements(es.m_numElements);
		for (int i = 0; i < m_numElements; i++)
			setElement(i, es.m_element[i]);
	}
	public boolean isShowingElementColorFromVertices() {
		return m_bShowElementColorFromVertices;
	}
	public boolean isShowingBoundaries() {
		return m_bShowBoundaries;
	}
	public boolean isShowingTransparency() {
		return m_bShowTransparency;
	}
	public double getTransparency() {
		return m_transparency;
	}
	public String getTextureImageName() {
		return m_textureImageName;
	}
	public boolean hasEdgeColors() {
		return m_edgeColor != null;
	}
	public Color[] getEdgeColors() {
		return m_edgeColor;
	}
	public Color getGlobalEdgeColor() {
		return m_globalEdgeColor;
	}
	public double getGlobalEdgeSize() {
		return m_globalEdgeSize;
	}
	public Color getGlobalBndColor() {
		return m_globalBndColor;
	}
	public double getGlobalBndSize() {
		return m_globalBndSize;
	}
	public Color getGlobalElementNormalColor() {
		return m_globalElementNormalColor;
	}
	public double getGlobalElementNormalSize() {
		return m_globalElementNormalSize;
	}
	public double getGlobalElementNormalLength() {
		return m_globalElementNormalLength;
	}
	/** Boundary polygons, null before they are made. */
	public PgBndPolygon[] getBoundaries() {
		return m_boundary;
	}
	public void setBoundaries(PgBndPolygon[] boundary) {
		m_boundary = boundary;
	}
	/**
	 * Center of the vertices of element i.
	 * @param center vector to fill, or null to allocate one
	 */
	public PdVector getCenterOfElement(PdVector center, int i) {
		return getCenterOfElement(center, m_vertex, m_element[i].m_data);
	}
	/**
	 * Stars of all edges in the order in which the edges first occur in the elements.
	 * Local edge k of an element runs from its vertex k+1 to k+2.
	 */
	public PgEdgeStar[] makeEdgeStars() {
		Vector<PgEdgeStar> stars = new Vector<PgEdgeStar>();
		Hashtable<Long,PgEdgeStar> edges = new Hashtable<Long,PgEdgeStar>();
		for (int e = 0; e < m_numElements; e++) {
			int[] v = m_element[e].m_data;
			for (int k = 0; k < v.length; k++) {
				// Uses the same edge numbering and key as makeNeighbour, so local edge index k in
				// a star matches neighbour index k of that element.
				int a = v[(k+1)%v.length], b = v[(k+2)%v.length];
				Long key = Long.valueOf(((long)Math.min(a, b) << 32) | Math.max(a, b));
				PgEdgeStar star = edges.get(key);
				if (star == null) {
					star = new PgEdgeStar();
					// The star keeps the edge orientation of the first element that meets it.
					star.setEntry(0, a);
					star.setEntry(1, b);
					edges.put(key, star);
					stars.addElement(star);
				}
				// An interior edge of a manifold surface ends with valence 2, a boundary edge with
				// 1.
				star.addElement(e, k);
			}
		}
		return stars.toArray(new PgEdgeStar[stars.size()]);
	}
	/**
	 * Split every element into a fan of triangles from its first vertex. The triangles keep
	 * the tags, colour and normal of their element, and the vectors of element based fields.
	 * Neighbours are made again if there were any.
	 */
	public static void triangulate(PgElementSet geom) {
		// Each element of n vertices gives n-2 triangles, so a quad and a pentagon give 2 + 3 = 5;
		// elements with fewer than three vertices disappear.
		int num = 0;
		for (int e = 0; e < geom.m_numElements; e++)
			num += Math.max(0, geom.m_element[e].getSize()-2);
		// parent maps each new triangle to its source element, for copying colours, normals and
		// field vectors.
		int[] parent = new int[num];
		PiVector[] elem = new PiVector[num];
		for (int e = 0, n = 0; e < geom.m_numElements; e++) {
			int[] v = geom.m_element[e].m_data;
			for (int k = 1; k+1 < v.length; k++, n++) {
				parent[n] = e;
				// The element is copied and only its index data replaced, so the triangle keeps
				// the element's tags.
				elem[n] = PiVector.copyNew(geom.m_element[e]);
				elem[n].m_data = new int[] {v[0], v[k], v[k+1]};
			}
		}
		if (geom.m_elementColor != null) {
			Color[] col = new Color[num];
			for (int n = 0; n < num; n++)
				col[n] = geom.m_elementColor[parent[n]];
			geom.m_elementColor = col;
		}
		if (geom.m_elementNormal != null)
			geom.m_elementNormal = pick(geom.m_elementNormal, parent);
		for (int i = 0; i < geom.m_vectorField.size(); i++) {
			PgVectorField vf = geom.m_vectorField.elementAt(i);
			if (vf.getBasedOn() == PgVectorField.ELEMENT_BASED) {
				vf.m_vector = pick(vf.m_vector, parent);
				vf.m_numVectors = num;
			}
		}
		// The new array has exactly num slots, so capacity equals the count after this.
		geom.m_element = elem;
		geom.m_numElements = num;
		geom.m_dimOfElements = 3;
		// Old neighbour indices refer to the old element numbering, so they are built again from
		// the new elements.
		if (geom.m_neighbour != null)
			geom.makeNeighbour();
	}
	/** Copies of the vectors at the given indices. */
	private static PdVector[] pick(PdVector[] vec, int[] ind) {
		PdVector[] res = new PdVector[ind.length];
		for (int n = 0; n < ind.length; n++)
			res[n] = PdVector.copyNew(vec[ind[n]]);
		return res;
	}
	/** Fill this element set from its source form, see PgPointSet.setJvx. */
	public void setJvx(PgJvxSrc src) {
		super.setJvx(src);
		// Elements are replaced only when the source has some, while normals, element colours and
		// edge colours are replaced even by null.
		if (src.getElements() != null)
			setElements(src.getElements());
		m_elementNormal = copyOf(src.getElementNormals());
		setElementColors(src.getElementColors());
		m_edgeColor = src.getEdgeColors() == null ? null : src.getEdgeColors().clone();
		// The global colour is kept when the source gives none.
		if (src.getGlobalElementColor() != null)
			m_globalElementColor = src.getGlobalElementColor();
		m_textureImageName = src.getTextureImageName();
		m_transparency = src.getTransparency();
		m_bShowElements = src.isShowing(PgJvxSrc.SHOW_ELEMENTS);
		m_bShowEdges = src.isShowing(PgJvxSrc.SHOW_EDGES);
		m_bShowElementNormals = src.isShowing(PgJvxSrc.SHOW_ELEMENT_NORMALS);
		m_bShowElementColors = src.isShowing(PgJvxSrc.SHOW_ELEMENT_COLORS);
		m_bShowElementColorFromVertices = src.isShowing(PgJvxSrc.SHOW_ELEMENT_FROM_VERTEX_COLORS);
		m_bShowBoundaries = src.isShowing(PgJvxSrc.SHOW_BOUNDARIES);
		m_bShowTransparency = src.isShowing(PgJvxSrc.SHOW_TRANSPARENCY);
	}
	/** Deep copy with copies of the elements and their data. */
	public Object clone() {
		PgElementSet es = (PgElementSet)super.clone();
		// Element vectors, neighbours and normals are copied deeply, so editing the clone's
		// elements leaves this set's unchanged.
		es.m_element = copyOf(m_element);
		es.m_neighbour = copyOf(m_neighbour);
		es.m_elementNormal = copyOf(m_elementNormal);
		if (m_elementColor != null)
			es.m_elementColor = m_elementColor.clone();
		return es;
	}
	/** Copy vertices, elements and element data of another element set. */
	public void copy(PsObject object) {
		super.copy(object);
		PgElementSet es = (PgElementSet)object;
		m_dimOfElements = es.m_dimOfElements;
		m_numElements = es.m_numElements;
		// Deep copies, so the two sets share no element or neighbour vectors.
		m_element = copyOf(es.m_element);
		m_neighbour = copyOf(es.m_neighbour);
		m_elementNormal = copyOf(es.m_elementNormal);
		m_elementColor = es.m_elementColor == null ? null : es.m_elementColor.clone();
		m_globalElementColor = es.m_globalElementColor;
		m_bShowElements = es.m_bShowElements;
		m_bShowEdges = es.m_bShowEdges;
		m_bShowElementColors = es.m_bShowElementColors;
		m_bShowElementNormals = es.m_bShowElementNormals;
	}
	/** Deep copy of an array of integer vectors, or null. */
	protected static PiVector[] copyOf(PiVector[] arr) {
		// Copies the whole array, including slots past the element count.
		if (arr == null)
			return null;
		PiVector[] res = new PiVector[arr.length];
		for (int i = 0; i < arr.length; i++)
			res[i] = PiVector.copyNew(arr[i]);
		return res;
	}
	public String toString() {
		StringBuffer buf = new StringBuffer(super.toString());
		buf.append("\nnumElements = " + m_numElements);
		// Only the elements in use are listed, not the spare capacity.
		for (int i = 0; i < m_numElements; i++)
			buf.append("\n" + i + ": " + m_element[i]);
		return buf.toString();
	}
}
