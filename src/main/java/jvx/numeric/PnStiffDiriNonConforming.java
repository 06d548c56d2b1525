package jvx.numeric;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuVectorGeom;

/**
 * Internal struct to store the stiffness matrix of a finite element method. In
 * addition a method init() is provided to compute the standard stiffness matrix
 * out of some PgElementSet and therefore to fill the structure with the correct
 * entries. Standard uses the pwl Dirichlet form where a nonconforming
 * discretization is used anywhere but at the Dirichlet boundary where it is
 * conforming.
 */

public class PnStiffDiriNonConforming extends PnStiffMatrix {

	/**
	 * Constructor. Sets the size of the matrix to the number of vertices of the
	 * element set, allocates the rows and, if this class is not subclassed,
	 * computes the entries.
	 */
	public PnStiffDiriNonConforming(PgElementSet eleSet) {
		super(eleSet);
		PiVector[] elems = eleSet.getElements();
		PiVector[] nextElems = eleSet.getNeighbours();

		// setSize has to run before the counting loop, because m_snoe, m_sindx and m_stiff are
		// indexed by vertex number up to m_iSize.
		setSize(eleSet.getNumVertices()); // resize if necessary
		m_noe = eleSet.getNumElements();

		// first fill up auxiliary matrix m_snoe with the number of entries
		// in each row
		int nvert; // local index of the opposite vertex in the neighbour
		int[] vert;
		// m_snoe is reused as a counter of entries per row, so it must start at zero. Leftover
		// counts from a larger or earlier mesh would otherwise overallocate rows.
		m_snoe.setConstant(0); // Resets entries, 1 hold afterwards entries
								// needed in each row for matrix.
		for (int i = 0; i < m_noe; i++) { // counts the entries for each element
			for (int j = 0; j < 3; j++) {
				// Each vertex is hit twice per element, once as j+1 and once as j+2, which
				// reserves one slot for each of its two neighbours in this element.
				m_snoe.m_data[elems[i].m_data[(j + 1) % 3]] += 1; // entry to vertex j+1 in same element
				m_snoe.m_data[elems[i].m_data[(j + 2) % 3]] += 1; // entry to vertex j+2 in same element
				// more entries needed only if no boundary element
				if (nextElems[i].getEntry((j + 1) % 3) > -1) {
					// A neighbour across the edge also reserves slots on the rows of its own
					// vertices. The shared edge is visited for two values of j, so these counts
					// are upper bounds, not exact column counts.
					vert = elems[nextElems[i].getEntry((j + 1) % 3)].m_data;
					// nvert is the local index in the neighbour of its vertex off the shared edge,
					// so nvert+1 and nvert+2 select the two vertices on that edge.
					nvert = eleSet.getOppVertexLocInd(i, (j + 1) % 3);
					m_snoe.m_data[vert[(nvert + 1) % 3]] += 1; // entry to vertex j+1 in neighbouring element
					m_snoe.m_data[vert[(nvert + 2) % 3]] += 1; // entry to vertex j+2 in neighbouring element
				}
				if (nextElems[i].getEntry((j + 2) % 3) > -1) {
					vert = elems[nextElems[i].getEntry((j + 2) % 3)].m_data;
					nvert = eleSet.getOppVertexLocInd(i, (j + 2) % 3);
					m_snoe.m_data[vert[(nvert + 1) % 3]] += 1; // entry to vertex j+1 in neighbouring element
					m_snoe.m_data[vert[(nvert + 2) % 3]] += 1; // entry to vertex j+2 in neighbouring element
				}
			}
		}

		// Rows that got no count belong to vertices used by no element. They get no diagonal slot
		// and no storage, and every later loop skips them through the same m_snoe test.
		for (int i = 0; i < m_iSize; i++) {
			// add one entry for diagonal of matrix if entry is nonzeros in this
			// row
			if (m_snoe.m_data[i] > 0)
				m_snoe.m_data[i] += 1;
		}

		for (int i = 0; i < m_iSize; i++) {
			// allocates memory for the arrays indx and stiff, if needed
			if (m_snoe.m_data[i] > 0) {
				// Existing rows are resized in place, so a row kept from an earlier allocation is
				// reused rather than replaced.
				if (m_sindx[i] == null) {
					m_sindx[i] = new PiVector(m_snoe.m_data[i]);
				}
				else
					m_sindx[i].setSize(m_snoe.m_data[i]);
				if (m_stiff[i] == null) {
					m_stiff[i] = new PdVector(m_snoe.m_data[i]);
				}
				else {
					m_stiff[i].setSize(m_snoe.m_data[i]);
				}
			}
		}


		// Only the exact class computes entries here. Java dispatches init() to a subclass
		// override even from this constructor, and that override would run before the subclass's
		// own fields and constructor body are set up.
		if (this.getClass() == PnStiffDiriNonConforming.class) { // not for inherited classes 
			init(eleSet);
		}

	}

