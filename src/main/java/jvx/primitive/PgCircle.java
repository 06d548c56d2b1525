package jvx.primitive;

import jv.geom.PgPolygon;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsObject;
import jv.vecmath.PdVector;

/**
  The class PgCircle is a subclass of the Geometry class PgPolygon.
  It produces a circle out of a closed polygon.
  */

public class PgCircle extends PgPolygon {
	protected PdVector m_baseDef, m_base;
	protected double m_radiusDef; 
	protected PuDouble m_radius; 

	////////////////////////////////////////////////////////////////////
	//
	//  CONSTRUCTOR METHODS
	//


	public PgCircle() { 
		super(2); // dim of vertices 2
		setName("Circle"); 
		setTag(10);
		m_baseDef = new PdVector(2);
		m_base    = new PdVector(2);
		m_radiusDef = 1.0;
		m_radius = new PuDouble(PsConfig.getMessage(true, 54000, "Radius"), this);
		// Runs init only when the object is exactly a PgCircle. A subclass must call init from its
		// own constructor, after its own fields exist.
		if(getClass() == PgCircle.class) init(); // init for derived class
	}

	public void init() {
		super.init();
		setClosed(true);
		setNumVertices(10);
		// Restores the midpoint last given to setBase, so a reset returns there and not to the
		// origin.
		m_base.copy(m_baseDef);
		// define modes for radius.
		m_radius.setDefBounds(0.0, 10.0* m_radiusDef, m_radiusDef/10.0, m_radiusDef);
		m_radius.setDefValue (m_radiusDef);
		m_radius.init();
	}

	////////////////////////////////////////////////////////////////////
	//
	//  DUPLICATION METHODS
	//


	public Object clone() {
		PgCircle circle;
		circle = (PgCircle) super.clone();
		if(circle == null) return null;
		circle.m_base   = (PdVector)  m_base.clone();
		circle.m_baseDef = (PdVector) m_baseDef.clone();
		circle.m_radius = (PuDouble)  m_radius.clone();
		// The cloned radius is reparented so its changes reach the clone rather than the original
		// circle.
		circle.m_radius.setParent(circle);
		return circle;
	}

	public void copy(PsObject object) {
		super.copy(object);
		if (!(object instanceof PgCircle)){
			return;
		}
		PgCircle circle = (PgCircle)object;
		m_base.copy(circle.m_base);
		m_radius.copy(circle.m_radius);
	}

	public String toString() {
		StringBuffer string = new StringBuffer("");
		string.append(super.toString());
		string.append("\t ******* PgCircle *********\n");
		string.append(m_base.toString());
		string.append(m_radius.toString());
		return string.toString();
	}

	////////////////////////////////////////////////////////////////////
	//
	//  UPDATE METHODS
	//

	public boolean update(Object event) {
		if(event == null) return super.update(null);
		// A change of the circle or its radius rebuilds the vertices before the superclass is
		// notified, and passes the circle itself on as the event.
		if(event == this || event == m_radius) {
			compute();
			return super.update(this);
		}
		return super.update(event);
	}

	////////////////////////////////////////////////////////////////////
	//
	//  INCLUDE PROPERTY - ACCESS METHODS
	//


	public double getRadius() { return m_radius.getValue(); }

	public void   setRadius(double radius) { 
		// Also becomes the default, so a later init centres the radius bounds on this value.
		m_radiusDef = radius;
		m_radius.setValue(radius); 
	}

	public PdVector getBase() {	return m_base;	}	

	public void setBase(PdVector base) {
		// Stored as the default too, so init restores this midpoint.
		m_baseDef.copy(base);
		m_base.copy(base);
	}	

	////////////////////////////////////////////////////////////////////
	//
	//  COMPUTE
	//


	/** 
	 * Compute the vertices on the circle around the base with the current radius.
	 */
	public void compute() {
		PdVector base = getBase();
		double   radius = getRadius();
		PdVector baseVector = new PdVector(m_dim);
		PdVector newVertex  = new PdVector(m_dim);
		int n = getNumVertices();

		for(int i=0; i<n; i++) {
			// Vertex i sits at angle 2*pi*i/n, so with 10 vertices the step is 36 degrees. i never
			// reaches n, so the start point is not repeated; the closed flag joins the ends. With
			// zero vertices the loop does nothing.
			double angle = 2*Math.PI * (double)i/(double)n;
			baseVector.set(Math.cos(angle), Math.sin(angle));
			newVertex.blendBase(base, radius, baseVector);
			setVertex(i, newVertex);
			// The normal is the unit direction from the midpoint to the vertex.
			setVertexNormal(i, baseVector);
		}
	}
}
