/*
 * Builds a sphere as a quadrilateral mesh by sampling a two-variable parametric function over a
 * rectangular (u,v) grid. The radius lives in a PuDouble and the centre in m_base. compute pushes
 * both into the function's parameters r1, x, y and z, evaluates the function at every grid node,
 * and then rebuilds connectivity, boundary, normals and texture coordinates. update sends changes
 * of the domain, the function or the radius through the same compute path, and init restores
 * centre and radius from their stored defaults.
 */
package jvx.primitive;

import jv.function.PuFunction;
import jv.geom.PgElementSet;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.vecmath.PdVector;

import jvx.surface.PgDomainDescr;

/** 
 * Parametric Geometry Class for Spheres.
 */

public class PgSphere extends PgElementSet {

/**
 * Discretization of domain.
 */
protected PgDomainDescr	m_domainDescr;

/**
 * Function describing the sphere.
 */
protected PuFunction m_function;

/**
 * Center of sphere.
 */
protected PdVector	m_baseDef;
protected PdVector	m_base;

/**
 * Radius of sphere.
 */
protected double	m_radiusDef;
protected PuDouble	m_radius;


/** 
 * Constructor.
 */
public PgSphere() {
	super(3);
	// Give it a name.
	setName("Sphere");
	setTag(10);
	// 	Create discretization descriptor for domain.
	m_domainDescr = new PgDomainDescr(2);	// two parameters.
	m_domainDescr.setParent(this);
	m_domainDescr.setName(PsConfig.getMessage(true, 45000, "Domain"));
	m_domainDescr.setMaxSize(-10., -10., 10., 10.);		// Default domain size.
	// u runs over a full turn from 0 to 2π and v from -π/2 to π/2, so with the expressions below u
	// is the longitude and v the latitude.
	m_domainDescr.setSize(0.,-Math.PI/2., Math.PI*2, Math.PI/2);
	m_domainDescr.setDiscr(25,15);

	// Create function describing the sphere
	m_function = new PuFunction(2,3);
	m_function.setParent(this);
	m_function.setName(PsConfig.getMessage(true, 45000, "Sphere"));
	m_function.setVariables(new String[] {"u", "v"});
	m_function.addParameter("r1", 1.);
	m_function.addParameter("x", 0.);
	m_function.addParameter("y", 0.);
	m_function.addParameter("z", 0.);
	// With r1 = 1 and centre 0, u = 0, v = 0 gives (1,0,0), and v = π/2 gives the pole (0,0,1).
	m_function.setExpression(0,"x+r1*cos(u)*cos(v)");
	m_function.setExpression(1,"y+r1*sin(u)*cos(v)");
	m_function.setExpression(2,"z+r1*sin(v)");

	m_baseDef	= new PdVector(3);
	m_base	= new PdVector(3);
	m_radiusDef = 1.0;
	m_radius = new PuDouble(PsConfig.getMessage(true, 54000, "Radius"), this);

	// Check if this instance is member of super class or derived class.
	if (getClass() == PgSphere.class)
	init();
}

/** 
 * Initialize sphere.
 */
public void init() {
	super.init();
	m_domainDescr.init();
	// The centre is restored from m_baseDef, which only setBase changes, so values written into
	// m_base directly are discarded by a reset.
	m_base.copy(m_baseDef);
	// The bounds scale with the default radius: with m_radiusDef = 1 the call receives 0, 10, 0.1
	// and 1.
	m_radius.setDefBounds(0., 10.*m_radiusDef, m_radiusDef/10., m_radiusDef);
	m_radius.setDefValue(m_radiusDef);
	m_radius.init();
}

/**
 * Generate a clone of this object.
 */
public Object clone() {
	PgSphere clone = (PgSphere) super.clone();
	clone.m_domainDescr = (PgDomainDescr) m_domainDescr.clone();
	clone.m_domainDescr.setParent(clone);
	clone.m_function = (PuFunction) m_function.clone();
	clone.m_function.setParent(clone);
	clone.m_base	= (PdVector)	m_base.clone();
	clone.m_baseDef	= (PdVector)	m_baseDef.clone();
	clone.m_radius	= (PuDouble)	m_radius.clone();
	// Each copied member is re-parented to the clone so its change events trigger the clone's
	// compute and not this sphere's.
	clone.m_radius.setParent(clone);
	return clone;
}

/**
 * Make a deep copy of input object.
 * @param o	object to be copied.
 */
public void copy(PsObject o) {
    super.copy(o);
	if (!(o instanceof PgSphere)) return;
    
	// Copy members of sphere.
    PgSphere surf = (PgSphere)o;
	m_domainDescr.copy(surf.m_domainDescr);
	m_function.copy(surf.m_function);
	m_base.copy(surf.m_base);
	m_baseDef.copy(surf.m_baseDef);
	m_radius.copy(surf.m_radius);
}

/**
 * Dump information about this instance.
 */
public String toString() {
	StringBuffer sb = new StringBuffer("");
	sb.append(super.toString());
	sb.append("\t ******* PgSphere *********\n");
	sb.append(m_domainDescr.toString());
	sb.append(m_base.toString());
	sb.append(m_radius.toString());
	return sb.toString();
}


/** 
 * Get updates from observed objects.
 * @param event  Object which notices an event.
 */
public boolean  update(Object event) {
	if (event == null) return super.update(null);
	if (event == this) {
		compute();
		return super.update(event);
	} else if (event == m_domainDescr) {
		return update(this);
	} else if (event == m_function) {
		// Domain, function and radius changes are all folded into update(this), which recomputes
		// the whole mesh before propagating.
		return update(this);
	} else if (event == m_radius) {
		return update(this);
	} else return super.update(event);
}

/**
 * Get domain descriptor.
 * @return sphere domain descriptor.
 * @see PgDomainDescr
 */
public PgDomainDescr getDomainDescr() {
	return m_domainDescr;
}

/**
 * Set domain descriptor.
 * @param domainDescr descriptor to be set.
 * @see PgDomainDescr
 */
public void setDomainDescr(PgDomainDescr domainDescr) {
	if (domainDescr == null) {
		PsDebug.warning("missing argument domainDescr");
		return;
	}
	m_domainDescr.copy(domainDescr);
}

/**
 * Get radius of sphere.
 * @return current sphere radius.
 */
public double getRadius() {
	return m_radius.getValue();
}

/**
 * Set sphere radius.
 * @param radius value to be set as radius.
 */
public void setRadius(double radius) {
	m_radiusDef = radius;
	m_radius.setValue(radius); 
}

/**
 * Get base point of sphere.
 * @return sphere base point.
 */
public PdVector getBase() { 
	return m_base;
}

/**
 * Set base point of sphere.
 * @param basePoint value to be set as center.
 */
public void setBase(PdVector basePoint) { 
	// Setting both the default and the current centre means a later init keeps this centre; the
	// mesh changes only on the next compute.
	m_baseDef.copy(basePoint);
	m_base.copy(basePoint);
}


/**
 * Compute vertices of sphere according base point 
 * and radius, domain descriptor and function.
 */
public void compute() {
	// Parameters are refreshed at the start of each compute so the current radius and centre reach
	// the expressions before any node is evaluated.
	m_function.setParameter("r1",m_radius.getValue());
	m_function.setParameter("x",m_base.getEntry(0));
	m_function.setParameter("y",m_base.getEntry(1));
	m_function.setParameter("z",m_base.getEntry(2));
	
	int size1 = m_domainDescr.getNumULines();
	int size2 = m_domainDescr.getNumVLines();
	// Grid nodes are stored row by row, pos = i*size2 + j: with 25 u-lines and 15 v-lines there
	// are 375 vertices, and node (2,3) is vertex 33.
	setNumVertices(size1*size2);

	// Evaluate the function at each grid point of the domain.
	double[] param = new double[2];
	PdVector v = new PdVector(m_dim);
	for (int i = 0, pos = 0; i < size1; i++) { 
		for (int j = 0; j < size2; j++, pos++) { 
			m_domainDescr.eval(param, i, j);
			// v is reused for every node, so setVertex has to take its values before the next
			// evaluation overwrites its data.
			m_function.eval(v.m_data, param);
			setVertex(pos,v);
		}
	}

	// definition of 4 vertices per quad.
	setDimOfElements(4);
	
	makeQuadrConn(size1, size2); 
	makeQuadrBnd(size1, size2); 

	// make their normals and texture coordinates.
	makeElementNormals();
	makeVertexNormals();
	makeVertexTextureFromUV();
}

/** 
 * Make vertex texture coordinates for faces of surf from domain description.
 * @return true if all work fine.
 */
public boolean makeVertexTextureFromUV() {
	if (m_numVertices == 0) return true;
	// With no vertices or no descriptor there is nothing to texture, and the method still reports
	// success.
	if (m_domainDescr == null) return true; 
	return makeVertexTextureFromUV(m_domainDescr.getNumULines(), m_domainDescr.getNumVLines(), 0); 
} 

} // PgSphere
