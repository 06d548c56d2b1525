package jvx.volume;

import java.awt.Color;
import java.util.Vector;

import jv.function.PuFunction;
import jv.geom.PgBndElementSet;
import jv.geom.PgEdgeStar;
import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgPolygonSet;
import jv.geom.PgTetraSet;
import jv.geom.PgVectorField;
import jv.number.PuDouble;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.vecmath.PdBary;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuMath;
import jv.vecmath.PuReflect;

import jvx.geom.PgUtil;
import jvx.numeric.PnRootFinder;
import jvx.project.PjWorkshop;

/**
 * Workshop for level sets, intersections and refinement of tetrahedral volumes.
 */
public class PwTetraSet extends PjWorkshop {

	/** Level value of the iso surface. */
	protected PuDouble m_level;

	/** Reference to the tetra set, which provides the input mesh to be splitted. */
	protected PgTetraSet m_tetraSet;

	/** Reference to the triangle set, which provides the result output surface. */
	protected PgElementSet m_surface;

	/**
	 * Reference to a PuFunction, input for the application.
	 */
	protected PuFunction m_function;

	/** Input type: selected function. @see jv.function.PuFunction */
	public static final int INPUT_FUNCTION = 0;

	/** Input type: scalar data directly from the mesh */
	public static final int INPUT_SCALAR_DATA = 1;

	/** Controls the input type of the level set operations. */
	public int m_inputType = INPUT_FUNCTION;

	/** Reference to a PdVector, input for the application, contains scalar data */
	protected PdVector m_scalarData;

	/** Adaptive tetra Rivara refiner. */
	PwTetraRivara m_tetraRivara;

	/**
	 * Local edge indices for a quad intersection (four cut edges): the two uncut
	 * edges, followed by the cut edges used as quad corners.
	 */
	private static final int[][] quadIntersection = { { 0, 3, 1, 2, 4, 5 }, { 1, 4, 0, 2, 3, 5 },
			{ 2, 5, 0, 4, 3, 1 } };

	/**
	 * Local edge indices for a triangle intersection (three cut edges): the three
	 * uncut edges, followed by the three cut edges used as triangle corners.
	 */
	private static final int[][] triangleIntersection = { { 0, 4, 5, 1, 2, 3 }, { 1, 3, 5, 0, 4, 2 },
			{ 2, 3, 4, 0, 1, 5 }, { 0, 1, 2, 3, 4, 5 } };

	/**
	 * Triangle intersection with two cut edges and one vertex on the level: the two
	 * cut edges, the local vertex on the level and the local vertex which decides
	 * the orientation.
	 */
	private static final int[][] triangleIntersectionOneZero = { { 0, 4, 0, 1 }, { 4, 5, 0, 3 }, { 5, 0, 0, 2 }, 
		 { 1, 5, 1, 2 }, { 5, 3, 1, 3 }, { 3, 1, 1, 0 },
		 { 2, 3, 2, 0 }, { 3, 4, 2, 3 }, { 4, 2, 2, 1 },
		 { 0, 1, 3, 2 }, { 1, 2, 3, 0 }, { 2, 0, 3, 1 }};
	
	/**
	 * Triangle intersection with one cut edge, indexed by the local edge: the two
	 * local vertices on the level and the local vertex which decides the
	 * orientation.
	 */
	private static final int[][] triangleIntersectionTwoZeros = { { 3, 0, 1 }, { 1, 3, 0 }, { 3, 2, 0 }, { 2, 1, 0 }, { 0, 2, 1 },
			{ 1, 0, 2 } };
	
	/**
	 * Division of a tetra with four cut edges into three tetras: local vertices of
	 * the two sides, followed by the four cut edges.
	 */
	private static final int[][] tetIntersectionFourZeros = { 
			{ 0, 3, 1, 2, 4, 1, 5, 2 },
			{ 0, 2, 3, 1, 5, 2, 0, 3 },
			{ 0, 1, 2, 3, 0, 3, 4, 1 },
	};

	/**
	 * Division of a tetra with three cut edges, one row per local vertex: the three
	 * edges at this vertex, followed by the three other local vertices.
	 */
	private static final int[][] tetIntersectionThreeZeros = { { 2, 1, 3, 1, 2, 3 }, { 0, 2, 4, 2, 0, 3 },
			{ 1, 0, 5, 0, 1, 3 }, { 4, 3, 5, 1, 0, 2 } };

	/**
	 * Division of a tetra with two cut edges: the two cut edges, followed by local
	 * vertices used to build the resulting tetras.
	 */
	private static final int[][] tetIntersectionTwoZeros = { { 1, 0, 3, 2, 0, 1 }, { 0, 2, 3, 1, 2, 0 },
			{ 4, 0, 0, 1, 3, 2 }, { 0, 5, 0, 2, 1, 3 }, 
			{ 2, 1, 3, 0, 1, 2 }, { 1, 3, 1, 0, 2, 3 }, { 5, 1, 1, 2, 3, 0 }, { 3, 2, 2, 0, 3, 1 },
			{ 2, 4, 2, 1, 0, 3 }, { 4, 3, 2, 3, 1, 0 }, { 3, 5, 1, 3, 0, 2 }, { 5, 4, 0, 3, 2, 1 }

	};

	/**
	 * Tetra intersection with one cut edge, indexed by the local edge: local
	 * vertices used to build the resulting tetra.
	 */
	private static final int[][] tetIntersectionOneZero = { { 1, 2, 3, 0 }, 
			{ 0, 2, 1, 3 }, { 0, 1, 3, 2 }, { 0, 3, 2, 1 }, { 1, 3, 0, 2 }, { 2, 3, 1, 0 } };

	public PwTetraSet() {
		super("TetraSet Refinement");
		m_level = new PuDouble("Level", this);
		m_function = new PuFunction(3, 1);
		// init() runs only for this exact class. A subclass has to call init() itself, or m_level
		// keeps no bounds and default value.
		if (getClass() == PwTetraSet.class)
			init();
	}

	public void init() {
		m_level.setDefBounds(-10.0, 10.0, 0.1, 1.0);
		m_level.setDefValue(0.0);
		m_level.init();
	}

	public boolean update(Object event) {
		// Requires setGeometry to have run before the level changes, since m_surface is created
		// there.
		if (event == m_level) {
			computeLevelSurface();
			m_surface.update(m_surface);
			return true;
		}
		return super.update(event);
	}

	public PgElementSet getSurface() {
		return m_surface;
	}

	public void setGeometry(PgGeometry geom) {
		super.setGeometry(geom);
		// The geometry must be a PgTetraSet, or this cast throws.
		m_tetraSet = (PgTetraSet) geom;
		// A new surface is created on every call, so a surface returned earlier by getSurface is
		// no longer updated.
		m_surface = new PgElementSet(m_tetraSet.getDimOfVertices());
		m_surface.setName("Level Surface");
		m_surface.showElementBackColor(true);
		m_tetraRivara = new PwTetraRivara();
		m_tetraRivara.setGeometry(m_tetraSet);
	}

	/** Sets the input type. */
	public void setInputType(int type) {
		m_inputType = type;
	}

	/** Returns the input type. */
	public int getInputType() {
		return m_inputType;
	}

	/** Sets the input data. */
	public void setScalarData(PdVector data) {
		m_scalarData = data;
	}

	/** Returns the input data. */
	public PdVector getScalarData() {
		return m_scalarData;
	}

	/** Sets the level value. */
	public void setLevelValue(double value) {
		m_level.setValue(value);
	}

	/** Returns the level value. */
	public double getLevelValue() {
		return m_level.getValue();
	}

	/**
	 * Computes the part of the tetra set above the level and adds it to the display.
	 */
	public void getPositiveTetraSet() {
		if (m_display != null) {
			if (m_inputType == INPUT_FUNCTION)
				m_display.addGeometry(intersectTetraSet(m_tetraSet, null, m_function, m_level.getValue(), true));
			else
				m_display.addGeometry(intersectTetraSet(m_tetraSet, null, m_scalarData, m_level.getValue(), true));
		} else {
			PsDebug.warning("Missing display");
		}
	}

	/**
	 * Computes the part of the tetra set below the level and adds it to the display.
	 */
	public void getNegativeTetraSet() {
		if (m_display != null) {
			if (m_inputType == INPUT_FUNCTION)
				m_display.addGeometry(intersectTetraSet(m_tetraSet, null, m_function, m_level.getValue(), false));
			else
				m_display.addGeometry(intersectTetraSet(m_tetraSet, null, m_scalarData, m_level.getValue(), false));
		} else {
			PsDebug.warning("Missing display");
		}
	}

	/**
	 * Computes the level surface into the surface of this workshop.
	 */
	public PgElementSet computeLevelSurface() {
		if (m_inputType == INPUT_FUNCTION)
			return getLevelSurface(m_tetraSet, m_surface, m_function, m_level.getValue());
		else
			return getLevelSurface(m_tetraSet, m_surface, m_scalarData, m_level.getValue());
	}

	/** Global refinement (1:8). */
	public void globalRefine() {
		PwTetraRivara.refineGlobalIntoEight(m_tetraSet);
		m_tetraSet.update(m_tetraSet);
	}

	/** Rivara adaptive refinement. */
	public void rivaraRefine() {
		Vector iTetras = null;
		if (m_inputType == INPUT_FUNCTION)
			iTetras = grepValue(m_tetraSet, m_function, m_level.getValue());
		else
			iTetras = grepValue(m_tetraSet, m_scalarData, m_level.getValue());
		// Only the tetras crossing the level are refined.
		m_tetraRivara.refine(iTetras);
		m_tetraSet.update(m_tetraSet);
	}

	/**
	 * Assigns the function values (or the scalar data, if input type is
	 * INPUT_SCALAR_DATA) to the vertex colors, scaled between their minimum and
	 * maximum.
	 */
	public void colorVertices() {
		int nVert = m_tetraSet.getNumVertices();
		float[] data = new float[nVert];
		// In scalar mode m_scalarData needs at least one entry per vertex.
		for (int i = 0; i < nVert; i++)
			if (m_inputType == INPUT_FUNCTION)
				data[i] = (float) m_function.eval(0, m_tetraSet.getVertex(i).getEntries());
			else
				data[i] = (float) m_scalarData.m_data[i];
		colorVertices(m_tetraSet, data);
		m_tetraSet.update(m_tetraSet);
	}

	/**
	 * Get all tetra elements containing the zero level set, i.e. at least one vertex
	 * which is smaller and one which is greater than the iso value.
	 */
	public static Vector grepValue(PgTetraSet geom, PuFunction f, double isoValue) {
		int i, k;
		// This one-element buffer and point are reused for every evaluation.
		double values[] = new double[1]; // For evaluation.
		int nTetras = geom.getNumTetras();
		Vector iTetras = new Vector();
		PdVector point = new PdVector(geom.getDimOfVertices());
		for (k = 0; k < nTetras; k++) {
			PiVector tetra = geom.getTetra(k);
			point.copyArray(geom.getVertex(tetra.getEntry(0)));
			f.eval(values, point.m_data);
			// Comparing every vertex with vertex 0 is enough: any sign change within the tetra
			// shows up against the first vertex. Tetra indices are added as Integer in increasing
			// order.
			int sign0 = PuMath.sign(values[0] - isoValue);
			for (i = 1; i < 4; i++) {
				point.copyArray(geom.getVertex(tetra.getEntry(i)));
				f.eval(values, point.m_data);
				if (PuMath.sign(values[0] - isoValue) != sign0) {
					// there is a zero level set within the tetra
					iTetras.addElement(new Integer(k));
					break;
				}
			}
		}
		return iTetras;
	}

