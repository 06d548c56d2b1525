package jv.geom;

import java.awt.Color;
import java.util.Hashtable;

import jv.object.PsObject;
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

	/** Constructor of an element set in space of given dimension. */
	public PgElementSet(int dim) {
		super(dim);
		if (getClass() == PgElementSet.class) init();
	}
	/** Remove all vertices and elements. */
	public void init() {
		super.init();
		m_numElements	= 0;
		m_element		= new PiVector[0];
		m_neighbour		= null;
		m_elementNormal	= null;
		m_elementColor	= null;
	}
	public int getDimOfElements() {
		return m_dimOfElements;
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
	/** Set the number of elements, keeping the old ones; new ones get getDimOfElements() vertices. */
	public void setNumElements(int num) {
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
	public void setTagElement(int i, int tag) {
		m_element[i].setTag(tag);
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
		m_neighbour = new PiVector[Math.max(m_element.length, m_numElements)];
		Hashtable<Long,int[]> edges = new Hashtable<Long,int[]>();
		for (int e = 0; e < m_numElements; e++) {
			int[] v = m_element[e].m_data;
			m_neighbour[e] = new PiVector(v.length);
			m_neighbour[e].setConstant(-1);
			for (int k = 0; k < v.length; k++) {
				int a = v[(k+1)%v.length], b = v[(k+2)%v.length];
				Long key = Long.valueOf(((long)Math.min(a, b) << 32) | Math.max(a, b));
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
		int nb = m_neighbour[elem].m_data[k];
		if (nb < 0)
			return -1;
		return m_neighbour[nb].getIndexOf(elem);
	}
	/** Area of a polygonal element by a fan of triangles. */
	public double getAreaOfElement(int i) {
		int[] v = m_element[i].m_data;
		if (m_dim == 3 && v.length > 3) {
			PdVector normal = new PdVector(3);
			for (int k = 1; k+1 < v.length; k++)
				normal.add(PdVector.crossNew(PdVector.subNew(m_vertex[v[k]], m_vertex[v[0]]),
					PdVector.subNew(m_vertex[v[k+1]], m_vertex[v[0]])));
			return .5*normal.length();
		}
		double area = 0.;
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
	public boolean hasElementNormals() {
		return m_elementNormal != null;
	}
	public PdVector[] getElementNormals() {
		return m_elementNormal;
	}
	public PdVector getElementNormal(int i) {
		return m_elementNormal == null ? null : m_elementNormal[i];
	}
	/** Compute unit normals of all elements in 3-space by the sum of their edge crosses. */
	public void makeElementNormals() {
		m_elementNormal = PdVector.realloc(m_elementNormal, Math.max(m_element.length, m_numElements), 3);
		for (int e = 0; e < m_numElements; e++) {
			int[] v = m_element[e].m_data;
			PdVector n = m_elementNormal[e];
			n.setConstant(0.);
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
		makeElementNormals();
		assureVertexNormals();
		for (int i = 0; i < m_numVertices; i++)
			m_vertexNormal[i].setConstant(0.);
		PdVector n = new PdVector(3);
		for (int e = 0; e < m_numElements; e++) {
			n.copy(m_elementNormal[e]);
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
			m_elementColor = new Color[Math.max(m_element.length, m_numElements)];
			java.util.Arrays.fill(m_elementColor, m_globalElementColor);
		}
	}
	public Color[] getElementColors() {
		return m_elementColor;
	}
	/** Set the element colours, null removes them. */
	public void setElementColors(Color[] colors) {
		m_elementColor = colors == null ? null : java.util.Arrays.copyOf(colors, Math.max(colors.length, m_element.length));
	}
	public Color getElementColor(int i) {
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
	public boolean isShowingElementNormals() {
		return m_bShowElementNormals;
	}
	public void showElementNormals(boolean flag) {
		m_bShowElementNormals = flag;
	}
	/** Deep copy with copies of the elements and their data. */
	public Object clone() {
		PgElementSet es = (PgElementSet)super.clone();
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
		for (int i = 0; i < m_numElements; i++)
			buf.append("\n" + i + ": " + m_element[i]);
		return buf.toString();
	}
}
