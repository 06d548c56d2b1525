package jvx.volume;

import jv.geom.PgElementSet;
import jv.geom.PgTetraSet;
import jv.number.PuDouble;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/** 
 *  Class PgSmallTetrahedra builds a small tetrahedron inside each tetrahedron of a tetrahedron set,
 *  by blending between the centroid and the vertices. <br>
 **/

public class PgSmallTetrahedra extends PgElementSet  {
	// Fields:
	/** Set of Tetrahedra, from which the small tetrahedra are built as triangulation */
	protected PgTetraSet m_tetraSet;
	/** Size of the small tetrahedra */
	protected PuDouble		 m_tetraSize;
    
  // Constructors:
  /** Constructor for non-initialized PgSmallTetrahedra. 
    * @param dim dimension of underlying space. */
  public PgSmallTetrahedra(int dim) {
  	super(dim);
  	// Tag 10 is passed as given; its meaning is defined outside this class.
  	setTag(10);
  	// Created with this object as parent, so slider changes arrive in update() as m_tetraSize.
  	m_tetraSize = new PuDouble("Tetrahedron Size", this);
  	// Initialization only if instance of this class is created.
    if (getClass() == PgSmallTetrahedra.class)
      init();
  }
  
	//	Setup
  /** Initialization. */
  public void init() {
  	super.init();
  	// Bounds keep the blend factor in [0,1], so each small vertex stays between the centroid and
  	// its original vertex.
  	m_tetraSize.setDefBounds(0.0, 1.0, 0.01, 0.1);
  	m_tetraSize.setDefValue(0.5);
  	m_tetraSize.init();
    // Geometry is rebuilt only when a tetra set is already attached.
    if (m_tetraSet != null)
      update(m_tetraSet);
  }
	
  /** Clone method. */
  public Object clone() {
  	PgSmallTetrahedra newObject = (PgSmallTetrahedra)super.clone();
    if (newObject == null) 
    	return null;
    // Non-shared objects. The field was copied by super.clone(); cleared so that setTetraSet
    // registers the clone as a listener.
    newObject.m_tetraSet = null;
    if (m_tetraSet != null)
      newObject.setTetraSet(m_tetraSet);
    // The size parameter is cloned rather than shared, and reparented so its changes update the
    // clone.
    newObject.m_tetraSize = (PuDouble)m_tetraSize.clone();
    newObject.m_tetraSize.setParent(newObject);
    return newObject;
  }
  
  /** Copy method. */
  public void copy(PsObject object) {
    super.copy(object);
    if (object == null) 
      return;
    if (!(object instanceof PgSmallTetrahedra))
      return;
    PgSmallTetrahedra set = (PgSmallTetrahedra)object;
    m_tetraSize.copy(set.m_tetraSize);
  }
  
	//	Management
  /** Add new tetrahedron set to the listening hierarchy.
    * @param tetras element set to be added. */
  public void setTetraSet(PgTetraSet tetras) {
  	if (tetras == null) {
  		PsDebug.warning("missing tetraSet");
  		return;
  	}
  	// Re-attaching the same set is ignored, so this object is never registered twice as a
  	// listener.
  	if (m_tetraSet == tetras)
  		return;
    // Detach from the previous set first so it no longer triggers recomputation.
    removeTetraSet();
    m_tetraSet = tetras;
    m_tetraSet.addUpdateListener(this);
  }

  /** Remove tetraSet from the listening hierarchy. */
  public void removeTetraSet() {
    if (m_tetraSet == null) 
      return;
    m_tetraSet.removeUpdateListener(this);
  	m_tetraSet = null;
  }

  /** Notification of changes.
    * @param object object that has changed. */
  public boolean update(Object object) {
  	// Check if the tetrahedron set was sent.
    if ((object != null) && (object == m_tetraSet)) {
      computeTetrahedra();
      // After rebuilding, this geometry is announced as changed to its own listeners.
      return super.update(this);
    } else if (object == m_tetraSize) {
		computeTetrahedra();
		return super.update(this); 	
    }  

    // No separate treatment, but calling super to fulfill update mechanism.
    return super.update(object);
  }

 /**
	 * Make the small tetrahedra by computing the centroid for each tetrahedron.
	 */
  
  public void computeTetrahedra() {
	  	if (m_tetraSet == null) {
	  		PsDebug.warning("missing tetraSet");
	  		return;
	  	}
	  	int nTet = m_tetraSet.getNumTetras();
	  	if (nTet == 0) {
	  		PsDebug.warning("missing tetrahedra in m_tetraSet, no tetrahedron faces are computed.");
	  		// An empty tetra set also empties this geometry, so no stale small tetrahedra remain.
	  		setNumVertices(0);
	  		setNumElements(0);
	  		return;
	  	}

	  	PdVector vertices[] = m_tetraSet.getVertices();
	  	PiVector tetras[] = m_tetraSet.getTetras();
	  	// Vertex = (1-scale)*centroid + scale*vertex: 0 collapses to the centroid, 1 reproduces
	  	// the tetra, 0.5 gives the midpoints.
	  	double scale = m_tetraSize.getValue();
		setDimOfElements(3);
		// Vertices are not shared between tetras: tetra i owns vertices and faces 4*i..4*i+3, e.g.
		// 3 tetras give 12 vertices and 12 triangles.
		setNumElements(4*nTet);
		setNumVertices(4*nTet);
		// Get the colors from tetra
		boolean doCol =  m_tetraSet.hasTetraColors();
		if (doCol) {
			assureElementColors();
			showElementColors(true);
		}
		// Array with vertex indices in the faces of tetras
		int[][] iFace = PgTetraSet.FACE_TO_VERTEX;
		
		PdVector cm = new PdVector(m_tetraSet.getDimOfVertices());
		for(int i=0;i<nTet;i++){  
			// cm is reused for every tetra, so it must be cleared before accumulating.
			cm.setConstant(0);
			// Compute centroid for tetra i
			for(int j=0;j<4;j++) cm.add(vertices[tetras[i].m_data[j]]);
			// Averages the four summed vertices.
			cm.multScalar(0.25);
			// Blend between centroid and vertex j with scale
			for(int j=0;j<4;j++) m_vertex[4*i+j].blend(1-scale,cm,scale,vertices[tetras[i].m_data[j]]);
			// Set the vertex indices for the four faces of small tetras
			for(int j=0;j<4;j++){
				// FACE_TO_VERTEX gives local indices 0..3; offset by 4*i to reach this tetra's own
				// vertices.
				m_element[4*i+j].set(4*i+iFace[j][0],4*i+iFace[j][1],4*i+iFace[j][2]);
				// Set color for the face to be color for tetra i
				if (doCol) setElementColor(4*i+j, m_tetraSet.getTetraColor(i));
			}
		}
		// Recalculate the neighbours for every triangle
		makeNeighbour();
		// Calculate all Element normals again
		makeElementNormals();
		// Recalculate all inherent Vertex normals not User Normals.
		makeVertexNormals();
	}
}
