package jvx.volume;

import java.util.Vector;

import jv.geom.PgTetraSet;
import jv.vecmath.PiVector;

/** 
 * Container for the analysis of the vertex star of an PgTetraSet.<br>
 * 
 * The vertex star consists of the tetrahedra incident to a vertex, together
 * with their neighbour relations within the star.
 * */

public class PgTetraVertexStar   {

  /** vertex index */
  protected int m_vertexIndex; 

  /** indices of tetrahedra that contain vertex m_vertexIndex */ 
  protected PiVector m_tetIndex;

  /** local index of vertex m_vertexIndex within each tetra of the star */
  protected PiVector m_vertexLocInd;

  /** true if the vertex star is closed, i.e. if there are no vertices on the border. */
  protected boolean m_bClosed;
	
  /** per tetra of the star, the star indices of the neighbouring tetras, or -1 */
  protected PiVector m_neighbourVSIndex[];	  


  public PgTetraVertexStar(){
	m_tetIndex = new PiVector();
	m_vertexLocInd = new PiVector();
	m_neighbourVSIndex = new PiVector[0];
	  if (getClass() == PgTetraVertexStar.class)
	  init();
  }
  	
  /**
   * Initialize parameters.
   */
  public void init() {
	m_tetIndex.setSize(0);
	m_vertexLocInd.setSize(0);
	m_neighbourVSIndex = new PiVector[0];
  }
  	
  // Management
  public PiVector getTetIndex() {
	return m_tetIndex;
  }
  
  public PiVector getVertexLocInd() {
	return m_vertexLocInd;
  }
  
  public PiVector[] getNeighbourVertexStarInd() {
	return m_neighbourVSIndex;
  }
  
  public boolean isClosed() {
	return m_bClosed;
  }
  
  public int getSize() {
	return m_tetIndex.getSize();
  }
  
  /**
   * Make the tetra vertex star neighbour structure. 
   * @param tetraSet input tetraSet
   * @param vertexIndex vertex to characterize
   * @param startTetra tetra to start from.  
   * A value of -1 will cause a search for an appropriate start tetra.
   */
 