	/** Gets all tetra elements containing the zero level set. */
	public static Vector grepValue(PgTetraSet geom, PdVector vec, double isoValue) {
		int i, k;
		int nTetras = geom.getNumTetras();
		Vector iTetras = new Vector();
		for (k = 0; k < nTetras; k++) {
			PiVector tetra = geom.getTetra(k);
			// Same test as the function variant. vec must hold one value per mesh vertex.
			int sign0 = PuMath.sign(vec.m_data[tetra.getEntry(0)] - isoValue);
			for (i = 1; i < 4; i++) {
				if (PuMath.sign(vec.m_data[tetra.getEntry(i)] - isoValue) != sign0) {
					// there is a zero level set within the tetra
					iTetras.addElement(new Integer(k));
					break;
				}
			}
		}
		return iTetras;
	}

	/** Computes a level surface and returns the result in a PgElementSet. */
	public static PgElementSet getLevelSurface(PgTetraSet geom, PgElementSet levelSurf, PuFunction f, double isoValue) {
		if (levelSurf == null)
			levelSurf = new PgElementSet(geom.getDimOfVertices());
		Vector vertVec = new Vector();
		int nTetras = geom.getNumTetras();
		int nVert = geom.getNumVertices();
		PdVector curVert;
		double[] values = new double[nVert];
		for (int i = 0; i < nVert; i++)
			values[i] = f.eval(0, geom.getVertex(i).m_data) - isoValue;
		PiVector[] tetraInd = new PiVector[nTetras];
		// Six global edge slots per tetra, filled by computeLevelVertices.
		PiVector.realloc(tetraInd, nTetras, 6);
		PiVector edgeInd = new PiVector();
		PiVector vertIndices = new PiVector(nVert);
		// sign 0 keeps only mesh vertices exactly on the level; all others map to -1.
		computeLevelVertices(geom, values, f, isoValue, vertVec, tetraInd, edgeInd, vertIndices, 0);
		int nGen = vertVec.size();
		levelSurf.setNumVertices(nGen);
		for (int i = 0; i < nGen; i++) {
			curVert = (PdVector) vertVec.elementAt(i);
			levelSurf.setVertex(i, curVert);
		}
		Vector elemVec = new Vector();
		getSurfaceConnectivity(geom, vertIndices, edgeInd, tetraInd, values, elemVec);
		int nNewTris = elemVec.size();
		levelSurf.setNumElements(nNewTris);
		for (int i = 0; i < nNewTris; i++) {
			PiVector curTri = (PiVector) elemVec.elementAt(i);
			levelSurf.setElement(i, curTri);
		}
		levelSurf.makeVertexNormals();
		levelSurf.makeElementNormals();
		levelSurf.makeNeighbour();
		return levelSurf;
	}

	/** Computes a level surface and returns the result in a PgElementSet. */
	public static PgElementSet getLevelSurface(PgTetraSet geom, PgElementSet levelSurf, PdVector vec,
			double isoValue) {
		if (levelSurf == null)
			levelSurf = new PgElementSet(geom.getDimOfVertices());
		Vector vertVec = new Vector();
		int nTetras = geom.getNumTetras();
		int nVert = geom.getNumVertices();
		PdVector curVert;
		double[] values = new double[nVert];
		for (int i = 0; i < nVert; i++)
			values[i] = vec.m_data[i] - isoValue;
		PiVector[] tetraInd = new PiVector[nTetras];
		PiVector.realloc(tetraInd, nTetras, 6);
		PiVector edgeInd = new PiVector();
		PiVector vertIndices = new PiVector(nVert);
		computeLevelVertices(geom, values, vec, isoValue, vertVec, tetraInd, edgeInd, vertIndices, 0);
		int nGen = vertVec.size();
		levelSurf.setNumVertices(nGen);
		for (int i = 0; i < nGen; i++) {
			curVert = (PdVector) vertVec.elementAt(i);
			levelSurf.setVertex(i, curVert);
		}
		Vector elemVec = new Vector();
		getSurfaceConnectivity(geom, vertIndices, edgeInd, tetraInd, values, elemVec);
		int nNewTris = elemVec.size();
		levelSurf.setNumElements(nNewTris);
		for (int i = 0; i < nNewTris; i++) {
			PiVector curTri = (PiVector) elemVec.elementAt(i);
			levelSurf.setElement(i, curTri);
		}
		levelSurf.makeVertexNormals();
		levelSurf.makeElementNormals();
		levelSurf.makeNeighbour();
		return levelSurf;
	}

	/**
	 * Intersects a tetra set with the level set of a function. The result contains
	 * the part of the input mesh above the level (inside) or below it. If no result
	 * set is given, a new one is created.
	 */
	public static PgTetraSet intersectTetraSet(PgTetraSet geom, PgTetraSet result, PuFunction f, double isoValue,
			boolean inside) {
		// The name suffix is set only for a new result; a given result keeps its name and has its
		// vertices and tetras replaced.
		if (result == null) {
			result = new PgTetraSet(geom.getDimOfVertices());
			if (inside)
				result.setName(geom.getName() + " +");
			else
				result.setName(geom.getName() + " -");
		}
		Vector vertVec = new Vector();
		int nTetras = geom.getNumTetras();
		int nVert = geom.getNumVertices();
		PdVector curVert;
		double[] values = new double[nVert];
		for (int i = 0; i < nVert; i++)
			values[i] = f.eval(0, geom.getVertex(i).m_data) - isoValue;
		PiVector[] tetraInd = new PiVector[nTetras];
		PiVector.realloc(tetraInd, nTetras, 6);
		PiVector edgeInd = new PiVector();
		PiVector vertIndices = new PiVector(nVert);
		// sign +1 keeps the part above the level, and -1 the part below it.
		double sign = 1;
		if (!inside)
			sign = -1;
		computeLevelVertices(geom, values, f, isoValue, vertVec, tetraInd, edgeInd, vertIndices, sign);
		int nGen = vertVec.size();
		result.setNumVertices(nGen);
		for (int i = 0; i < nGen; i++) {
			curVert = (PdVector) vertVec.elementAt(i);
			result.setVertex(i, curVert);
		}
		Vector tetVec = new Vector();
		getIntersectedTetraConnectivity(geom, vertIndices, edgeInd, tetraInd, values, tetVec, sign);
		int nNewTets = tetVec.size();
		result.setNumTetras(nNewTets);
		for (int i = 0; i < nNewTets; i++) {
			PiVector curTetra = (PiVector) tetVec.elementAt(i);
			result.setTetra(i, curTetra);
		}
		result.makeNeighbour();
		return result;
	}

	/** Intersects a tetra set with the level set of scalar vertex data. */
	public static PgTetraSet intersectTetraSet(PgTetraSet geom, PgTetraSet result, PdVector vec, double isoValue,
			boolean inside) {
		if (result == null) {
			result = new PgTetraSet(geom.getDimOfVertices());
			if (inside)
				result.setName(geom.getName() + " +");
			else
				result.setName(geom.getName() + " -");
		}
		Vector vertVec = new Vector();
		int nTetras = geom.getNumTetras();
		int nVert = geom.getNumVertices();
		PdVector curVert;
		double[] values = new double[nVert];
		for (int i = 0; i < nVert; i++)
			values[i] = vec.m_data[i] - isoValue;
		PiVector[] tetraInd = new PiVector[nTetras];
		PiVector.realloc(tetraInd, nTetras, 6);
		PiVector edgeInd = new PiVector();
		PiVector vertIndices = new PiVector(nVert);
		double sign = 1;
		if (!inside)
			sign = -1;
		computeLevelVertices(geom, values, vec, isoValue, vertVec, tetraInd, edgeInd, vertIndices, sign);
		int nGen = vertVec.size();
		result.setNumVertices(nGen);
		for (int i = 0; i < nGen; i++) {
			curVert = (PdVector) vertVec.elementAt(i);
			result.setVertex(i, curVert);
		}
		Vector tetVec = new Vector();
		getIntersectedTetraConnectivity(geom, vertIndices, edgeInd, tetraInd, values, tetVec, sign);
		int nNewTets = tetVec.size();
		result.setNumTetras(nNewTets);
		for (int i = 0; i < nNewTets; i++) {
			PiVector curTetra = (PiVector) tetVec.elementAt(i);
			result.setTetra(i, curTetra);
		}
		result.makeNeighbour();
		return result;
	}

	/**
	 * Computes the vertices of the level set: the mesh vertices on the level or on
	 * the side given by sign, and the intersection points on all cut edges. The
	 * intersection points are found by the root finder on the function. Also fills
	 * the global edge indices of each tetra.
	 */
	protected static void computeLevelVertices(PgTetraSet geom, double[] values, PuFunction f, double isoValue,
			Vector newVerts, PiVector[] tetraInd, PiVector edgeInd, PiVector vertIndices, double sign) {
		int nVert = geom.getNumVertices(); 
		PgEdgeStar[] allEdge = geom.makeEdgeStars(); 
		int nEdges = allEdge.length; 
		edgeInd.setSize(nEdges);
		edgeInd.setConstant(-1);
		int i;
		for (i = 0; i < nVert; i++) {
			// A vertex is kept when it lies exactly on the level or strictly on the side given by
			// sign. With sign 0, as for the level surface, only vertices exactly on the level are
			// kept. vertIndices maps each mesh vertex to its index in the new list, or to -1.
			if (values[i] == 0 || values[i] * sign > 0) {
				vertIndices.m_data[i] = newVerts.size();
				newVerts.addElement(PdVector.copyNew(geom.getVertex(i)));
			} else
				vertIndices.m_data[i] = -1;
		}
		for (i = 0; i < nEdges; i++) {
			int nEntryIndices = allEdge[i].getValence();
			for (int j = 0; j < nEntryIndices; j++) {
				// tetraInd[t][l] becomes the global index of local edge l of tetra t. Every tetra
				// in the edge star receives it, so all six slots of every tetra are filled once
				// this loop ends.
				tetraInd[allEdge[i].getElementInd(j)].m_data[allEdge[i].getNeighbourLocInd(j)] = i;
			}
			// An edge is cut only when its two end values have strictly opposite signs. An edge
			// touching a vertex exactly on the level gets no new point; that vertex is kept
			// instead, so no second point is made at the same position. An edge with both ends on
			// the level is not cut either.
			if(values[allEdge[i].m_data[0]] * values[allEdge[i].m_data[1]] < 0) {
				edgeInd.m_data[i] = newVerts.size();
				// level value on the edge
				if (f != null) {
					// With a function, the crossing is found by the root finder between the two
					// end points at the iso value itself. The shifted values are not interpolated
					// here.
					double[] crossing = PnRootFinder.findValue(f, geom.getVertex(allEdge[i].m_data[0]).m_data, 
						geom.getVertex(allEdge[i].m_data[1]).m_data, isoValue);
					PdVector newVert = new PdVector(crossing);
					newVerts.addElement(newVert);
				} else {
					// Linear interpolation of the zero crossing. The weights v1/(v1-v0) and
					// v0/(v0-v1) always sum to 1. With v0 = -1 and v1 = 3 they are 0.75 and 0.25,
					// so the point lies a quarter of the way from the first end to the second.
					PdVector newVert = PdVector.blendNew(
						values[allEdge[i].m_data[1]]/(values[allEdge[i].m_data[1]]-values[allEdge[i].m_data[0]]),
						geom.getVertex(allEdge[i].m_data[0]),
						values[allEdge[i].m_data[0]]/(values[allEdge[i].m_data[0]]-values[allEdge[i].m_data[1]]),
						geom.getVertex(allEdge[i].m_data[1]));
					newVerts.addElement(newVert);				
				}
			} else
				edgeInd.m_data[i] = -1;
		}
	}

