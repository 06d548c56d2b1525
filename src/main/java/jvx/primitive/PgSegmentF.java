/*
 * Models a two-vertex polygon whose start and end vertices are the values of two zero-variable
 * PuFunction objects, m_baseF and m_tipF, each with one expression per coordinate. compute
 * evaluates both functions into the cached vectors m_base and m_tip and writes them as vertices 0
 * and 1. update sends a change of either function, of the segment itself or of its Info inspector
 * through compute before passing the event on. clone keeps each function parented to the segment
 * that owns it.
 */
package jvx.primitive;

import jv.function.PuFunction;
import jv.geom.PgPolygon;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.vecmath.PdVector;

/** 
 * Geometry Class for a segment whose two end points
 * are described by arithmetic expressions.
 *
 * Both the base point m_base and the tip point m_tip
 * can be described by the alternative functions
 * m_baseF and m_tipF which can contain some variables.
 */
public class PgSegmentF extends PgPolygon {

/**
 * Starting point of segment defined by a pair of functions m_base and m_baseF.
 */
protected PdVector m_base;
protected PuFunction m_baseF;

/**
 * End point of segment to be defined by a pair of functions m_tip and m_tipF. 
 */
protected PdVector m_tip;
protected PuFunction m_tipF;

/**
 * Constructor using dimension 2 as default.
 */
public PgSegmentF() {
	this(2);
}

/**
 * Constructor for a segment of dimension dim.
 *	@param dim	dimension of the points of the polygon.
 */
public PgSegmentF(int dim) {
	super(dim);
	setName(PsConfig.getMessage(true, 45000, "Segment"));
	setTag(10);
	
	// Set dimension and neutral transformation vectors.
	m_base	= new PdVector(dim);
	m_baseF	= new PuFunction(0, dim);
	// Parenting the functions to the segment is what makes their change events arrive in update
	// below.
	m_baseF.setParent(this);
	m_baseF.setName(PsConfig.getMessage(true, 45000, "Start"));

	m_tip	= new PdVector(dim);
	m_tipF	= new PuFunction(0, dim);
	m_tipF.setParent(this);
	m_tipF.setName(PsConfig.getMessage(true, 45000, "End"));
	
	// Check if this instance is member of super class or derived class.
	if (getClass() == PgSegmentF.class)
	init();
}

/** 
 * Initialize all components.
 */
public void init() {
	super.init();
	// Fixes the polygon at exactly two vertices, the slots that compute fills with index 0 and 1.
	setNumVertices(2);
	m_baseF.init();
	m_tipF.init();
}

/** 
 * Reset parameters to values given as sample.
 * Default behaviour is to give a straight line from 0 to 1 in each coordinate.
 */
public void computeSample() {
	for (int i = 0; i < m_dim; i++) {
		m_baseF.setExpression(i,"0.");
		// For dim 2 this gives the base (0,0) and the tip (1,1), so compute yields the diagonal of
		// the unit square.
		m_tipF.setExpression(i,"1.");
	}
	compute();
}

/**
 * Make a copy for this segment.
 * @return a clone of the segment.
 */
public Object clone() {
	PgSegmentF segment = (PgSegmentF)super.clone();
	if (segment == null) return null;
	segment.m_base	= (PdVector)m_base.clone();		// Base point of segment.
	segment.m_baseF	= (PuFunction)m_baseF.clone();	// Base point as a function
	// The clone gets its own vectors and functions here, and each copied function is re-parented
	// to the clone so its change events reach the clone's update rather than this segment's.
	segment.m_baseF.setParent(segment);
	segment.m_tip	= (PdVector)m_tip.clone();		// Tip point of segment.
	segment.m_tipF	= (PuFunction)m_tipF.clone();	// Tip point as a function
	segment.m_tipF.setParent(segment);
	return segment;
}

/**
 * Make a deep copy of input object.
 * @param o	object to be copied.
 */
public void copy(PsObject o) {
    super.copy(o);
	// For a non-segment argument only the inherited polygon state is copied.
	if (!(o instanceof PgSegmentF)) return;
	
	// Copy members of segment.
    PgSegmentF segment = (PgSegmentF)o;
    m_base.copy(segment.m_base);
    // Contents are copied into the members this segment already owns, so its fields keep referring
    // to the same objects.
    m_baseF.copy(segment.m_baseF);
    m_tip.copy(segment.m_tip);
    m_tipF.copy(segment.m_tipF);
}

/**
 * Dump information about this instance.
 */
public String toString() {
	StringBuffer sb = new StringBuffer("");
	sb.append(super.toString());
	sb.append("\t ******* PgSegmentF *********\n");
	sb.append(m_baseF.toString());
	sb.append(m_tipF.toString());
	return sb.toString();
}


/** 
 * Get updates from observed objects.
 * @param event  Object which notices an event.
 */
public boolean  update(Object event) {
	if (event == null) return super.update(null);
	if (event == this || event == getInspector("Info")) {
		compute();
		return super.update(event);
	} else if (event == m_baseF) {
		// A change of either function is turned into a change of the segment itself, so the same
		// compute-then-propagate branch handles it.
		return update(this);
	} else if (event == m_tipF) {
		return update(this);
	} else return super.update(event);
}

/**
 * Get coordinates of 2nd tip point of this segment.
 * @return second point of segment.
 */
public PdVector getTip() {
	// Re-evaluates the tip function on every call, overwriting m_tip in place; the returned vector
	// is the segment's own instance, so a later call changes what earlier callers hold.
	m_tipF.eval(m_tip.m_data);
	return m_tip;
}

/**
 * Get second point as a parametric function of this segment.
 * @return second point of segment as a function.
 */
public PuFunction getTipF() {
	return m_tipF; 
}

/**
 * Set function of 2nd tip point of this segment.
 * @param f	function of 2nd point of segment.
 */
public void setTipF(PuFunction f) {
	if (f == null) {
		PsDebug.warning("missing argument function");
		return;
	}
	// Takes the contents of f into the existing m_tipF rather than storing f; the vertices change
	// only after compute or an update runs.
	m_tipF.copy(f);
}

/**
 * Get base point of segment.
 * @return first point of segment.
 */
public PdVector getBase() {
	m_baseF.eval(m_base.m_data);
	return m_base;
}

/**
 * Get first point of segment as a function.
 * @return first point of segment as a function.
 */
public PuFunction getBaseF() {
	return m_baseF;
}

/**
 * Set function of base point of this segment.
 * @param f	function of base point of segment.
 */
public void setBaseF(PuFunction f) {
	if (f == null) {
		PsDebug.warning("missing argument function");
		return;
	}
	m_baseF.copy(f);
}


/**
 * Compute both vertices of the segment from the base and tip functions.
 */
public void compute() {
	PdVector base = getBase();
	PdVector tip = getTip();
	// geometry consists of 2 points.
	setVertex(0, base);
	setVertex(1, tip);
}

} // PgSegmentF
