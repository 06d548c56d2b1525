/*
 * Builds a closed polygon approximating a circle whose center and radius come from function
 * expressions instead of fixed numbers. The expressions take no variables and are evaluated on
 * each compute, through getBase and getRadius, before the vertices are placed at evenly spaced
 * angles. Events from the center or radius functions re-enter update with the circle itself, so
 * compute runs first and the superclass is notified afterwards.
 */
package jvx.primitive;

import jv.function.PuFunction;
import jv.geom.PgPolygon;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.vecmath.PdVector;

/**
  The class PgCircleF is a subclass of the Geometry class PgPolygon.
  It produces a circle out of a closed polygon.
  */

public class PgCircleF extends PgPolygon {
	/**
	 * Scratch vector that getBase refills from m_baseF on each call, so callers share it and see
	 * it overwritten by the next call.
	 */
	protected PdVector m_base;
	protected PuFunction m_baseF;

	protected PuDouble m_radius; 
	protected PuFunction m_radiusF;


	////////////////////////////////////////////////////////////////////
	//
	//  CONSTRUCTOR METHODS
	//

	public PgCircleF() { 
		this(2);
	}

	public PgCircleF(int dim) { 
		super(dim); // set dimension of vertices to dim
		setName(PsConfig.getMessage(true, 45000, "Circle")); 
		setTag(10);
		m_base    = new PdVector(dim);
		// No variables and dim components, so each center coordinate is a constant expression.
		m_baseF   = new PuFunction(0, dim);
		m_baseF.setParent(this);
		m_baseF.setName(PsConfig.getMessage(true, 45000, "Center"));

		m_radius = new PuDouble(PsConfig.getMessage(true, 54000, "Radius"), this);
		m_radiusF = new PuFunction(0, 1);
		m_radiusF.setParent(this);
		m_radiusF.setName(PsConfig.getMessage(true, 45000, "Radius"));

		// Only the exact class initializes here, so a subclass can run init after its own
		// constructor has set up its fields.
		if(getClass() == PgCircleF.class) init(); // init for derived class
	}

	public void init() {
		super.init();
		setClosed(true);
		// compute reads this count, so the spacing between vertices is 2π/20.
		setNumVertices(20);
		m_baseF.init();
		m_radiusF.init();
	}

	/**
	 * Each center coordinate becomes 0 and the radius 1, so compute yields a unit circle at the
	 * origin.
	 */
	public void computeSample() {
		for(int i=0; i<m_dim; i++) {
			m_baseF.setExpression(i, "0.");
		}
		m_radiusF.setExpression("1.");
		compute();
	}

	////////////////////////////////////////////////////////////////////
	//
	//  DUPLICATION METHODS
	//

	public Object clone() {
		PgCircleF circle;
		circle = (PgCircleF) super.clone();
		if(circle == null) return null;
		circle.m_base   = (PdVector)   m_base.clone();
		// Each cloned function is re-parented to the clone so its change events reach the copy,
		// not this circle.
		circle.m_baseF  = (PuFunction) m_baseF.clone();
		circle.m_baseF.setParent(circle);

		circle.m_radius  = (PuDouble)   m_radius.clone();
		circle.m_radius.setParent(circle);

		circle.m_radiusF  = (PuFunction)   m_radiusF.clone();
		circle.m_radiusF.setParent(circle);
		return circle;
	}


	public void copy(PsObject object) {
		super.copy(object);
		if (!(object instanceof PgCircleF))	return;
        PgCircleF circle = (PgCircleF)object;
        m_base.copy(circle.m_base);
        m_baseF.copy(circle.m_baseF);
        m_radius.copy(circle.m_radius);
        m_radiusF.copy(circle.m_radiusF);
	}

	public String toString() {
		StringBuffer string = new StringBuffer("");
		string.append(super.toString());
		string.append("\t ******* PgCircleF *********\n");
		string.append(m_baseF.toString());
		string.append(m_radiusF.toString());
		return string.toString();
	}

	////////////////////////////////////////////////////////////////////
	//
	//  UPDATE METHODS
	//

	public boolean update(Object event) {
		if(event == null)	return super.update(null);
		if(event == this || event == getInspector("Info")) {
			compute();
			// Continue with update of superclass.
			return super.update(event);
		}
		// Routing through update(this) makes compute run once before the superclass sees the
		// event.
		if(event == m_baseF)	return update(this);
		if(event == m_radius) 	return update(this);
		if(event == m_radiusF)	return update(this);
		return super.update(event);
	}

	////////////////////////////////////////////////////////////////////
	//
	//  INCLUDE PROPERTY - ACCESS METHODS
	//


	public double getRadius() {
		return m_radiusF.eval();
	}
	public PuFunction getRadiusF() {
		return m_radiusF;
	}
	public void setRadiusF(PuFunction radiusF) {
		if(radiusF == null) {
			PsDebug.warning("missing argument function");
			return; 
		}
		m_radiusF.copy(radiusF);
	}
	public PdVector getBase() {
		// Evaluates the center expressions straight into m_base's array.
		m_baseF.eval(m_base.m_data);
		return m_base;
	}	
	public PuFunction getBaseF() {
		return m_baseF;
	}	
	public void setBaseF(PuFunction baseF) {
		if(baseF == null) {
			PsDebug.warning("missing argument function");
			return; 
		}
		m_baseF.copy(baseF);
	}	

	////////////////////////////////////////////////////////////////////
	//
	//  COMPUTE
	//


	/** 
	 * Compute the vertices.
	 */
	public void compute() {
		PdVector base = getBase();
		double   radius = getRadius();
		PdVector baseVector = new PdVector(m_dim);
		PdVector newVertex  = new PdVector(m_dim);
		int n = getNumVertices();

		for(int i=0; i<n; i++) {
			// With n=20 and i=5 the angle is π/2, giving direction (0,1) and a vertex one radius
			// above the center.
			double angle = 2*Math.PI * (double)i/(double)n;
			baseVector.set(Math.cos(angle), Math.sin(angle));
			newVertex.blendBase(base, radius, baseVector);
			setVertex(i, newVertex);
			// The unit direction from the center is used as the outward vertex normal.
			setVertexNormal(i, baseVector);
		}
	}
}