	/**
	 * Computes the vertices of the level set: the mesh vertices on the level or on
	 * the side given by sign, and the linearly interpolated intersection points on
	 * all cut edges. Also fills the global edge indices of each tetra.
	 */
	protected static void computeLevelVertices(PgTetraSet geom, double[] values, PdVector vec, double isoValue,
			Vector vertVec, PiVector[] tetraInd, PiVector edgeInd, PiVector vertIndices, double sign) {
		int nVert = geom.getNumVertices();
		PgEdgeStar[] allEdge = geom.makeEdgeStars();
		int nEdges = allEdge.length;
		edgeInd.setSize(nEdges);
		edgeInd.setConstant(-1);
		int i;
		for (i = 0; i < nVert; i++) {
			// Same rule as the function variant: keep vertices on the level or on the side of
			// sign, and map the rest to -1. Kept mesh vertices take the first indices of the new
			// list, and the edge points follow in edge order.
			if (values[i] != 0 && !(values[i] * sign > 0)) {
				vertIndices.m_data[i] = -1;
			} else {
				vertIndices.m_data[i] = vertVec.size();
				vertVec.addElement(PdVector.copyNew(geom.getVertex(i)));
			}
		}
		for (i = 0; i < nEdges; i++) {
			int nEntryIndices = allEdge[i].getValence();
			for (int j = 0; j < nEntryIndices; j++) {
				tetraInd[allEdge[i].getElementInd(j)].m_data[allEdge[i].getNeighbourLocInd(j)] = i;
			}
			if (values[allEdge[i].m_data[0]] * values[allEdge[i].m_data[1]] < 0) {
				edgeInd.m_data[i] = vertVec.size();
					vertVec.addElement(PdVector.blendNew(
							(values[allEdge[i].m_data[1]]) / (values[allEdge[i].m_data[1]] - values[allEdge[i].m_data[0]]),
							geom.getVertex(allEdge[i].m_data[0]),
							(values[allEdge[i].m_data[0]]) / (values[allEdge[i].m_data[0]] - values[allEdge[i].m_data[1]]),
							geom.getVertex(allEdge[i].m_data[1]))); 
			} 
			else
				edgeInd.m_data[i] = -1;
		}
	}

	/** Computes the faces of the level surface from the cut edges and level vertices. */
	private static void getSurfaceConnectivity(PgTetraSet geom, PiVector vertIndices, PiVector edgeInd, PiVector[] tetraInd,
			double[] values, Vector newFaces) {
		int nTetras = geom.getNumTetras();
		for (int i = 0; i < nTetras; i++) {
			// Without vertices on the level, only 0, 3 (one vertex against three) or 4 (two
			// against two) edges can be cut. So 2 cut edges imply one vertex on the level, and 1
			// cut edge implies two vertices on the level.
			int nCutEdges = 0;
			for (int j = 0; j < 6; j++)
				if (edgeInd.m_data[tetraInd[i].m_data[j]] != -1) 
					nCutEdges++;
			if (nCutEdges == 4) {
				PiVector quad = new PiVector(4);
				for (int j = 0; j < 3; j++)
					if (edgeInd.m_data[tetraInd[i].m_data[quadIntersection[j][0]]] == -1
							&& edgeInd.m_data[tetraInd[i].m_data[quadIntersection[j][1]]] == -1) {
						quad.m_data[0] = edgeInd.m_data[tetraInd[i].m_data[quadIntersection[j][2]]];
						quad.m_data[2] = edgeInd.m_data[tetraInd[i].m_data[quadIntersection[j][4]]];
						// When vertex 0 of the tetra lies at or below the level, the second and
						// fourth corners are swapped. The quad's winding thus follows the sign of
						// the values.
						if (values[geom.getTetra(i).m_data[0]] > 0) { // Second vertex and forth vertex
							quad.m_data[1] = edgeInd.m_data[tetraInd[i].m_data[quadIntersection[j][3]]];
							quad.m_data[3] = edgeInd.m_data[tetraInd[i].m_data[quadIntersection[j][5]]];
						} else {
							quad.m_data[1] = edgeInd.m_data[tetraInd[i].m_data[quadIntersection[j][5]]];
							quad.m_data[3] = edgeInd.m_data[tetraInd[i].m_data[quadIntersection[j][3]]];
						}
					} 
				newFaces.addElement(quad);
			} else if (nCutEdges == 3) {
				PiVector newTriangle = new PiVector(3);
				for (int j = 0; j < 4; j++)
					if (edgeInd.m_data[tetraInd[i].m_data[triangleIntersection[j][0]]] == -1
							&& edgeInd.m_data[tetraInd[i].m_data[triangleIntersection[j][1]]] == -1
							&& edgeInd.m_data[tetraInd[i].m_data[triangleIntersection[j][2]]] == -1) {
						// Vertex j is separated from the others by the three cut edges
						newTriangle.m_data[0] = edgeInd.m_data[tetraInd[i].m_data[triangleIntersection[j][3]]];
						// The winding of the triangle depends on the side of the level on which
						// the separated vertex j lies.
						if (values[geom.getTetra(i).m_data[j]] > 0) {
							newTriangle.m_data[1] = edgeInd.m_data[tetraInd[i].m_data[triangleIntersection[j][4]]];
							newTriangle.m_data[2] = edgeInd.m_data[tetraInd[i].m_data[triangleIntersection[j][5]]];
						} else {
							newTriangle.m_data[1] = edgeInd.m_data[tetraInd[i].m_data[triangleIntersection[j][5]]];
							newTriangle.m_data[2] = edgeInd.m_data[tetraInd[i].m_data[triangleIntersection[j][4]]];
						}
					}
				newFaces.addElement(newTriangle);
			} else if (nCutEdges == 2) {
				PiVector newTriangle = new PiVector(3);
				for (int j = 0; j < 12; j++)
					if (edgeInd.m_data[tetraInd[i].m_data[triangleIntersectionOneZero[j][0]]] != -1 
							&& edgeInd.m_data[tetraInd[i].m_data[triangleIntersectionOneZero[j][1]]] != -1) {
						// Vertex with the origin index
						newTriangle.m_data[0] = vertIndices.m_data[geom.getTetra(i)
								.m_data[triangleIntersectionOneZero[j][2]]];
						// The vertex at position 3 of the row decides the winding; on its negative
						// side the two edge points are swapped.
						if (values[geom.getTetra(i).m_data[triangleIntersectionOneZero[j][3]]] > 0) 
						{ 	
							newTriangle.m_data[1] = edgeInd.m_data[tetraInd[i].m_data[triangleIntersectionOneZero[j][0]]];
							newTriangle.m_data[2] = edgeInd.m_data[tetraInd[i].m_data[triangleIntersectionOneZero[j][1]]];
						} 
						else 
						{
							newTriangle.m_data[1] = edgeInd.m_data[tetraInd[i].m_data[triangleIntersectionOneZero[j][1]]];
							newTriangle.m_data[2] = edgeInd.m_data[tetraInd[i].m_data[triangleIntersectionOneZero[j][0]]];
						}
					}
				newFaces.addElement(newTriangle);
			} else if (nCutEdges == 1) {
				PiVector newTriangle = new PiVector(3);
				for (int j = 0; j < 6; j++)
					if (edgeInd.m_data[tetraInd[i].m_data[j]] != -1) {
						newTriangle.m_data[0] = edgeInd.m_data[tetraInd[i].m_data[j]];
						// The third local vertex of the row decides the winding of the edge point
						// and the two level vertices.
						if (values[geom.getTetra(i).m_data[triangleIntersectionTwoZeros[j][2]]] > 0) { 
							newTriangle.m_data[1] = vertIndices.m_data[geom.getTetra(i)
									.m_data[triangleIntersectionTwoZeros[j][0]]];
							newTriangle.m_data[2] = vertIndices.m_data[geom.getTetra(i)
									.m_data[triangleIntersectionTwoZeros[j][1]]];
						} else {
							newTriangle.m_data[1] = vertIndices.m_data[geom.getTetra(i)
									.m_data[triangleIntersectionTwoZeros[j][1]]];
							newTriangle.m_data[2] = vertIndices.m_data[geom.getTetra(i)
									.m_data[triangleIntersectionTwoZeros[j][0]]];
						}
					}
				newFaces.addElement(newTriangle);
			} else if (nCutEdges == 0)
			{
				// A face with three vertices on the level is a level triangle,
				// taken only once for faces shared by two tetras.
				int inPlaneCount = 0;
				int outPlaneLocalIndex = -1;
				for (int l = 0; l < 4; l++) {
					if (vertIndices.m_data[geom.getTetra(i).m_data[l]] != -1)
						inPlaneCount++;
					else
						outPlaneLocalIndex = l;
				}
				// A face lying on the level is shared by two tetras. It is added only by the tetra
				// whose neighbour across it has the smaller index, so it appears once. A boundary
				// face has neighbour -1 and is therefore always added.
				if (inPlaneCount == 3 && geom.getNeighbour(i).m_data[outPlaneLocalIndex] < i) {
					PiVector newTriangle = new PiVector(3);
					newTriangle.m_data[0] = vertIndices.m_data[geom.getTetra(i)
							.m_data[(outPlaneLocalIndex + 1) % 4]];
					// The faces opposite even and odd local vertices run in opposite cyclic
					// orders. The parity of outPlaneLocalIndex and the sign of the off-level
					// vertex together choose the winding.
					if (outPlaneLocalIndex % 2 == 1 && values[geom.getTetra(i).m_data[outPlaneLocalIndex]] > 0 || 
						outPlaneLocalIndex % 2 == 0 && values[geom.getTetra(i).m_data[outPlaneLocalIndex]] < 0) {
						newTriangle.m_data[1] = vertIndices.m_data[geom.getTetra(i)
								.m_data[(outPlaneLocalIndex + 2) % 4]];
						newTriangle.m_data[2] = vertIndices.m_data[geom.getTetra(i)
								.m_data[(outPlaneLocalIndex + 3) % 4]];
					} else {
						newTriangle.m_data[1] = vertIndices.m_data[geom.getTetra(i)
								.m_data[(outPlaneLocalIndex + 3) % 4]];
						newTriangle.m_data[2] = vertIndices.m_data[geom.getTetra(i)
								.m_data[(outPlaneLocalIndex + 2) % 4]];
					}
					newFaces.addElement(newTriangle);
				}
			} 
		}
	}