  public void makeVertexStar(PgTetraSet tetraSet, int vertexIndex, int startTetra) {

	int i,l;

	m_vertexIndex = vertexIndex;
	// closed until proved otherwise
	m_bClosed = true;

	// -1 takes the lowest-index tetra that contains the vertex.
	if (startTetra == -1) {
	  // choose some starting tetra
	  int nTet = tetraSet.getNumTetras();
	  for (int i1=0; i1 < nTet;i1++) {
		if ((tetraSet.getTetra(i1)).getIndexOf(vertexIndex) != -1) {
		  // this tetra is incident to the vertex
		  startTetra = i1;
		  break;
		}
	  }
	  // A vertex in no tetra has an empty star, which is not closed.
	  if (startTetra == -1) {
		init();
		m_bClosed = false;
		return;
	  }
	}

	// array to which to append the indexFaces, one set of index faces to each position
	Vector indexFaces = new Vector();

	// first set of boundary faces from the first tetra	
	PiVector ifs = new PiVector(6);
	// initialize indexFace
	ifs.m_data[0] = startTetra;
	// Slot 0 is the tetra, slot 1 the vertex's local index (filled when processed), slots 2..5 the
	// star index of the neighbour opposite local vertex 0..3, -1 while unlinked.
	for (l=2; l<6;l++) {
	  ifs.m_data[l] = -1;
	}
	indexFaces.addElement(ifs);

	// now expand these until the fans are as large as they can get.
	for (i=0;i < indexFaces.size();i++) {
	  // Entries are appended while iterating, so the loop runs until no new tetras are reached.
	  ifs = (PiVector)indexFaces.elementAt(i);

	  int curTetra = ifs.m_data[0];
	  int locInd = (tetraSet.getTetra(curTetra)).getIndexOf(vertexIndex);
	  ifs.m_data[1] = locInd;

	  // now look at neighbours
	  PiVector nbs = tetraSet.getNeighbour(curTetra);

	  for (int j=0;j<3;j++) {
		// try out neighbours, that share a triangle containing the vertex.
		int tet = nbs.m_data[(locInd+1+j)%4];
		if (tet == -1) {
		  // A missing neighbour across a face through the vertex puts the vertex on the boundary.
		  m_bClosed = false;
		  continue;
		}
		if (ifs.m_data[2+((locInd+1+j)%4)] == -1) {
		  // neighbour tetra in this direction has not yet been propagated
		  // find index of tetra with number tet in the list of index faces.
		  int ind = -1;
		  // Linear search, so building a star costs time quadratic in its size.
		  for (int k=0;k < indexFaces.size();k++) {
			if (((PiVector)indexFaces.elementAt(k)).m_data[0] == tet) {
			  ind = k;
			  break;
			}
		  }
		  if (ind == -1) {
			// create new neighbour ifs
			PiVector newIfs = new PiVector(6);
			newIfs.m_data[0] = tet;
			ifs.m_data[2+((locInd+1+j)%4)] = indexFaces.size();
			// and neighbour relation to old one
			PiVector tetNbs = tetraSet.getNeighbour(tet);
			// Back-link: the face of the new tetra shared with the current one points to star
			// index i.
			for (int k=0;k<4;k++) {
			  if (tetNbs.m_data[k] == ifs.m_data[0]) {
				newIfs.m_data[2+k] = i;
			  } else {
				newIfs.m_data[2+k]  = -1;
			  }
			}
			indexFaces.addElement(newIfs);
		  } else {
			// neighbour exists, not yet inserted info into neighbour
			ifs.m_data[2+((locInd+1+j)%4)] = ind;
			// but there is not always a neighbour in this direction
			PiVector tetNbs = tetraSet.getNeighbour(tet);
			// The neighbour may not list the current tetra, and then no back-link is written.
			int indOldTetra = tetNbs.getIndexOf(curTetra);
			if (indOldTetra == -1) continue; 
			((PiVector)indexFaces.elementAt(ind)).m_data[2+indOldTetra] = i;
		  }
		}
	  }
	}

	// copy all to return values
	int r_size = indexFaces.size();

	m_tetIndex.setSize(r_size);
	m_vertexLocInd.setSize(r_size);
	m_neighbourVSIndex = new PiVector[r_size];

	// Neighbour vectors hold star indices, not tetra indices.
	for (i=0;i<r_size;i++) {
	  ifs = (PiVector)indexFaces.elementAt(i);
	  m_tetIndex.m_data[i] = ifs.m_data[0];
	  m_vertexLocInd.m_data[i] = ifs.m_data[1];
	  m_neighbourVSIndex[i] = new PiVector(4);
	  for (l=0;l<4;l++) {
		m_neighbourVSIndex[i].m_data[l] = ifs.m_data[2+l];
	  }
	}
  }

	// The next function takes care of the tetras touching a vertex.
	// u is the vertex-index, tetra[u] is the index of a tetrahedron 
	// that touches the vertex, or -1 if no tetrahedron touches the vertex.

	public static PiVector getTetraPerVertex(PgTetraSet tetraSet){

		int nVert = tetraSet.getNumVertices();
		int nTet = tetraSet.getNumTetras();

		PiVector tetra = new PiVector(nVert);
		// -1 marks vertices that no tetra references.
		tetra.setConstant(-1);
		PiVector t;
		for(int i=0;i<nTet;i++){
			t = tetraSet.getTetra(i);
			for(int j=0;j<4;j++){
				int u = t.m_data[j];
				// Only the first, lowest-index tetra is kept per vertex.
				if(tetra.m_data[u] < 0) tetra.m_data[u] = i;
			}
		}
		return tetra;
	}
}