	/**
	 * Computes the entries of the stiffness matrix from the cotangents of the
	 * angles of the elements. Does nothing if the element set does not match
	 * the size of the matrix.
	 */	
	public void init(PgElementSet eleSet) {
		// The base class has to be initialised before the rows are cleared and refilled below.
		super.init();

		// The rows were sized for the mesh seen at construction. If the vertex or element count
		// has changed, the entries are left untouched rather than written past the allocated rows.
		if (eleSet.getNumVertices() != m_iSize
			|| eleSet.getNumElements() != m_noe)
			return;

		PdVector[] coord = eleSet.getVertices();
		PiVector[] elems = eleSet.getElements();
		PiVector[] nextElems = eleSet.getNeighbours();

		// first reset all entries of matrix to 0
		for (int i = 0; i < m_iSize; i++) {
			if (m_snoe.m_data[i] > 0) {
				// Every column index is set to -1 so that no index from an earlier init() call
				// remains in a row before getIndex() runs again.
				m_sindx[i].setConstant(-1);
				m_stiff[i].setConstant(0.0);
			}
		}


		int[] vert;
		double ain;
		// for efficiency create the arrays before the loop
		PdVector a = new PdVector(3);
		// a and aneu are allocated once and refilled for each element. aa and aaneu alias their
		// data, so maxAbs() sees the values just written.
		double[] aa = a.m_data;
		PdVector aneu = new PdVector(3);
		double[] aaneu = aneu.m_data;
		boolean ctgWarned = false;

		int stiffChoice;
		int stiffChoice1 = 0;
		int stiffChoice2 = 1;
		int stiffChoice3 = 2;
		stiffChoice = stiffChoice1;
		for (int i = 0; i < m_noe; i++) {
			if (stiffChoice == stiffChoice1) {
				//general stiffnessMatrix
				// first compute the cotangents of the simplices
				vert = elems[i].m_data;
				PuVectorGeom.ctg(
					aa,
					coord[vert[0]],
					coord[vert[1]],
					coord[vert[2]]);
				// A cotangent above 10000 means an angle below about 1e-4 radians, which points to
				// a nearly degenerate triangle. ctgWarned limits the warning to the first such
				// element.
				if (!ctgWarned && a.maxAbs() > 10000){
					ctgWarned = true;
					PsDebug.warning(
						"ctg out of range, first in elem = "
							+ i);
				}

				// aa[k] is used as the cotangent of the angle at local vertex k. Vertex 0's
				// diagonal gets the two angles not at vertex 0, and the off-diagonal for edge
				// (0,1) below gets minus the cotangent opposite that edge. The two together keep
				// every row sum at zero. For an equilateral triangle each cotangent is about
				// 0.577, so each diagonal gains 1.155 and each off-diagonal loses 0.577.
				m_stiff[vert[0]].m_data[getIndex(vert[0], vert[0])] +=
					(aa[1] + aa[2]);
				m_stiff[vert[1]].m_data[getIndex(vert[1], vert[1])] +=
					(aa[0] + aa[2]);
				m_stiff[vert[2]].m_data[getIndex(vert[2], vert[2])] +=
					(aa[1] + aa[0]);
				// All six off-diagonal updates come in symmetric pairs, (a,b) and (b,a), so the
				// assembled matrix stays symmetric. A right angle has cotangent 0 and adds nothing
				// to the edge opposite it.
				m_stiff[vert[0]].m_data[getIndex(vert[0], vert[1])] -= aa[2];
				m_stiff[vert[1]].m_data[getIndex(vert[1], vert[0])] -= aa[2];
				m_stiff[vert[1]].m_data[getIndex(vert[1], vert[2])] -= aa[0];
				m_stiff[vert[2]].m_data[getIndex(vert[2], vert[1])] -= aa[0];
				m_stiff[vert[2]].m_data[getIndex(vert[2], vert[0])] -= aa[1];
				m_stiff[vert[0]].m_data[getIndex(vert[0], vert[2])] -= aa[1];
			}
			else if (stiffChoice == stiffChoice2) {
				//nconforming P1 Elemente
				// first compute the cotangents of the simplices
				vert = elems[i].m_data;
				PuVectorGeom.ctg(
					aa,
					coord[vert[0]],
					coord[vert[1]],
					coord[vert[2]]);
				if (!ctgWarned && a.maxAbs() > 10000){
					ctgWarned = true;
					PsDebug.warning(
						"ctg out of range, first in elem = "
							+ i);

				}


				for (int j = 0; j < 3; j++) {
					// for entry only if no boundary element:
					if (nextElems[i].getEntry(j) != -1) {
						ain = (aa[(j + 1) % 3] + aa[(j + 2) % 3]);
						// first creating all local values in loop, later writing it in local matrix
						m_stiff[vert[(j + 0) % 3]].m_data[getIndex(
							vert[(j + 0) % 3],
							vert[(j + 0) % 3])]
							+= ain * ain;

						m_stiff[vert[(j + 0) % 3]].m_data[getIndex(
							vert[(j + 0) % 3],
							vert[(j + 1) % 3])]
							-= ain * aa[(j + 2) % 3];

						m_stiff[vert[(j + 0) % 3]].m_data[getIndex(
							vert[(j + 0) % 3],
							vert[(j + 2) % 3])]
							-= ain * aa[(j + 1) % 3];

						m_stiff[vert[(j + 1) % 3]].m_data[getIndex(
							vert[(j + 1) % 3],
							vert[(j + 0) % 3])]
							-= ain * aa[(j + 2) % 3];

						m_stiff[vert[(j + 1) % 3]].m_data[getIndex(
							vert[(j + 1) % 3],
							vert[(j + 1) % 3])]
							+= aa[(j + 2) % 3] * aa[(j + 2) % 3];
						
						m_stiff[vert[(j + 1) % 3]].m_data[getIndex(
							vert[(j + 1) % 3],
							vert[(j + 2) % 3])]
							+= aa[(j + 2) % 3] * aa[(j + 1) % 3];

						m_stiff[vert[(j + 2) % 3]].m_data[getIndex(
							vert[(j + 2) % 3],
							vert[(j + 0) % 3])]
							-= ain * aa[(j + 1) % 3];

						m_stiff[vert[(j + 2) % 3]].m_data[getIndex(
							vert[(j + 2) % 3],
							vert[(j + 1) % 3])]
							+= aa[(j + 1) % 3] * aa[(j + 2) % 3];

						m_stiff[vert[(j + 2) % 3]].m_data[getIndex(
							vert[(j + 2) % 3],
							vert[(j + 2) % 3])]
							+= aa[(j + 1) % 3]
							* aa[(j + 1) % 3];

						// The element across edge j supplies the second triangle of the edge pair.
						// Its own cotangents are computed with its vertex order rotated to start
						// at oppvert.
						int midelem = nextElems[i].getEntry(j);
						int[] midvert = elems[midelem].m_data;
						int oppvert =
							eleSet.getOppVertexLocInd(i, j);

						PuVectorGeom.ctg(
							aaneu,
							coord[midvert[(oppvert + 0) % 3]],
							coord[midvert[(oppvert + 1) % 3]],
							coord[midvert[(oppvert + 2) % 3]]);
						if (!ctgWarned && aneu.maxAbs() > 10000. ) {
							ctgWarned = true;
							PsDebug.warning("ctg out of range, first in elem = "
							+ i);
						}
						double aneuin =
							(aaneu[1] + aaneu[2]);

						// nur oppvert, +0 mit inneren werten plus halbe beiträge (aus beiden elementen)
						m_stiff[vert[(j + 0) % 3]].m_data[getIndex(
							vert[(j + 0) % 3],
							midvert[(oppvert + 0) % 3])]
							+= ain * aneuin;

						m_stiff[vert[(j + 0) % 3]].m_data[getIndex(
							vert[(j + 0) % 3],
							midvert[(oppvert + 1) % 3])]
							-= 0.5 * ain * aaneu[2];

						m_stiff[vert[(j + 0) % 3]].m_data[getIndex(
							vert[(j + 0) % 3],
							midvert[(oppvert + 2) % 3])]
							-= 0.5 * ain * aaneu[1];
                       	

						m_stiff[midvert[(oppvert + 1) % 3]].m_data[getIndex(
							midvert[(oppvert + 1) % 3],
							vert[(j + 0) % 3])]
							-= 0.5 * ain * aaneu[2];

						m_stiff[midvert[(oppvert + 2) % 3]].m_data[getIndex(
							midvert[(oppvert + 2) % 3],
							vert[(j + 0) % 3])]
							-= 0.5 * ain * aaneu[1];

						//nun halbe beiträge mit innerer...
						m_stiff[vert[(j + 1) % 3]].m_data[getIndex(
							vert[(j + 1) % 3],
							midvert[(oppvert + 0) % 3])]
							-= 0.5
							* aneuin
							* aa[(j + 2) % 3];

						m_stiff[midvert[(oppvert + 0) % 3]].m_data[getIndex(
							midvert[(oppvert + 0) % 3],
							vert[(j + 1) % 3])]
							-= 0.5
							* aneuin
							* aa[(j + 2) % 3];

						m_stiff[vert[(j + 2) % 3]].m_data[getIndex(
							vert[(j + 2) % 3],
							midvert[(oppvert + 0) % 3])]
							-= 0.5
							* aneuin
							* aa[(j + 1) % 3];

						m_stiff[midvert[(oppvert + 0) % 3]].m_data[getIndex(
							midvert[(oppvert + 0) % 3],
							vert[(j + 2) % 3])]
							-= 0.5
							* aneuin
							* aa[(j + 1) % 3];

						// nun volle beiträge
						m_stiff[vert[(j + 1) % 3]].m_data[getIndex(
							vert[(j + 1) % 3],
							midvert[(oppvert + 1) % 3])]
							+= 0.5
							* aa[(j + 2) % 3]
							* aaneu[2];

						m_stiff[midvert[(oppvert + 1) % 3]].m_data[getIndex(
							midvert[(oppvert + 1) % 3],
							vert[(j + 1) % 3])]
							+= 0.5
							* aa[(j + 2) % 3]
							* aaneu[2];

						m_stiff[vert[(j + 1) % 3]].m_data[getIndex(
							vert[(j + 1) % 3],
							midvert[(oppvert + 2) % 3])]
							+= 0.5
							* aa[(j + 2) % 3]
							* aaneu[1];

						m_stiff[midvert[(oppvert + 2) % 3]].m_data[getIndex(
							midvert[(oppvert + 2) % 3],
							vert[(j + 1) % 3])]
							+= 0.5
							* aa[(j + 2) % 3]
							* aaneu[1];

						m_stiff[vert[(j + 2) % 3]].m_data[getIndex(
							vert[(j + 2) % 3],
							midvert[(oppvert + 1) % 3])]
							+= 0.5
							* aa[(j + 1) % 3]
							* aaneu[2];

						m_stiff[midvert[(oppvert + 1) % 3]].m_data[getIndex(
							midvert[(oppvert + 1) % 3],
							vert[(j + 2) % 3])]
							+= 0.5
							* aa[(j + 1) % 3]
							* aaneu[2];

						m_stiff[vert[(j + 2) % 3]].m_data[getIndex(
							vert[(j + 2) % 3],
							midvert[(oppvert + 2) % 3])]
							+= 0.5
							* aa[(j + 1) % 3]
							* aaneu[1];

						m_stiff[midvert[(oppvert + 2) % 3]].m_data[getIndex(
							midvert[(oppvert + 2) % 3],
							vert[(j + 2) % 3])]
							+= 0.5
							* aa[(j + 1) % 3]
							* aaneu[1];
					}
				}
			} else if (stiffChoice == stiffChoice3) {
				//conforming P1 Elemente
				// copy above, should be somehow joint, later...
				// first compute the cotangents of the simplices
				vert = elems[i].m_data;
				PuVectorGeom.ctg(
					aa,
					coord[vert[0]],
					coord[vert[1]],
					coord[vert[2]]);
				if (!ctgWarned && a.maxAbs() > 10000){
					ctgWarned = true;
					PsDebug.warning(
						"ctg out of range, first in elem = "
							+ i);

				}
				for (int j = 0; j < 3; j++) {
					// for entry only if no boundary element:
					if (nextElems[i].getEntry(j) != -1) {
						ain = (aa[(j + 1) % 3] + aa[(j + 2) % 3]);
						// first creating all local values in loop, later writing it in local matrix
						m_stiff[vert[(j + 0) % 3]].m_data[getIndex(
							vert[(j + 0) % 3],
							vert[(j + 0) % 3])]
							+= ain * ain;

						m_stiff[vert[(j + 0) % 3]].m_data[getIndex(
							vert[(j + 0) % 3],
							vert[(j + 1) % 3])]
							-= ain * aa[(j + 2) % 3];

						m_stiff[vert[(j + 0) % 3]].m_data[getIndex(
							vert[(j + 0) % 3],
							vert[(j + 2) % 3])]
							-= ain * aa[(j + 1) % 3];

						m_stiff[vert[(j + 1) % 3]].m_data[getIndex(
							vert[(j + 1) % 3],
							vert[(j + 0) % 3])]
							-= ain * aa[(j + 2) % 3];

						m_stiff[vert[(j + 1) % 3]].m_data[getIndex(
							vert[(j + 1) % 3],
							vert[(j + 1) % 3])]
							+= aa[(j + 2) % 3] * aa[(j + 2) % 3];

						m_stiff[vert[(j + 1) % 3]].m_data[getIndex(
							vert[(j + 1) % 3],
							vert[(j + 2) % 3])]
							+= aa[(j + 2) % 3] * aa[(j + 1) % 3];

						m_stiff[vert[(j + 2) % 3]].m_data[getIndex(
							vert[(j + 2) % 3],
							vert[(j + 0) % 3])]
							-= ain * aa[(j + 1) % 3];

						m_stiff[vert[(j + 2) % 3]].m_data[getIndex(
							vert[(j + 2) % 3],
							vert[(j + 1) % 3])]
							+= aa[(j + 1) % 3] * aa[(j + 2) % 3];

						m_stiff[vert[(j + 2) % 3]].m_data[getIndex(
							vert[(j + 2) % 3],
							vert[(j + 2) % 3])]
							+= aa[(j + 1) % 3]
							* aa[(j + 1) % 3];
						
						// new for conforming P1: jump condition along the edge in common:
						int midelem;
						double aneuin;
						midelem = nextElems[i].getEntry(j);
						int[] midvert = elems[midelem].m_data;
						int oppvert =
							eleSet.getOppVertexLocInd(i, j);
	
						PuVectorGeom.ctg(
							aaneu,
							coord[midvert[(oppvert + 0) % 3]],
							coord[midvert[(oppvert + 1) % 3]],
							coord[midvert[(oppvert + 2) % 3]]);
						if (!ctgWarned && aneu.maxAbs() > 10000. ) {
							ctgWarned = true;
							PsDebug.warning("ctg out of range, first in elem = "
							+ i);
						}
						aneuin = (aaneu[1] + aaneu[2]);
	
						// nur oppvert, +0 mit inneren werten plus halbe beiträge (aus beiden elementen)
						m_stiff[vert[(j + 0) % 3]].m_data[getIndex(
							vert[(j + 0) % 3],
							midvert[(oppvert + 0) % 3])]
							+= ain * aneuin;

						m_stiff[vert[(j + 0) % 3]].m_data[getIndex(
							vert[(j + 0) % 3],
							midvert[(oppvert + 1) % 3])]
							-= 0.5 * ain * aaneu[2];

						m_stiff[midvert[(oppvert + 1) % 3]].m_data[getIndex(
							midvert[(oppvert + 1) % 3],
							vert[(j + 0) % 3])]
							-= 0.5 * ain * aaneu[2];

						m_stiff[vert[(j + 0) % 3]].m_data[getIndex(
							vert[(j + 0) % 3],
							midvert[(oppvert + 2) % 3])]
							-= 0.5 * ain * aaneu[1];

						m_stiff[midvert[(oppvert + 2) % 3]].m_data[getIndex(
							midvert[(oppvert + 2) % 3],
							vert[(j + 0) % 3])]
							-= 0.5 * ain * aaneu[1];

						//nun halbe beiträge mit innerer...
						m_stiff[vert[(j + 1) % 3]].m_data[getIndex(
							vert[(j + 1) % 3],
							midvert[(oppvert + 0) % 3])]
							-= 0.5
							* aneuin
							* aa[(j + 2) % 3];

						m_stiff[midvert[(oppvert + 0) % 3]].m_data[getIndex(
							midvert[(oppvert + 0) % 3],
							vert[(j + 1) % 3])]
							-= 0.5
							* aneuin
							* aa[(j + 2) % 3];

						m_stiff[vert[(j + 2) % 3]].m_data[getIndex(
							vert[(j + 2) % 3],
							midvert[(oppvert + 0) % 3])]
							-= 0.5
							* aneuin
							* aa[(j + 1) % 3];

						m_stiff[midvert[(oppvert + 0) % 3]].m_data[getIndex(
							midvert[(oppvert + 0) % 3],
							vert[(j + 2) % 3])]
							-= 0.5
							* aneuin
							* aa[(j + 1) % 3];

						// nun volle beiträge
						m_stiff[vert[(j + 1) % 3]].m_data[getIndex(
							vert[(j + 1) % 3],
							midvert[(oppvert + 1) % 3])]
							+= 0.5
							* aa[(j + 2) % 3]
							* aaneu[2];

						m_stiff[midvert[(oppvert + 1) % 3]].m_data[getIndex(
							midvert[(oppvert + 1) % 3],
							vert[(j + 1) % 3])]
							+= 0.5
							* aa[(j + 2) % 3]
							* aaneu[2];

						m_stiff[vert[(j + 1) % 3]].m_data[getIndex(
							vert[(j + 1) % 3],
							midvert[(oppvert + 2) % 3])]
							+= 0.5
							* aa[(j + 2) % 3]
							* aaneu[1];

						m_stiff[midvert[(oppvert + 2) % 3]].m_data[getIndex(
							midvert[(oppvert + 2) % 3],
							vert[(j + 1) % 3])]
							+= 0.5
							* aa[(j + 2) % 3]
							* aaneu[1];

						m_stiff[vert[(j + 2) % 3]].m_data[getIndex(
							vert[(j + 2) % 3],
							midvert[(oppvert + 1) % 3])]
							+= 0.5
							* aa[(j + 1) % 3]
							* aaneu[2];

						m_stiff[midvert[(oppvert + 1) % 3]].m_data[getIndex(
							midvert[(oppvert + 1) % 3],
							vert[(j + 2) % 3])]
							+= 0.5
							* aa[(j + 1) % 3]
							* aaneu[2];

						m_stiff[vert[(j + 2) % 3]].m_data[getIndex(
							vert[(j + 2) % 3],
							midvert[(oppvert + 2) % 3])]
							+= 0.5
							* aa[(j + 1) % 3]
							* aaneu[1];

						m_stiff[midvert[(oppvert + 2) % 3]].m_data[getIndex(
							midvert[(oppvert + 2) % 3],
							vert[(j + 2) % 3])]
							+= 0.5
							* aa[(j + 1) % 3]
							* aaneu[1];
					}
				}
			}

		}

	}

}