	/** Computes the tetras of the intersected tetra set on the side given by sign. */
	private static void getIntersectedTetraConnectivity(PgTetraSet geom, PiVector vertIndices, PiVector edgeInd,
			PiVector[] tetraInd, double[] values, Vector newTets, double sign) {
		int nTetras = geom.getNumTetras();
		for (int i = 0; i < nTetras; i++) 
		{
			// The case analysis is the same as for the surface. Four cut edges split the tetra
			// into two prisms, and three cut off one corner. Two cut edges and one cut edge occur
			// only with vertices on the level.
			int nCutEdges = 0;
			for (int j = 0; j < 6; j++)
			{
				if (edgeInd.m_data[tetraInd[i].m_data[j]] != -1) 
					nCutEdges++;
			} 
			if ( (nCutEdges == 4)){
				for (int j = 0; j < 3; j++)
					if (edgeInd.m_data[tetraInd[i].m_data[tetIntersectionFourZeros[j][4]]] != -1
							&& edgeInd.m_data[tetraInd[i].m_data[tetIntersectionFourZeros[j][6]]] != -1) 
					{
						if (values[geom.getTetra(i).m_data[tetIntersectionFourZeros[j][0]]] * sign > 0) 
						{
							// The kept prism is cut into three tetras that all contain the kept
							// vertex with the smaller global index. The diagonals then depend only
							// on global indices, so two tetras sharing a quad face cut it the same
							// way.
							if 	(geom.getTetra(i).m_data[tetIntersectionFourZeros[j][0]] <
								 geom.getTetra(i).m_data[tetIntersectionFourZeros[j][1]])
							{
								PiVector tetra1 = new PiVector(	
										vertIndices.m_data[geom.getTetra(i).m_data[tetIntersectionFourZeros[j][0]]],
										edgeInd.m_data[tetraInd[i].m_data[tetIntersectionFourZeros[j][4]]],
										edgeInd.m_data[tetraInd[i].m_data[tetIntersectionFourZeros[j][6]]],
										vertIndices.m_data[geom.getTetra(i).m_data[tetIntersectionFourZeros[j][1]]]);
								newTets.addElement(tetra1);
								PiVector tetra2 = new PiVector(	
										vertIndices.m_data[geom.getTetra(i).m_data[tetIntersectionFourZeros[j][0]]],
										edgeInd.m_data[tetraInd[i].m_data[tetIntersectionFourZeros[j][4]]],
										edgeInd.m_data[tetraInd[i].m_data[tetIntersectionFourZeros[j][5]]],
										edgeInd.m_data[tetraInd[i].m_data[tetIntersectionFourZeros[j][6]]]);
								newTets.addElement(tetra2);
								PiVector tetra3 = new PiVector(	
										vertIndices.m_data[geom.getTetra(i).m_data[tetIntersectionFourZeros[j][0]]],
										edgeInd.m_data[tetraInd[i].m_data[tetIntersectionFourZeros[j][4]]],
										edgeInd.m_data[tetraInd[i].m_data[tetIntersectionFourZeros[j][7]]],
										edgeInd.m_data[tetraInd[i].m_data[tetIntersectionFourZeros[j][5]]]);
								newTets.addElement(tetra3);
							}
							else
							{								
								PiVector tetra1 = new PiVector(	
										vertIndices.m_data[geom.getTetra(i).m_data[tetIntersectionFourZeros[j][1]]],
										edgeInd.m_data[tetraInd[i].m_data[tetIntersectionFourZeros[j][5]]],
										edgeInd.m_data[tetraInd[i].m_data[tetIntersectionFourZeros[j][7]]],
										vertIndices.m_data[geom.getTetra(i).m_data[tetIntersectionFourZeros[j][0]]]);
								newTets.addElement(tetra1);
								PiVector tetra2 = new PiVector(	
										vertIndices.m_data[geom.getTetra(i).m_data[tetIntersectionFourZeros[j][1]]],
										edgeInd.m_data[tetraInd[i].m_data[tetIntersectionFourZeros[j][5]]],
										edgeInd.m_data[tetraInd[i].m_data[tetIntersectionFourZeros[j][4]]],
										edgeInd.m_data[tetraInd[i].m_data[tetIntersectionFourZeros[j][7]]]);
								newTets.addElement(tetra2);
								PiVector tetra3 = new PiVector(	
										vertIndices.m_data[geom.getTetra(i).m_data[tetIntersectionFourZeros[j][1]]],
										edgeInd.m_data[tetraInd[i].m_data[tetIntersectionFourZeros[j][5]]],
										edgeInd.m_data[tetraInd[i].m_data[tetIntersectionFourZeros[j][6]]],
										edgeInd.m_data[tetraInd[i].m_data[tetIntersectionFourZeros[j][4]]]);
								newTets.addElement(tetra3);
							}
						} 
						else 
						{
							// Same rule on the other side: all three tetras share the vertex with
							// the smaller global index.
							if 	(geom.getTetra(i).m_data[tetIntersectionFourZeros[j][2]] <
								 geom.getTetra(i).m_data[tetIntersectionFourZeros[j][3]])
							{								
								PiVector tetra1 = new PiVector(	
										vertIndices.m_data[geom.getTetra(i).m_data[tetIntersectionFourZeros[j][2]]],
										edgeInd.m_data[tetraInd[i].m_data[tetIntersectionFourZeros[j][5]]],
										edgeInd.m_data[tetraInd[i].m_data[tetIntersectionFourZeros[j][6]]],
										vertIndices.m_data[geom.getTetra(i).m_data[tetIntersectionFourZeros[j][3]]]);
								newTets.addElement(tetra1);
								PiVector tetra2 = new PiVector(	
										vertIndices.m_data[geom.getTetra(i).m_data[tetIntersectionFourZeros[j][2]]],
										edgeInd.m_data[tetraInd[i].m_data[tetIntersectionFourZeros[j][5]]],
										edgeInd.m_data[tetraInd[i].m_data[tetIntersectionFourZeros[j][4]]],
										edgeInd.m_data[tetraInd[i].m_data[tetIntersectionFourZeros[j][6]]]);
								newTets.addElement(tetra2);
								PiVector tetra3 = new PiVector(	
										vertIndices.m_data[geom.getTetra(i).m_data[tetIntersectionFourZeros[j][2]]],
										edgeInd.m_data[tetraInd[i].m_data[tetIntersectionFourZeros[j][5]]],
										edgeInd.m_data[tetraInd[i].m_data[tetIntersectionFourZeros[j][7]]],
										edgeInd.m_data[tetraInd[i].m_data[tetIntersectionFourZeros[j][4]]]);
								newTets.addElement(tetra3);
							}
							else
							{								
								PiVector tetra1 = new PiVector(	
										vertIndices.m_data[geom.getTetra(i).m_data[tetIntersectionFourZeros[j][3]]],
										edgeInd.m_data[tetraInd[i].m_data[tetIntersectionFourZeros[j][4]]],
										edgeInd.m_data[tetraInd[i].m_data[tetIntersectionFourZeros[j][7]]],
										vertIndices.m_data[geom.getTetra(i).m_data[tetIntersectionFourZeros[j][2]]]);
								newTets.addElement(tetra1);
								PiVector tetra2 = new PiVector(	
										vertIndices.m_data[geom.getTetra(i).m_data[tetIntersectionFourZeros[j][3]]],
										edgeInd.m_data[tetraInd[i].m_data[tetIntersectionFourZeros[j][4]]],
										edgeInd.m_data[tetraInd[i].m_data[tetIntersectionFourZeros[j][5]]],
										edgeInd.m_data[tetraInd[i].m_data[tetIntersectionFourZeros[j][7]]]);
								newTets.addElement(tetra2);
								PiVector tetra3 = new PiVector(	
										vertIndices.m_data[geom.getTetra(i).m_data[tetIntersectionFourZeros[j][3]]],
										edgeInd.m_data[tetraInd[i].m_data[tetIntersectionFourZeros[j][4]]],
										edgeInd.m_data[tetraInd[i].m_data[tetIntersectionFourZeros[j][6]]],
										edgeInd.m_data[tetraInd[i].m_data[tetIntersectionFourZeros[j][5]]]);
								newTets.addElement(tetra3);
							}
						}
						break;
					} 
			}
			else if (nCutEdges == 3){
				for (int j = 0; j < 4; j++)
					if (edgeInd.m_data[tetraInd[i].m_data[tetIntersectionThreeZeros[j][0]]] != -1
							&& edgeInd.m_data[tetraInd[i].m_data[tetIntersectionThreeZeros[j][1]]] != -1
							&& edgeInd.m_data[tetraInd[i].m_data[tetIntersectionThreeZeros[j][2]]] != -1) 
					{
						// Vertex j is between the three cut edges.
						if (values[geom.getTetra(i).m_data[j]] * sign > 0) // Vertex j is inside
						{
							PiVector newTetra = new PiVector(	
									vertIndices.m_data[geom.getTetra(i).m_data[j]],
									edgeInd.m_data[tetraInd[i].m_data[tetIntersectionThreeZeros[j][0]]],
									edgeInd.m_data[tetraInd[i].m_data[tetIntersectionThreeZeros[j][1]]],
									edgeInd.m_data[tetraInd[i].m_data[tetIntersectionThreeZeros[j][2]]]);
							newTets.addElement(newTetra);
								
						}
						else
						{
							// The other side is a prism over the three remaining vertices. Three
							// distinct indices are cyclically either ascending or descending, so
							// exactly one rotation k lists them sorted. For example, indices 7, 2,
							// 5 are ascending at k = 1 as 2, 5, 7. The split thus depends only on
							// the order of global indices.
							for (int k = 0; k < 3;k++)
							{
								if 	(geom.getTetra(i).m_data[tetIntersectionThreeZeros[j][((0+k)%3)+3]] 
								   < geom.getTetra(i).m_data[tetIntersectionThreeZeros[j][((1+k)%3)+3]] &&
								     geom.getTetra(i).m_data[tetIntersectionThreeZeros[j][((1+k)%3)+3]] 
								   < geom.getTetra(i).m_data[tetIntersectionThreeZeros[j][((2+k)%3)+3]])
								{
									PiVector newTetra1 = new PiVector(	
											edgeInd.m_data[tetraInd[i].m_data[tetIntersectionThreeZeros[j][((2+k)%3)]]],
											edgeInd.m_data[tetraInd[i].m_data[tetIntersectionThreeZeros[j][((0+k)%3)]]],
											edgeInd.m_data[tetraInd[i].m_data[tetIntersectionThreeZeros[j][((1+k)%3)]]],
											vertIndices.m_data[geom.getTetra(i).m_data[tetIntersectionThreeZeros[j][((0+k)%3)+3]]]);
									PiVector newTetra2 = new PiVector(	
											edgeInd.m_data[tetraInd[i].m_data[tetIntersectionThreeZeros[j][((2+k)%3)]]],
											edgeInd.m_data[tetraInd[i].m_data[tetIntersectionThreeZeros[j][((1+k)%3)]]],
											vertIndices.m_data[geom.getTetra(i).m_data[tetIntersectionThreeZeros[j][((1+k)%3)+3]]],
											vertIndices.m_data[geom.getTetra(i).m_data[tetIntersectionThreeZeros[j][((0+k)%3)+3]]]);
									PiVector newTetra3 = new PiVector(	
											edgeInd.m_data[tetraInd[i].m_data[tetIntersectionThreeZeros[j][((2+k)%3)]]], 
											vertIndices.m_data[geom.getTetra(i).m_data[tetIntersectionThreeZeros[j][((1+k)%3)+3]]],
											vertIndices.m_data[geom.getTetra(i).m_data[tetIntersectionThreeZeros[j][((2+k)%3)+3]]],
											vertIndices.m_data[geom.getTetra(i).m_data[tetIntersectionThreeZeros[j][((0+k)%3)+3]]]);
									newTets.addElement(newTetra1);
									newTets.addElement(newTetra2);
									newTets.addElement(newTetra3);
									break;
								}
								else if 	(geom.getTetra(i).m_data[tetIntersectionThreeZeros[j][((0+k)%3)+3]] 
								           > geom.getTetra(i).m_data[tetIntersectionThreeZeros[j][((1+k)%3)+3]] &&
								             geom.getTetra(i).m_data[tetIntersectionThreeZeros[j][((1+k)%3)+3]] 
								           > geom.getTetra(i).m_data[tetIntersectionThreeZeros[j][((2+k)%3)+3]])
								{
									PiVector newTetra1 = new PiVector(	
											edgeInd.m_data[tetraInd[i].m_data[tetIntersectionThreeZeros[j][((0+k)%3)]]],
											edgeInd.m_data[tetraInd[i].m_data[tetIntersectionThreeZeros[j][((1+k)%3)]]],
											edgeInd.m_data[tetraInd[i].m_data[tetIntersectionThreeZeros[j][((2+k)%3)]]],
											vertIndices.m_data[geom.getTetra(i).m_data[tetIntersectionThreeZeros[j][((2+k)%3)+3]]]);
									PiVector newTetra2 = new PiVector(	
											edgeInd.m_data[tetraInd[i].m_data[tetIntersectionThreeZeros[j][((0+k)%3)]]],
											vertIndices.m_data[geom.getTetra(i).m_data[tetIntersectionThreeZeros[j][((1+k)%3)+3]]],
											edgeInd.m_data[tetraInd[i].m_data[tetIntersectionThreeZeros[j][((1+k)%3)]]],
											vertIndices.m_data[geom.getTetra(i).m_data[tetIntersectionThreeZeros[j][((2+k)%3)+3]]]);
									PiVector newTetra3 = new PiVector(	
											edgeInd.m_data[tetraInd[i].m_data[tetIntersectionThreeZeros[j][((0+k)%3)]]],		
											vertIndices.m_data[geom.getTetra(i).m_data[tetIntersectionThreeZeros[j][((0+k)%3)+3]]],
											vertIndices.m_data[geom.getTetra(i).m_data[tetIntersectionThreeZeros[j][((1+k)%3)+3]]],
											vertIndices.m_data[geom.getTetra(i).m_data[tetIntersectionThreeZeros[j][((2+k)%3)+3]]]);
									newTets.addElement(newTetra1);
									newTets.addElement(newTetra2);
									newTets.addElement(newTetra3);
									break;
								}
							}
						}
						break;
					}
			} else if (nCutEdges == 2){
				for (int j = 0; j < 12; j++)
					if (edgeInd.m_data[tetraInd[i].m_data[tetIntersectionTwoZeros[j][0]]] != -1
							&& edgeInd.m_data[tetraInd[i].m_data[tetIntersectionTwoZeros[j][1]]] != -1) {
						// Position 2 of the row is the vertex on the level. Position 3 is the
						// single vertex on one side, and positions 4 and 5 are the pair on the
						// other side. If vertex 3 is kept, the part is one tetra. Otherwise the
						// kept part has a quad base and needs two tetras.
						if (values[geom.getTetra(i).m_data[tetIntersectionTwoZeros[j][3]]] * sign > 0) 
						{
							PiVector newTetra1 = new PiVector(	
								edgeInd.m_data[tetraInd[i].m_data[tetIntersectionTwoZeros[j][0]]],
								edgeInd.m_data[tetraInd[i].m_data[tetIntersectionTwoZeros[j][1]]],
								vertIndices.m_data[geom.getTetra(i).m_data[tetIntersectionTwoZeros[j][3]]],
								vertIndices.m_data[geom.getTetra(i).m_data[tetIntersectionTwoZeros[j][2]]]);
							newTets.addElement(newTetra1);
						} 
						else 
						{
							// The prism is split along the diagonal through the smaller vertex index.
							if (geom.getTetra(i).m_data[tetIntersectionTwoZeros[j][4]]
									< geom.getTetra(i).m_data[tetIntersectionTwoZeros[j][5]]) 
							{
								PiVector newTetra1 = new PiVector(	
										edgeInd.m_data[tetraInd[i].m_data[tetIntersectionTwoZeros[j][1]]],
										vertIndices.m_data[geom.getTetra(i).m_data[tetIntersectionTwoZeros[j][4]]],
										vertIndices.m_data[geom.getTetra(i).m_data[tetIntersectionTwoZeros[j][5]]],
										vertIndices.m_data[geom.getTetra(i).m_data[tetIntersectionTwoZeros[j][2]]]);
								newTets.addElement(newTetra1);
								PiVector newTetra2 = new PiVector(	
										edgeInd.m_data[tetraInd[i].m_data[tetIntersectionTwoZeros[j][1]]],
										edgeInd.m_data[tetraInd[i].m_data[tetIntersectionTwoZeros[j][0]]],
										vertIndices.m_data[geom.getTetra(i).m_data[tetIntersectionTwoZeros[j][4]]],
										vertIndices.m_data[geom.getTetra(i).m_data[tetIntersectionTwoZeros[j][2]]]);
								newTets.addElement(newTetra2 );
							} 
							else 
							{
									PiVector newTetra1 = new PiVector(	
										edgeInd.m_data[tetraInd[i].m_data[tetIntersectionTwoZeros[j][0]]],
										vertIndices.m_data[geom.getTetra(i).m_data[tetIntersectionTwoZeros[j][4]]],
										vertIndices.m_data[geom.getTetra(i).m_data[tetIntersectionTwoZeros[j][5]]],
										vertIndices.m_data[geom.getTetra(i).m_data[tetIntersectionTwoZeros[j][2]]]);
									newTets.addElement(newTetra1);
									PiVector newTetra2 = new PiVector(	
										edgeInd.m_data[tetraInd[i].m_data[tetIntersectionTwoZeros[j][1]]],
										edgeInd.m_data[tetraInd[i].m_data[tetIntersectionTwoZeros[j][0]]],
										vertIndices.m_data[geom.getTetra(i).m_data[tetIntersectionTwoZeros[j][5]]],
										vertIndices.m_data[geom.getTetra(i).m_data[tetIntersectionTwoZeros[j][2]]]);
									newTets.addElement(newTetra2 );
							}
						}
						break;
					}
			}
			else if (nCutEdges == 1){
				PiVector newTetra = new PiVector(4);
				for (int j = 0; j < 6; j++)
					if (edgeInd.m_data[tetraInd[i].m_data[j]] != -1) {
						newTetra.m_data[0] = edgeInd.m_data[tetraInd[i].m_data[j]];
						// Positions 0 and 1 are the ends of the cut edge, and positions 2 and 3
						// are the two vertices on the level. The kept part is the tetra of the
						// edge point, the kept end and the two level vertices, with 2 and 3
						// swapped to keep the winding.
						if (values[geom.getTetra(i).m_data[tetIntersectionOneZero[j][0]]] * sign > 0) 
						{
							newTetra.m_data[1] = vertIndices.m_data[geom.getTetra(i).m_data[tetIntersectionOneZero[j][0]]];
							newTetra.m_data[2] = vertIndices.m_data[geom.getTetra(i).m_data[tetIntersectionOneZero[j][2]]];
							newTetra.m_data[3] = vertIndices.m_data[geom.getTetra(i).m_data[tetIntersectionOneZero[j][3]]];
						} 
						else 
						{
							newTetra.m_data[1] = vertIndices.m_data[geom.getTetra(i).m_data[tetIntersectionOneZero[j][1]]];
							newTetra.m_data[2] = vertIndices.m_data[geom.getTetra(i).m_data[tetIntersectionOneZero[j][3]]];
							newTetra.m_data[3] = vertIndices.m_data[geom.getTetra(i).m_data[tetIntersectionOneZero[j][2]]];
						}
						break;
					} 
				newTets.addElement(newTetra);	
			}
			else if (nCutEdges == 0)
			{
				// copy the tet into the result
				PiVector newTet = new PiVector(4);
				// A tetra without cut edges is copied only if none of its vertices lies on the
				// other side. A tetra with all four vertices on the level is copied into both
				// halves.
				if ( values[geom.getTetra(i).m_data[0]] * sign >= 0 && 
					 values[geom.getTetra(i).m_data[1]] * sign >= 0 &&
					 values[geom.getTetra(i).m_data[2]] * sign >= 0 &&
					 values[geom.getTetra(i).m_data[3]] * sign >= 0	 )
				{
					for (int k = 0; k < 4; k++)
						newTet.m_data[k] = vertIndices.m_data[geom.getTetra(i).m_data[k]];
					newTets.addElement(newTet);
				}
			}
		}
	}

