package jvx.primitive;

import jv.function.PuFunction;
import jv.geom.PgPolygon;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.vecmath.PdVector;

/**
  The class PgCurveF is a subclass of the Geometry class PgPolygon, for
  producing curves by linear interpolation.
  The parametrization is specified by a function given by variable
  expression strings.
  The parameter interval and its discretization can be specified by an
  interval descriptor.
  Remark: the embedding dimension may differ from the parametric dimension.
  */

public class PgCurveF extends PgPolygon {
	protected PuIntervalDescr	m_intervalDescr; // interval and discr
	protected PuFunction		m_function;

	/**
	  Constructs a parametric curve.
	  */
	public PgCurveF() { 
		this(2);
	}
	/**
	  Constructs a parametric curve with vertices of the given dimension.
	  */
	public PgCurveF(int dim) { 
		super(dim); // set dimension of vertices to dim
		setName(PsConfig.getMessage(true, 45000, "Curve")); 
		setTag(10);

		m_intervalDescr = new PuIntervalDescr();
		m_intervalDescr.setParent(this);
		m_intervalDescr.setName(PsConfig.getMessage(true, 45000, "Interval"));

		// One variable, and one expression per vertex coordinate.
		m_function = new PuFunction(1, dim);
		m_function.setParent(this);
		m_function.setName(PsConfig.getMessage(true, 45000, "Parametrization"));

		// Runs init only for an exact PgCurveF; subclasses call it after their own fields exist.
		if(getClass() == PgCurveF.class) init(); // init for derived class
	}

	public void init() {
		super.init();
		showVertices(false);
		m_intervalDescr.init();
		m_function.init();
	}

	/**
	 * Compute a sample configuration with vertices.
	 */
	public void computeSample() {
		// The interval -pi..pi set next lies inside this maximal range of -10..10.
		m_intervalDescr.setMaxSize(-10., 10.); // Maximal range for interval size
		m_intervalDescr.setSize(-Math.PI, Math.PI);
		m_intervalDescr.setDiscr(30);
		m_function.setVariables( new String[] {"u"} );
		// Only the first two coordinates get expressions. In the plane, x = cos(u) and y = sin(2u)
		// trace a figure-eight.
		m_function.setExpression(0, "cos(u)");
		m_function.setExpression(1, "sin(2*u)");
		compute();
	}


	////////////////////////////////////////////////////////////////////
	//
	//  DUPLICATION METHODS
	//

	public Object clone() {
		PgCurveF curve;
		curve = (PgCurveF) super.clone();
		curve.m_intervalDescr = (PuIntervalDescr) m_intervalDescr.clone();
		// Both children are reparented so updates from the clone's children reach the clone.
		curve.m_intervalDescr.setParent(curve);
		curve.m_function = (PuFunction) m_function.clone();
		curve.m_function.setParent(curve);
		return curve;
	}


	public void copy(PsObject object) {
		super.copy(object);
		if (!(object instanceof PgCurveF))	return;
		PgCurveF curve = (PgCurveF)object;
		m_intervalDescr.copy(curve.m_intervalDescr);
		m_function.copy(curve.m_function);
	}

	public String toString() {
		StringBuffer string = new StringBuffer("");
		string.append(super.toString());
		string.append("\t ******* PgCurveF *********\n");
		string.append(m_intervalDescr.toString());
		string.append(m_function.toString());
		return string.toString();
	}

	////////////////////////////////////////////////////////////////////
	//
	//  UPDATE METHODS
	//

	// getting Updates from Children
	public boolean update(Object event) {
		if(event == null)	return super.update(null);

		// A change on the curve or its Info inspector resamples the curve before the superclass is
		// notified.
		if(event == this || event == getInspector("Info")) {
			compute();
			// Continue with update of superclass.
			return super.update(event);
		}
		// Child changes are routed through update(this), so sampling happens in one place.
		if(event == m_intervalDescr)	return update(this);
		if(event == m_function)		return update(this);
		return super.update(event);
	}


	////////////////////////////////////////////////////////////////////
	//
	//  INCLUDE PROPERTY - ACCESS METHODS
	//


	/** 
	 * Return interval descriptor.
	 * The values are output arguments and can be modified and 
	 * put into the polygon again.
	 */
	public PuIntervalDescr getInterval() {
		// Returns the live descriptor; changes to it take effect on the next compute.
		return m_intervalDescr;
	}

	/** 
	 * Set interval descriptor.
	 * The descriptor is copied into the geometry.
	 */
	public boolean setInterval(PuIntervalDescr intervalDescr) {
		// A null argument warns, returns false and leaves the descriptor unchanged.
		if(intervalDescr == null) {
			PsDebug.warning("missing interval descr.");
			return false;
		}
		m_intervalDescr.copy(intervalDescr);
		return true;
	}


	/** 
	 * Return function defining the curve.
	 */
	public PuFunction getFunction() {
		return m_function;
	}

	/** 
	 * Set function defining the curve.
	 * The number of functions must coincide with the dimension of the vertices.
	 */
	public boolean setFunction(PuFunction function) {
		if(function == null) {
			PsDebug.warning("missing argument function.");
			return false;
		}
		// A function whose count differs from the vertex dimension is rejected, and the current
		// function is kept.
		if(function.getNumFunctions() != getDimOfVertices()) {
			PsDebug.warning("number of functions differs from "
				+"dimension of vertices.");
			return false;
		}
		m_function.copy(function);
		return true;
	}


	////////////////////////////////////////////////////////////////////
	//
	//  COMPUTE
	//


	/** 
	 * Compute the vertices by sampling the curve with linear splines.
	 */
	public void compute() {
		// The vertex count always follows the discretization, so earlier vertices beyond it are
		// dropped.
		int nbVertices = m_intervalDescr.getDiscr();
		setNumVertices(nbVertices); // set number of vertices

		PdVector position = new PdVector(m_dim);
		double[] params = new double[1];
		for(int i=0; i<nbVertices; i++) {
			// Maps sample index i to its parameter value within the interval.
			params[0] = m_intervalDescr.eval(i);
			m_function.eval(position.m_data, params);
			setVertex(i, position);
		}
		// Runs after the loop, once every vertex holds its new position.
		makeVertexNormals();
	}
}