	/**
	 * Computes the zero level surface of the function into the given element set.
	 */
	public static void intersect(PgTetraSet geomin, PgElementSet geomout, PuFunction f) {
		intersect(geomin, geomout, f, 0); // iso-surface of heigth 0.
	}

	/**
	 * Computes the level surface of the function at the given level into the given
	 * element set.
	 */
	public static void intersect(PgTetraSet geomin, PgElementSet geomout, PuFunction f,
			double isoVal) {
		getLevelSurface(geomin, geomout, f, isoVal);
	}

	/** Checks whether the first four vertices span a three dimensional simplex. */
	public static boolean is3Dim(double[][] entries) {
		final int nFaceVert = 3;
		final int dim = 3;
		if (entries.length < nFaceVert + 1) {
			PsDebug.warning((nFaceVert + 1) + "Vertices expected, but " + entries.length + " passed - skipping.");
			return false;
		}
		// Each of the four vertices must have exactly three coordinates.
		if (entries[0].length != dim || entries[1].length != dim || entries[2].length != dim
				|| entries[3].length != dim) {
			PsDebug.warning("Wrong vertex dimension (" + dim + "expected) - skipping.");
			return false;
		}
		double[][] vec = new double[nFaceVert][dim];
		for (int row = 0; row < nFaceVert; row++)
			for (int col = 0; col < dim; col++)
				vec[row][col] = entries[row][col] - entries[3][col];
		// Determinant of the three edge vectors from vertex 3, which is six times the signed
		// volume. Only an exact zero counts as flat. Rows beyond the fourth are ignored.
		double result = vec[0][0] * (vec[1][1] * vec[2][2] - vec[2][1] * vec[1][2])
				- vec[0][1] * (vec[1][0] * vec[2][2] - vec[2][0] * vec[1][2])
				+ vec[0][2] * (vec[1][0] * vec[2][1] - vec[2][0] * vec[1][1]);
		if (result == 0)
			return false;
		return true;
	}

	/**
	 * Removes all tetras from the mesh whose vertex values all lie above the current
	 * level, or all below it if positive is false.
	 */
	public int removeNonIntersectingTetrahedra(boolean positive) {

		// This always uses m_function, whatever the input type.
		return removeNonIntersectingTetrahedra(m_tetraSet, m_function, m_level.getValue(), positive);
	}

	/**
	 * Removes all tetras from the mesh whose vertex values all lie above the given
	 * level, or all below it if inside is false. Returns the number of removed
	 * tetras.
	 */
	public static int removeNonIntersectingTetrahedra(PgTetraSet set, PuFunction function,
			double level, boolean inside) {
		int res = 0;
		PiVector tetra;
		int nTetras = set.getNumTetras();
		int nVert = set.getNumVertices();
		double[] values = new double[nVert];
		if (inside) {
			for (int i = 0; i < nVert; i++) {
				values[i] = function.eval(0, set.getVertex(i).m_data) - level;
			}
		} 
		else 
		{
			// Negating the values lets the same positive test below remove the tetras strictly
			// below the level.
			for (int i = 0; i < nVert; i++) 
				values[i] = -function.eval(0, set.getVertex(i).m_data) + level;
		}
		for (int i = 0; i < nTetras; i++) 
		{
			tetra = set.getTetra(i);
			boolean keep = false;
			for (int j = 0; j < 4; j++) 
			{
				// One vertex at or below zero keeps the tetra. Only tetras with all four values
				// strictly positive are tagged, so a tetra touching the level stays.
				if (values[tetra.m_data[j]] <= 0) 
				{
					keep = true;
					break;
				}
			}
			if (!keep) 
			{
				// Tagged tetras are removed together by removeMarkedTetras after the loop; the
				// count includes every tagged tetra.
				tetra.setTag(2); // Mark for remove
				res++;
			}
		}
		set.removeMarkedTetras();
		return res;
	}
	
	/**
	 * Colors the vertices by the given values, scaled between their minimum and
	 * maximum. Returns the minimum and maximum, or null if there is no valid data.
	 */
	public static float[] colorVertices(PgPointSet geom, float values[]) {
		int nValues = values.length;
		int nVert = geom.getNumVertices();

		if ((nValues == 0) || (nVert == 0)) {
			return null;
		}
		// first get max and min value of scalar data (ignoring NaN)
		float max, min;
		max = min = values[0];
		for (int i = 0; i < nValues; i++) {
			float val = values[i];
			if (Float.isNaN(val))
				continue;
			if (min > val)
				min = val;
			if (max < val)
				max = val;
		}

		if (Float.isNaN(min) || Float.isNaN(max) || Float.isInfinite(min)
				|| Float.isInfinite(max)) {
			PsDebug.warning("No valid data found.");
			return null;
		}
		// Map the square root of the normalized value onto a color ramp
		// from blue over cyan, green and yellow to red.
		float t1 =  0.25f;
		float t2 = t1 + 0.25f;
		float t3 = t2 + 0.25f;
		Color colors[] = new Color[nVert];
	
		float d;
		// Only the first min(nVert, nValues) vertices get ramp colors; any further vertices are
		// set to black below.
		int vertCount = (nVert > nValues) ? nValues : nVert;
		for (int i = 0; i < vertCount; i++) {
			// The square root spreads low values over more of the ramp. With min 0 and max 4,
			// value 1 gives d = sqrt(0.25) = 0.5, which is pure green (0, 1, 0).
			d = (float) Math.sqrt((values[i] - min) / (max - min));
			Color col = null;
			// When all values are equal, max - min is 0, d becomes NaN and the vertex is black.
			if (Float.isNaN(d))
				col = Color.black;
			else if (d < t1)
				col = new Color(0, d/t1, 1);
			else if (d < t2)
				col = new Color(0, 1, (t2-d)/t1);
			else if (d < t3)
				col = new Color((d-t2)/t1, 1, 0);
			else
				col = new Color(1, (1-d)/t1, 0);
			colors[i] = col;
		}
		for(int i = vertCount;i<nVert;i++){
			colors[i]=Color.black;
		}		
		geom.setVertexColors(colors);
		geom.showVertexColors(true);
		// fill output field with result data:
		float result[] = new float[2];
		result[0] = min;
		result[1] = max;
		return result;
	}


	/**
	 * Computes and adds the boundary of the given tetra set.
	 */
	public static void makeBoundary(PgTetraSet set) {

		PgBndElementSet bnd[] = new PgBndElementSet[1];
		bnd[0] = new PgBndElementSet(set.getDimOfVertices());
		bnd[0].setTetraSet(set);
		int nTetras = set.getNumTetras();
		int nVert = set.getNumVertices();
		int dimOfElements = 3;
		int nNbrs = dimOfElements + 1;

		int nBndFaces = 0;
		PiVector vertToBndVert = new PiVector(nVert);
		vertToBndVert.setConstant(-1);
		int nBndVert = 0;
		PiVector tet;
		for (int i = 0; i < nTetras; i++) {
			for (int j = 0; j < nNbrs; j++) {
				// The first pass numbers boundary vertices in order of first appearance and counts
				// the faces, so the arrays below get their exact size.
				if (set.getNeighbour(i).m_data[j] == -1) { // neighbour is -1 if the neighbour doesn't exist
					tet = set.getTetra(i);
					for (int k = 1; k < nNbrs; k++) {
						if (vertToBndVert.m_data[tet.m_data[(k + j) % nNbrs]] == -1) {
							vertToBndVert.m_data[tet.m_data[(k + j) % nNbrs]] = nBndVert;
							nBndVert++;
						}
					}
					nBndFaces++;
				}
			}
		}
		PiVector[] faces = new PiVector[nBndFaces];
		PiVector tetIndices = new PiVector(nBndFaces);
		PiVector locTetInd = new PiVector(nBndFaces);
		int nBndElems = 0;
		for (int i = 0; i < nTetras; i++) {
			for (int j = 0; j < nNbrs; j++) {
				if (set.getNeighbour(i).m_data[j] == -1) { // neighbour is -1 if the neighbour doesn't exist
					tet = set.getTetra(i);
					faces[nBndElems] = new PiVector(nNbrs - 1);
					tetIndices.m_data[nBndElems] = i;
					locTetInd.m_data[nBndElems] = j;
					for (int k = 0; k < nNbrs - 1; k++) {
						// The face opposite local vertex j. For even j the corners are j+1, j+2,
						// j+3; for odd j they are j+1, j+3, j+2. For j = 1, the order 2, 3, 0
						// becomes 2, 0, 3. The orientation of the face opposite vertex j
						// alternates with the parity of j, so this gives every face the same
						// orientation relative to its tetra.
						if (j % 2 == 0)
							faces[nBndElems].m_data[k] = vertToBndVert.m_data[tet.m_data[(j + k + 1) % nNbrs]];
						else
							faces[nBndElems].m_data[k] = vertToBndVert.m_data[tet.m_data[(j + (3 - k) % 3 + 1) % nNbrs]];
					}
					nBndElems += 1;
				}
			}
		}

		// vertInd maps each boundary vertex back to its tetra set vertex.
		PiVector vertInd = new PiVector(nBndVert);
		for (int i = 0; i < nVert; i++)
			if (vertToBndVert.m_data[i] != -1)
				vertInd.m_data[vertToBndVert.m_data[i]] = i;

		bnd[0].setNumVertices(nBndVert);
		bnd[0].setNumElements(nBndElems);
		bnd[0].setElements(faces);
		bnd[0].setVertexInd(vertInd);
		// For every boundary face, the tetra index and the local index of the opposite vertex give
		// the way back into the tetra set.
		bnd[0].setTetraInd(tetIndices);
		bnd[0].setNeighbourLocInd(locTetInd); 
		bnd[0].assignVertices();
		bnd[0].setName("Bnd[0] of " + set.getName());
		bnd[0].showEdges(false);
		bnd[0].showVertices(false);
		bnd[0].showElements(true);
		bnd[0].showElementBackColor(true);
		bnd[0].makeNeighbour();
		bnd[0].makeVertexNormals();
		bnd[0].makeElementNormals();
		set.setBoundary(bnd);
	}


	/** Computes and returns the faces of the boundary of the given tetra set. */
	public static PiVector[] makeBoundaryFaces(PgTetraSet set) {
		PgBndElementSet bnd[] = new PgBndElementSet[1];
		bnd[0] = new PgBndElementSet(set.getDimOfVertices());
		bnd[0].setTetraSet(set);
		int nTetras = set.getNumTetras();
		int dimOfElements = 3;
		int nNbrs = dimOfElements + 1;

		int nBndFaces = 0;
		for (int i = 0; i < nTetras; i++)
			for (int j = 0; j < nNbrs; j++)
				if (set.getNeighbour(i).m_data[j] == -1) // neighbour is -1 if the neighbour doesn't exist
					nBndFaces++;

		PiVector[] faces = new PiVector[nBndFaces];
		int nBndElems = 0;
		for (int i = 0; i < nTetras; i++) {
			for (int j = 0; j < nNbrs; j++) {
				if (set.getNeighbour(i).m_data[j] == -1) { // neighbour is -1 if the neighbour doesn't exist
					PiVector tet = set.getTetra(i);
					faces[nBndElems] = new PiVector(nNbrs - 1);
					for (int k = 0; k < nNbrs - 1; k++) {
						// Same ordering as in makeBoundary, but with the tetra set's own vertex
						// indices.
						if (j % 2 == 0)
							faces[nBndElems].m_data[k] = tet.m_data[(j + k + 1) % nNbrs];
						else
							faces[nBndElems].m_data[k] = tet.m_data[(j + (3 - k) % 3 + 1) % nNbrs];
					}
					nBndElems += 1;
				}
			}
		}
		return faces;
	}


	/**
	 * For a given boundary returns for each tetra and local face the index of the
	 * boundary element, or -1. Returns null if the boundary lacks tetra indices.
	 */
	public PiVector[] getTetToBndIndices(PgBndElementSet bnd) {
		final int tetSize = 4;
		int nTetras = bnd.getTetraSet().getNumTetras();
		PiVector[] tetToBndIndices = new PiVector[nTetras];
		for (int i = 0; i < nTetras; i++) {
			tetToBndIndices[i] = new PiVector(tetSize);
			tetToBndIndices[i].setConstant(-1);
		}
		int nBndElements = bnd.getNumElements();
		PiVector tetraElemIndices = bnd.getTetraInd();
		PiVector neighLocIndices = bnd.getNeighbourLocInd();
		// Both index vectors must have one entry per boundary element; otherwise null is returned.
		if (tetraElemIndices != null && tetraElemIndices.getSize() == nBndElements && neighLocIndices != null
				&& neighLocIndices.getSize() == nBndElements) {
			for (int i = 0; i < nBndElements; i++)
				tetToBndIndices[tetraElemIndices.m_data[i]].m_data[neighLocIndices.m_data[i]] = i;
			return tetToBndIndices;
		}
		return null;
	}


	/**
	 * Converts a tetra set to an element set with one element of four vertices per
	 * tetra. Vertices are copied.
	 */
	public static PgElementSet convertToElementSet(PgTetraSet tetra) {
		PgElementSet elemSet = new PgElementSet(tetra.getDimOfVertices());
		int nVert = tetra.getNumVertices();
		elemSet.setNumVertices(nVert);
		for (int i = 0; i < nVert; i++)
			elemSet.setVertex(i, PdVector.copyNew(tetra.getVertex(i)));
		int nTetras = tetra.getNumTetras();
		elemSet.setDimOfElements(4);
		elemSet.setNumElements(nTetras);
		for (int i = 0; i < nTetras; i++)
			elemSet.setElement(i, PiVector.copyNew(tetra.getTetra(i)));
		return elemSet;
	}

	/**
	 * Adds a test vector field to the given geometry: per tetra half the vector
	 * from the tetra center to its first vertex.
	 */
	public static void addTestVectorField(PgTetraSet tetra) {
		int nTetras = tetra.getNumTetras();
		PgVectorField vf = new PgVectorField(3, PgVectorField.ELEMENT_BASED);
		vf.setGeometry(tetra);
		vf.setBasedOn(PgVectorField.ELEMENT_BASED);
		vf.setNumVectors(nTetras);
		PdVector center, dir;
		for (int i = 0; i < nTetras; i++) {
			center = new PdVector(tetra.getDimOfVertices());
			PgGeometry.getCenterOfElement(center, tetra.getVertices(), tetra.getTetra(i).m_data);
			// Per tetra, half the vector from the center to vertex 0.
			dir = PdVector.subNew(tetra.getVertex(tetra.getTetra(i).m_data[0]), center);
			dir.multScalar(0.5);
			vf.setVector(i, dir);
		}
		vf.setGlobalVectorColor(new Color(0, 0, 191));
		vf.setGlobalVectorSize(2);
		vf.showIndividualMaterial(true);
		tetra.addVectorField(vf);
	}

	/**
	 * Generates a test frame field: three vector fields, one per coordinate axis,
	 * each vector rotated about the z-axis by a quarter of the angle of the tetra
	 * center around the z-axis. Optionally adds the fields to the tetra set.
	 */
	public static PgVectorField[] addTestFrameField(PgTetraSet tetra, boolean addToTetra) {
		int nTetras = tetra.getNumTetras();
		PgVectorField[] vf = new PgVectorField[3];
		PdVector vecToRotate, center;
		PdMatrix rotMat;
		PdVector refDir = new PdVector(1.0, 0.0, 0.0);
		PdVector rotDir = new PdVector(0.0, 0.0, 1.0);
		double angle;
		for (int i = 0; i < 3; i++) {
			vf[i] = new PgVectorField(3, PgVectorField.ELEMENT_BASED);
			vf[i].setGeometry(tetra);
			vf[i].setBasedOn(PgVectorField.ELEMENT_BASED);
			vf[i].setNumVectors(nTetras);
			for (int j = 0; j < nTetras; j++) 
			{
				vecToRotate = new PdVector(3);
				vecToRotate.setConstant(0.0);
				// The unit vector along axis i, then rotated by a quarter of that angle.
				vecToRotate.setEntry(i,1.0);
				center = new PdVector(tetra.getDimOfVertices());
				PgGeometry.getCenterOfElement(center, tetra.getVertices(), tetra.getTetra(j).m_data);
				// z is cleared so the angle is measured in the xy-plane around the z-axis.
				center.setEntry(2,0.0);
				angle = PdVector.angleWithOrientation(refDir, center, rotDir);
				rotMat = new PdMatrix(3);
				PuReflect.makeRotation(rotMat, rotDir, angle/4.0);
				vecToRotate.leftMultMatrix(rotMat);
				vf[i].setVector(j, vecToRotate);
				
			}
			if (i == 0)
				vf[i].setGlobalVectorColor(new Color(191, 0, 0));
			else if (i == 1)
				vf[i].setGlobalVectorColor(new Color(0, 127, 0));
			else
				vf[i].setGlobalVectorColor(new Color(0, 0, 191));
			vf[i].setGlobalVectorSize(2);
			if (addToTetra)
				tetra.addVectorField(vf[i]);
			vf[i].showIndividualMaterial(true);
		}
		return vf;
	}

	/**
	 * Creates and returns the edge star of the edge with the given vertex indices in
	 * the given tetra. Returns null if the edge is not found.
	 */
	public static PgEdgeStar computeEdgeStar(PgTetraSet tetra, int elemIndex, int vertIndex1, int vertIndex2,
			PgEdgeStar rdStar) {
		int localEdgeIndex = getLocalEdgeIndex(tetra, elemIndex, vertIndex1, vertIndex2);
		if (localEdgeIndex == -1) {
			PsDebug.warning(
					"Edge " + vertIndex1 + " - " + vertIndex2 + " not found in tetrahedron " + elemIndex);
			return null;
		}
		return computeEdgeStar(tetra, elemIndex, localEdgeIndex, rdStar);
	}

	/**
	 * Creates and returns the edge star of the given local edge of a tetra by
	 * walking around the edge through the neighbours.
	 */
	public static PgEdgeStar computeEdgeStar(PgTetraSet tetra, int elemIndex, int localEdgeIndex,
			PgEdgeStar rdStar) {

		if (rdStar == null)
			rdStar = new PgEdgeStar();
		// nextElemIndex -2 marks the first step, in which the start tetra is taken as it is.
		int nextElemIndex = -2;
		PiVector tet = tetra.getTetra(elemIndex);
		int nodeIndex = 0;
		for (int i = 0; i < 2; i++) {
			rdStar.setEntry(i, tet.m_data[PgTetraSet.LOCAL_EDGE_TO_VERTEX[localEdgeIndex][i]]);
		}
		// (e + 3) % 6 is the local edge opposite e. Its two vertices are the ones not on e, and
		// the neighbours across the faces opposite them are the two tetras sharing e with this
		// one.
		int currentLocalEdgeIndex = (localEdgeIndex + 3) % 6;
		int oldElemIndex = -2;
		int actIndex = elemIndex;
		Vector tempEdgeStar = new Vector();
		// The walk ends on returning to the start tetra (a closed star) or on reaching a face
		// without a neighbour (-1).
		while (nextElemIndex != elemIndex && nextElemIndex != -1) {
			if (nextElemIndex != -2) {
				oldElemIndex = actIndex;
				actIndex = nextElemIndex;
			}
			currentLocalEdgeIndex = getLocalEdgeIndex(tetra, actIndex, rdStar.m_data[0], rdStar.m_data[1]);
			tempEdgeStar.addElement(new PiVector(actIndex, currentLocalEdgeIndex));
			currentLocalEdgeIndex = (currentLocalEdgeIndex + 3) % 6;
			// Continue across the face opposite to the vertex not shared with the previous tetra
			if (tetra.getNeighbour(actIndex).m_data[PgTetraSet.LOCAL_EDGE_TO_VERTEX[currentLocalEdgeIndex][0]] == oldElemIndex)
				nodeIndex = 1;
			else
				nodeIndex = 0;
			nextElemIndex = tetra.getNeighbour(actIndex).m_data[PgTetraSet.LOCAL_EDGE_TO_VERTEX[currentLocalEdgeIndex][nodeIndex]];
			// Stop if more tetras are visited than exist
			if (tempEdgeStar.size() > tetra.getNumTetras())
				break;
		}
		// The star is open: walk again from the last found tetra across the whole star.
		if (nextElemIndex != elemIndex) {
			// The star is open, so the last tetra reached borders the boundary. With oldElemIndex
			// -1, the first step leaves through the face that has a neighbour, and the second walk
			// covers the star from one end to the other.
			nextElemIndex = actIndex;
			actIndex = -1;
			tempEdgeStar = new Vector();
			while (true) {
				if (nextElemIndex == -1)
					break;
				oldElemIndex = actIndex;
				actIndex = nextElemIndex;
				currentLocalEdgeIndex = getLocalEdgeIndex(tetra, actIndex, rdStar.m_data[0], rdStar.m_data[1]);
				tempEdgeStar.addElement(new PiVector(actIndex, currentLocalEdgeIndex));
				currentLocalEdgeIndex = (currentLocalEdgeIndex + 3) % 6;
				if (tetra.getNeighbour(actIndex).m_data[PgTetraSet.LOCAL_EDGE_TO_VERTEX[currentLocalEdgeIndex][0]] == oldElemIndex)
					nodeIndex = 1;
				else
					nodeIndex = 0;
				nextElemIndex = tetra.getNeighbour(actIndex).m_data[PgTetraSet.LOCAL_EDGE_TO_VERTEX[currentLocalEdgeIndex][nodeIndex]];
				// Stop if more tetras are visited than exist
				if (tempEdgeStar.size() > tetra.getNumTetras())
					break;
			}
		}
		// The star holds its two vertex indices in m_data, plus one tetra index and local edge
		// index per tetra in walk order.
		rdStar.setMaxValence(tempEdgeStar.size());
		rdStar.setValence(0);
		for (int ind = 0; ind < tempEdgeStar.size(); ind++) {
			rdStar.addElement(((PiVector) tempEdgeStar.elementAt(ind)).m_data[0], ((PiVector) tempEdgeStar.elementAt(ind)).m_data[1]);
		}
		return rdStar;
	}


	/**
	 * Computes the edge stars of all edges of all tetras and prints the number of
	 * closed stars and the average valence.
	 */
	public static void testEdgeStars(PgTetraSet tetra) {
		int nTetras = tetra.getNumTetras();
		double avrgVal = 0;
		int closed = 0;
		for (int elemIndex = 0; elemIndex < nTetras; elemIndex++) {
			for (int edgeIndex = 0; edgeIndex < 6; edgeIndex++) {
				PgEdgeStar star = computeEdgeStar(tetra, elemIndex, edgeIndex, null);
				// Every edge is visited once per tetra containing it, so edges of high valence
				// weigh more in the average.
				avrgVal += star.getValence();
				if (PwTetraSet.edgeStarIsClosed(tetra, star))
					closed++;
			}
		}
		PsDebug.message((6 * nTetras) +" EdgeStars were computed");
		PsDebug.message("Closed stars: " + closed + " - Not closed stars: " + ((6 * nTetras) - closed));
		PsDebug.message("Average valence: " + (avrgVal/((double) 6 * nTetras)));
	}

	/**
	 * Returns the index of the edge (pair) in the given tetra. if not found -1 is
	 * returned.
	 */
	public static int getLocalEdgeIndex(PgTetraSet tetra, int tetIndex, int vertIndex1, int vertIndex2) {
		PiVector tet = tetra.getTetra(tetIndex);
		for (int i = 0; i < 6; i++) {
			// The edge matches in either vertex order.
			if ((tet.m_data[PgTetraSet.LOCAL_EDGE_TO_VERTEX[i][0]] == vertIndex1
					&& tet.m_data[PgTetraSet.LOCAL_EDGE_TO_VERTEX[i][1]] == vertIndex2)
					|| (tet.m_data[PgTetraSet.LOCAL_EDGE_TO_VERTEX[i][1]] == vertIndex1
							&& tet.m_data[PgTetraSet.LOCAL_EDGE_TO_VERTEX[i][0]] == vertIndex2))
				return i;
		}
		PsDebug.warning("Edge " + vertIndex1 + " - " + vertIndex2 + " not found in tetrahedron " + tetIndex);
		return -1;
	}

	/**
	 * Checks if an edge star is closed, i.e. its first tetra has neighbours across
	 * both faces containing the edge.
	 */
	public static boolean edgeStarIsClosed(PgTetraSet tetra, PgEdgeStar star) {
		if (star == null || star.getValence() < 1) {
			PsDebug.warning("No valid edge star!");
			return false;
		}
		int elemIndex = star.getElementInd(0);
		int localEdgeInd = getLocalEdgeIndex(tetra, elemIndex, star.m_data[0], star.m_data[1]);
		localEdgeInd = (localEdgeInd + 3) % 6;
		PiVector neighs = tetra.getNeighbour(elemIndex);
		// For an open star, computeEdgeStar starts at a boundary end, so its first tetra lacks a
		// neighbour across one of the two faces containing the edge.
		if (neighs.m_data[PgTetraSet.LOCAL_EDGE_TO_VERTEX[localEdgeInd][0]] == -1
				|| neighs.m_data[PgTetraSet.LOCAL_EDGE_TO_VERTEX[localEdgeInd][1]] == -1)
			return false;
		return true;
	}

	/**
	 * Computes the vertex stars of all vertices of all tetras and prints the number
	 * of closed stars and the average valence.
	 */
	public static void testVertexStars(PgTetraSet tetra) {
		int nTetras = tetra.getNumTetras();
		double avrgVal = 0;
		int closed = 0;
		PgTetraVertexStar star = new PgTetraVertexStar();
		for (int elemIndex = 0; elemIndex < nTetras; elemIndex++) {
			PiVector tet = tetra.getTetra(elemIndex);
			for (int nodeIndex = 0; nodeIndex < 4; nodeIndex++) {
				// Vertex star changes its state.
				star.makeVertexStar(tetra, tet.m_data[nodeIndex], elemIndex);
				avrgVal += star.getSize();
				if (star.isClosed())
					closed++;
			}
		}
		PsDebug.message((4 * nTetras) +" VertexStars were computed");
		PsDebug.message("Closed stars: " + closed + " - Not closed stars: " + ((4 * nTetras) - closed));
		PsDebug.message("Average valence: " + (avrgVal/((double) 4 * nTetras)));
	}

	/**
	 * Debug method: assigns to every tetra the coordinates of its vertices as tetra
	 * texture.
	 */
	public static void addTestTexture(PgTetraSet geom) {
		int nTetras = geom.getNumTetras();
		geom.assureTetraTextures();
		for (int i = 0; i < nTetras; i++) {
			PdVector[] texCoords = new PdVector[4];
			PiVector tet = geom.getTetra(i);
			for (int j = 0; j < 4; j++)
				texCoords[j] = PdVector.copyNew(geom.getVertex(tet.m_data[j]));
			geom.setTetraTexture(i, texCoords);
		}
	}

	/**
	 * Generates vector fields out of textures, one vector field for each of the
	 * texture coordinates, representing the gradient of that coordinate per tetra.
	 * Works for both vertex and tetra texture coordinates. Returns null if there is
	 * no texture.
	 */
	public static PgVectorField[] deriveTexture(PgTetraSet geom) {
		boolean vertexWise = (geom.hasVertexTextures());
		if (!vertexWise && !geom.hasTetraTextures()) {
			PsDebug.warning("No texture found");
			return null;
		}
		int dimTex = geom.getDimOfTextures();
		PgVectorField[] vf = new PgVectorField[dimTex];
		for (int j = 0; j < dimTex; j++) {
			vf[j] = new PgVectorField(3, PgVectorField.ELEMENT_BASED);
			vf[j].setGeometry(geom);
			vf[j].setName("VF[" + j + "]");
		}
		int nTetras = geom.getNumTetras();
		for (int i = 0; i < nTetras; i++) {
			PiVector tet = geom.getTetra(i);
			int dimElem = tet.getSize();
			// comp[k] holds the k-th texture coordinate at each corner of the tetra, ready for the
			// per-tetra gradient.
			PdVector[] comp = PdVector.realloc(null, dimTex, dimElem);
			for (int j = 0; j < dimElem; j++) {
				if (vertexWise) {
					int index = tet.m_data[j];
					for (int k = 0; k < dimTex; k++)
						comp[k].m_data[j] = geom.getVertexTexture(index).m_data[k];
				} 
				else 
				{
					for (int k = 0; k < dimTex; k++)
						comp[k].m_data[j] = geom.getTetraTexture(i)[j].m_data[k];
				}
			}
			for (int j = 0; j < dimTex; j++)
				PgUtil.calcLinearGradient(geom, i, comp[j], vf[j].getVector(i));
		}
		return vf;
	}

	/**
	 * Replaces the vertices by their texture coordinates. For tetra textures the
	 * neighbourhood across faces with differing texture coordinates is removed and
	 * the vertices are split accordingly.
	 */
	public static void unfoldByTexture(PgTetraSet tetra) {
		if (tetra.hasVertexTextures()) {
			tetra.setVertices(tetra.getVertexTextures());
		} else if (tetra.hasTetraTextures()) {
			int nTetras = tetra.getNumTetras();
			PdVector[][] tetraTextures = tetra.getTetraTextures();
			for (int i = 0; i < nTetras; i++) {
				for (int j = 0; j < 4; j++) {
					int neigh = tetra.getNeighbour(i).m_data[j];
					if (neigh < 0)
						continue;
					int indexOfJ = tetra.getNeighbour(neigh).getIndexOf(i);
					if (indexOfJ < 0) {
						PsDebug.warning("error in neighbours");
						return;
					}
					boolean sameTexture = true;
					for (int k = 0; k < 3; k++) { //The neighbourhood is kept only if all shared corner vertices
						//have the same texture coordinate in both tetras.
						int vertJ = (j + k + 1) % 4;
						int indexOfTWalk = tetra.getTetra(i).m_data[vertJ];
						int indexOfNWalk = tetra.getTetra(neigh).getIndexOf(indexOfTWalk);
						if (indexOfNWalk < 0) {
							PsDebug.warning("Error in neighbours");
							return;
						}
						// Textures count as equal within a squared distance of 1e-10, which is a
						// distance of 1e-5.
						if (tetraTextures[i][vertJ].sqrDist(tetraTextures[neigh][indexOfNWalk]) > 1e-10)
							sameTexture = false;
					}
					if (!sameTexture) {
						//Remove the neighbourhood in both directions.
						//The vertices are updated after splitting.
						tetra.getNeighbour(i).m_data[j] = -1;
						// The link is cut in both directions, so the split below gives each side
						// of a texture seam its own vertices.
						tetra.getNeighbour(neigh).m_data[indexOfJ] = -1;
					}
				}
			}
			// After splitting, corners joined across faces share a vertex and have equal textures
			// within the tolerance. Overwriting the vertex once per corner therefore gives the
			// same position.
			splitNonManifoldVertices(tetra);
			for (int i = 0; i < nTetras; i++)
				for (int j = 0; j < 4; j++)
					tetra.setVertex(tetra.getTetra(i).m_data[j], tetraTextures[i][j]);
		}
	}

	/**
	 * Duplicates vertices which are shared by tetras not connected through the
	 * neighbourhood. Returns the map from new to old vertex indices, or null if the
	 * neighbourhood is inconsistent.
	 */
	public static PiVector splitNonManifoldVertices(PgTetraSet tetra) {
		final int size = 4; //number of vertices in a tetra
		int nTetras = tetra.getNumTetras();
		PiVector[] tetras = tetra.getTetras();
		// Union-find over the corner slots 4 * tetra + local vertex; at first each slot is its own
		// class.
		PiVector partition = new PiVector(size * nTetras);
		for (int i = 0; i < size * nTetras; i++)
			partition.m_data[i] = i;

		for (int i = 0; i < nTetras; i++) {
			for (int j = 0; j < 4; j++) {
				int neigh = tetra.getNeighbour(i).m_data[j];
				if (neigh < 0)
					continue;
				for (int k = 0; k < 3; k++) { //join the corners shared with the neighbour
					int vertJ = (j + k + 1) % 4;
					int indexOfTWalk = tetra.getTetra(i).m_data[vertJ];
					int indexOfNWalk = tetra.getTetra(neigh).getIndexOf(indexOfTWalk);
					if (indexOfNWalk < 0) {
						PsDebug.warning("Error in neighbours");
						return null;
					}
					int walk;
					// Follows the links to the class root.
					for (walk = vertJ + i * 4; partition.m_data[walk] != walk; walk = partition.m_data[walk])
						;
					int walkOfNeigh;
					for (walkOfNeigh = indexOfNWalk + neigh * 4; partition.m_data[walkOfNeigh] != walkOfNeigh; walkOfNeigh = partition.m_data[walkOfNeigh])
						;
					// Links root to root, so the two corners shared across the face end in one
					// class.
					if (walk != walkOfNeigh)
						partition.m_data[walkOfNeigh] = walk;

				}
			}
		}
		PiVector index = new PiVector(size * nTetras);
		index.setConstant(-1);
		int nextIndex = 0;
		PiVector reverseIndices = new PiVector(4 * nTetras);
		for (int i = 0; i < nTetras; i++) {
			for (int j = 0; j < 4; j++) {
				int walk;
				for (walk = j + i * 4; partition.m_data[walk] != walk; walk = partition.m_data[walk])
					;
				// Each class gets a new vertex index in order of its first corner. reverseIndices
				// maps a new index to the old vertex. For example, two tetras sharing one face
				// give 8 slots, 3 joined pairs and 5 vertices. A vertex shared without face
				// adjacency is duplicated.
				if (index.m_data[walk] < 0) {
					reverseIndices.m_data[nextIndex] = tetras[i].m_data[j];
					index.m_data[walk] = nextIndex;
					nextIndex++;
				}
				// The tetra entries are rewritten with the new indices here.
				tetras[i].m_data[j] = index.m_data[walk];
			}
		}
		reverseIndices.setSize(nextIndex);
		// The old coordinates are copied first, since setVertex overwrites the live vertices.
		PdVector[] vertices = new PdVector[tetra.getNumVertices()];
		for (int i = 0; i < vertices.length; i++)
			vertices[i] = PdVector.copyNew(tetra.getVertex(i));
		tetra.setNumVertices(nextIndex);
		for (int i = 0; i < nextIndex; i++)
			tetra.setVertex(i, vertices[reverseIndices.m_data[i]]);

		return reverseIndices;
	}


	/**
	 * Converts the edges of a PgTetraSet to a PgPolygonSet.
	 */
	public static PgPolygonSet convertToPolygonSet(PgTetraSet tetra) {
		PgPolygonSet line = new PgPolygonSet(3);
		line.setName("PolygonSet of " + tetra.getName());
		line.setEnabledInstanceSharing(true);
		line.setNumVertices(tetra.getNumVertices());
		line.setMaxNumVertices(tetra.getMaxNumVertices());
		line.setVertices(tetra.getVertices());
		line.setEnabledInstanceSharing(false);
		PgEdgeStar[] edgeStars = tetra.makeEdgeStars();
		int nStars = edgeStars.length;
		line.setNumPolygons(nStars);
		for (int i = 0; i < nStars; i++)
			line.setPolygon(i, new PiVector(edgeStars[i].m_data[0], edgeStars[i].m_data[1]));
		return line;
	}

	/**
	 * Converts the faces of a PgTetraSet to a PgElementSet.
	 */
	public static PgElementSet convertFacesToElementSet(PgTetraSet tetra) {
		PgElementSet tri = new PgElementSet(3);
		tri.setName("Faces of " + tetra.getName());
		tri.setEnabledInstanceSharing(true);
		tri.setNumVertices(tetra.getNumVertices());
		tri.setMaxNumVertices(tetra.getMaxNumVertices());
		tri.setVertices(tetra.getVertices());
		tri.setEnabledInstanceSharing(false);
		int nTetras = tetra.getNumTetras();
		int nFaces = 0;
		int size = 4; //number of vertices in a tetra
		// The first pass counts the faces so that the element set is sized before the second pass
		// fills it.
		for (int i = 0; i < nTetras; i++)
			for (int j = 0; j < size; j++)
				if (tetra.getNeighbour(i).m_data[j] < i) //interior faces once, boundary faces always
					nFaces++;
		tri.setNumElements(nFaces);
		int next = 0;
		for (int i = 0; i < nTetras; i++)
			for (int j = 0; j < size; j++)
				if (tetra.getNeighbour(i).m_data[j] < i) {
					PiVector face = new PiVector(3);
					for (int k = 0; k < 3; k++)
						face.m_data[k] = tetra.getTetra(i).m_data[((j + k + 1) % size)];
					tri.setElement(next++, face);
				}
		return tri;
	}

	/**
	 * Get the cartesian coords of a point given by the barycentrics of an tet.
	 */
	public static PdVector getVertex(PdVector coord, PgTetraSet tetra, PdBary bary) {
		int elemIndex = bary.getElementInd();
		// The element index of the barycentric coordinates must name an existing tetra.
		if (elemIndex < 0 || elemIndex >= tetra.getNumTetras()) {
			PsDebug.warning("Edge index out of bounds.");
			return null;
		}
		PiVector tet = tetra.getTetra(elemIndex);
		if (tet.getSize() != 4) {
			PsDebug.warning("Element is not a tet.");
			return null;
		}
		coord = bary.getVertex(coord, tetra.getVertex(tet.m_data[0]), tetra.getVertex(tet.m_data[1]),
				tetra.getVertex(tet.m_data[2]), tetra.getVertex(tet.m_data[3]));

		return coord;
	}


	/**
	 * Computes the unit normal of the face opposite to the given local vertex of a
	 * tetra, oriented towards that vertex.
	 */
	public static PdVector makeFaceNormal(PgTetraSet tetra, int tetra_id,
			int face_id) {
		PiVector thisTetra = tetra.getTetra(tetra_id);
		int point = thisTetra.m_data[face_id];
		int idx1 = thisTetra.m_data[(face_id + 1) % 4];
		int idx2 = thisTetra.m_data[(face_id + 2) % 4];
		int idx3 = thisTetra.m_data[(face_id + 3) % 4];
		PdVector edge1 = PdVector.subNew(tetra.getVertex(idx2), tetra.getVertex(idx1));
		PdVector edge2 = PdVector.subNew(tetra.getVertex(idx3), tetra.getVertex(idx1));
		PdVector normal = PdVector.crossNew(edge1, edge2);
		normal.normalize();
		// The signed distance of the opposite vertex from the face plane; if negative, the normal
		// points away from the vertex and is flipped.
		double inDirec = normal.dot(tetra.getVertex(point)) - normal.dot(tetra.getVertex(idx1));
		if (inDirec < 0)
			normal.multScalar(-1.0);
		return normal;
	}

}
