package jvx.volume;

import java.awt.Color;
import java.util.Vector;

import jv.geom.PgBndElementSet;
import jv.geom.PgEdgeStar;
import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgPolygonSet;
import jv.geom.PgTetraSet;
import jv.geom.PgVectorField;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PwCleanMesh;
import jvx.project.PjWorkshop;

/**
 * Module for advanced editing operations onto cube set.
 */
public class PwCubeSet extends PjWorkshop {

	/**
	 * Contains CubeSet to process.
	 */
	protected PgCubeSet m_cubeSet;


	/**
	 * Indices of the two faces of a cube adjacent to each of its twelve local
	 * edges.
	 */
	public static final int FACE_AT_EDGE[][] = { { 2, 4 }, { 3, 4 }, { 2, 5 },
			{ 3, 5 }, { 0, 4 }, { 1, 4 }, { 0, 5 }, { 1, 5 }, { 0, 2 }, { 1, 2 },
			{ 0, 3 }, { 1, 3 } };

	/**
	 * Types of refinement of a cube into eight subcubes, differing in the
	 * vertex ordering of the subcubes.
	 */
	public static final int SPLIT_PARALLEL = 0;
	public static final int SPLIT_STAR = 1;
	/**
	 * This field is static, so it is shared by every instance and read by refineConnectivity for
	 * both vertices and textures.
	 */
	public static int m_refineToEightType = SPLIT_STAR;

	/**
	 * Types of tet splittings. SPLIT_TO_SIX .. split each cube into six tets
	 * SPLIT_TO_TWELVE .. similar, but has additional apex in center of cube.
	 */
	public static final int SPLIT_TO_SIX = 0;
	public static final int SPLIT_TO_TWELVE = 1;
	public int m_tetSplittingMode = SPLIT_TO_TWELVE;

	/**
	 * Optional actions to apply when making tetrahedra.
	 */
	public boolean m_bRefineBeforeSplitting = false;
	public boolean m_bAddCubeAlignedFrameField = false;
	public boolean m_bAddTetAlignedFrameField = true;
	public boolean m_bOrthonormalizeFrame = true;

	public boolean m_bAddTexturePerCube = false;
	/**
	 * m_bAddBoundaryElementSet only takes effect together with SPLIT_TO_TWELVE and
	 * m_bAddTetAlignedFrameField.
	 */
	public boolean m_bAddBoundaryElementSet = false;
	public boolean m_bAddRotationField = false;

	/**
	 * Constructor
	 */
	public PwCubeSet() {
		super("CubeSet Refinement");
		// init runs only for this exact class, not for subclasses.
		if (getClass() == PwCubeSet.class)
			init();
	}

	/**
	 * Initialize.
	 */
	public void init() {
		;
	}

	/**
	 * Receive update events.
	 */
	public boolean update(Object event) {
		return super.update(event);
	}

	/**
	 * Simple geometry verification.
	 */
	@Override
	public void setGeometry(PgGeometry geom) {
		super.setGeometry(geom);
		// A geometry that is not a PgCubeSet throws ClassCastException here, after the base class
		// has already stored it.
		m_cubeSet = (PgCubeSet) geom;
	}

	/**
	 * Returns a new Element Set of Dimensionality 8!
	 */
	public static PgElementSet convertToElementSet(PgCubeSet cubeSet) {
		PgElementSet elementSet = new PgElementSet(cubeSet.getDimOfVertices());

		// first add all vertices
		int numVertices = cubeSet.getNumVertices();
		elementSet.setNumVertices(numVertices);
		for (int i = 0; i < numVertices; i++)
			elementSet.setVertex(i, PdVector.copyNew(cubeSet.getVertex(i)));

		int numCubes = cubeSet.getNumCubes();
		elementSet.setDimOfElements(8);
		elementSet.setNumElements(numCubes);
		for (int i = 0; i < numCubes; i++)
			elementSet.setElement(i, PiVector.copyNew(cubeSet.getCube(i)));
		// Colors are transferred only if the cube set has them.
		if (cubeSet.hasCubeColors()) {
			elementSet.assureElementColors();
			for (int i = 0; i < numCubes; i++)
				elementSet.setElementColor(i, cubeSet.getCubeColor(i));
			elementSet.showElementColors(cubeSet.isShowingCubeColors());
		}
		return elementSet;
	}

	/**
	 * Create three vector fields on cube set.
	 */
	public static PgVectorField[] addAlignedFrameField(PgCubeSet cubeSet,
			boolean doAdd) {
		int numCubes = cubeSet.getNumCubes();

		// Create three axes of frame
		PgVectorField vf[] = new PgVectorField[3];
		// init vector fields "along" the three axes...
		for (int k = 0; k < 3; k++) {
			vf[k] = new PgVectorField(3, PgVectorField.ELEMENT_BASED);
			vf[k].setGeometry(cubeSet);
			vf[k].setBasedOn(PgVectorField.ELEMENT_BASED);
			vf[k].setNumVectors(numCubes);
			for (int l = 0; l < numCubes; l++) {
				// compute average of edges along this direction of cube
				PiVector cube = cubeSet.getCube(l);
				int dimV = cubeSet.getDimOfVertices();
				PdVector sum = new PdVector(dimV);

				// Direction k sums edges 4k to 4k+3, each taken from its vertex 0 to its vertex 1,
				// and treats them as one direction. For example, edges of lengths 1, 1, 2, 2 along
				// x sum to 6 and normalize to the unit x vector.
				for (int i = 0; i < 4; i++) {
					for (int j = 0; j < dimV; j++) {
						sum.m_data[j] += cubeSet.getVertex(cube.m_data[PgCubeSet.LOCAL_EDGE_TO_VERTEX[4 * k
								+ i][1]]).m_data[j];
						sum.m_data[j] -= cubeSet.getVertex(cube.m_data[PgCubeSet.LOCAL_EDGE_TO_VERTEX[4 * k
								+ i][0]]).m_data[j];
					}
				}
				sum.normalize();
				vf[k].setVector(l, sum);
			}
			vf[k].setName("Field" + k);
			if (k == 0)
				vf[k].setGlobalVectorColor(new Color(191, 0, 0));
			else if (k == 1)
				vf[k].setGlobalVectorColor(new Color(0, 127, 0));
			else
				vf[k].setGlobalVectorColor(new Color(0, 0, 191));
			vf[k].setGlobalVectorSize(2);
			// The fields are always returned; doAdd only decides whether they are attached to
			// cubeSet.
			if (doAdd)
				cubeSet.addVectorField(vf[k]);
			vf[k].showIndividualMaterial(true);
		}
		return vf;
	}

	/**
	 * Let all cubes have their vertices properly ordered so they have same
	 * orientation. Does not remove singularities.
	 */
	public static void makeOrientation(PgCubeSet cubeSet) {
		int nC = cubeSet.getNumCubes();

		// Cannot fix orientation if size is less than 1.
		if (nC < 1)
			return;
		// Cannot fix orientation is no neighbourhood information is available.
		if (cubeSet.getNeighbours() == null)
			return;

		// Flags for cubes (one bit 'visited', one bit 'added to stack' ) and
		// stack of cubes to process.

		boolean[] visited = new boolean[nC];
		boolean[] inStack = new boolean[nC];
		int[] stack = new int[nC];
		int k;
		for (k = 0; k < nC; k++) {
			visited[k] = false;
			inStack[k] = false;
			stack[k] = -1;
		}

		/*
		 * put first cube in stack to be processed ...
		 */
		k = 0;

		// Also mark that is is in stack.
		stack[k] = 0;
		inStack[stack[k]] = true;
		// stack is used as a FIFO queue: k is the read position and bottom the write position.
		// inStack lets each cube enter at most once, so nC slots are enough.
		int bottom = 1; // If k == bottom ... no more cubes in stack !!!

		// Mark cube to be visited...
		visited[stack[k]] = true; // now visit..
		int next = 1; // scan position for the next not yet visited cube
		int numFlips = 0;

		// Every pass processes exactly one cube and then increments k, so the loop ends after nC
		// passes.
		while (true) {
			// all cubes processed
			if (k >= nC)
				break;

			// nothing more in stack, go to next not yet visited cube.
			if (k == bottom) {
				// The queue is empty only when every queued cube has been processed and flagged.
				// Since k < nC, some cube is still unflagged, and the scan takes it as the seed of
				// another connected component. No processed cube is adjacent to it, so it is never
				// flipped and it sets the orientation of its component.
				while (visited[next])
					next++;
				stack[k] = next;
				inStack[next] = true;
				bottom++;
			}

			int cubeId = stack[k];

			// volume under construction
			PiVector cube = cubeSet.getCube(cubeId);

			// fix neighbouring cube !!!
			PiVector nb = cubeSet.getNeighbour(cubeId);
			int nbId;

			// Check that all cubes have correct orientation.
			for (int i = 0; i < 6; i++) {
				nbId = nb.m_data[i];
				if (nb.m_data[i] != -1) {
					// Processed cubes are final. Only cubes not yet processed are compared and
					// flipped, so a queued cube can be flipped by several earlier neighbours
					// before its own turn.
					if (!visited[nbId]) // Ignore visited cubes !!!
					{
						/*
						 * Check orientation for all faces ! Emphasis: both
						 * adjacent faces. Do this by consistency ... think of
						 * first cube, then next one.
						 */
						// get index of attached face in neighbouring cube...
						int nbFaceId = cubeSet.getNeighbour(nbId).getIndexOf(
								cubeId);

						// Extract face of cube...
						PiVector face = new PiVector(
								cube.m_data[PgCubeSet.LOCAL_FACE_TO_VERTEX[i][0]],
								cube.m_data[PgCubeSet.LOCAL_FACE_TO_VERTEX[i][1]],
								cube.m_data[PgCubeSet.LOCAL_FACE_TO_VERTEX[i][2]],
								cube.m_data[PgCubeSet.LOCAL_FACE_TO_VERTEX[i][3]]);

						// Extract face of neighbouring cube !
						PiVector nbCube = cubeSet.getCube(nbId);
						// nbFaceId is the position of cubeId in the neighbour's adjacency, which
						// is the local index of the shared face in nbId.
						PiVector nbFace = new PiVector(
								nbCube.m_data[PgCubeSet.LOCAL_FACE_TO_VERTEX[nbFaceId][0]],
								nbCube.m_data[PgCubeSet.LOCAL_FACE_TO_VERTEX[nbFaceId][1]],
								nbCube.m_data[PgCubeSet.LOCAL_FACE_TO_VERTEX[nbFaceId][2]],
								nbCube.m_data[PgCubeSet.LOCAL_FACE_TO_VERTEX[nbFaceId][3]]);

						// Cubes that are oriented the same way list their shared face in opposite
						// cyclic order. After finding face[0] in nbFace, the next vertex there
						// must be face[3]. For example, face (a, b, c, d) matches nbFace (c, b, a,
						// d), because d follows a.
						int m = nbFace.getIndexOf(face.m_data[0]);
						boolean match = (nbFace.m_data[((m + 1) % 4)] == face.m_data[3]);

						/*
						 * flip cube oriention !!! (problem: the opposite face
						 * also needs reorientation !)
						 */
						if (!match) {
							numFlips++;
							// nbFaceId is not used again after the flip. The flipped cube is
							// checked against its own neighbours once it is dequeued.
							flipCube(cubeSet, nbId);
						}
						// make sure already seen cubes are not added to queue
						// more than once
						if (!inStack[nbId]) {
							stack[bottom] = nbId;
							bottom++;
							inStack[nbId] = true;
						}
					}
				}
			}

			// mark position of this cube as visited.
			visited[cubeId] = true; // mark it as visited.
			k++;
		}

	}

	/**
	 * Flip corners of cube.
	 */
	public static void flipCube(PgCubeSet cubeSet, int cubeId) {
		/*
		 * Flip vertices of cube (including face adjacencies).
		 */
		int i; // index of node of cube
		int tmp;

		// Swapping each even vertex with the following odd one reverses the cube's orientation.
		// The code treats faces 0 and 1 as the only faces exchanged by this swap, so only
		// neighbour slots 0 and 1 are swapped. The neighbours' own entries hold the cube id and
		// stay valid.
		PiVector cube = cubeSet.getCube(cubeId);
		for (i = 0; i < 4; i++) {
			tmp = cube.m_data[2 * i];
			cube.m_data[2 * i] = cube.m_data[2 * i + 1];
			cube.m_data[2 * i + 1] = tmp;
		}
		// also reverse orientation in face neighbors of cube...
		// update neighbour information of cube
		PiVector nb = cubeSet.getNeighbour(cubeId);

		// interchange neighbour on faces 0 and 1 (not across 2 and 3)...
		tmp = nb.m_data[0];
		nb.m_data[0] = nb.m_data[1];
		nb.m_data[1] = tmp;
	}

	/**
	 * Splits every cube into six tetrahedra around the diagonal from vertex 0
	 * to vertex 7. Textures and vector fields are transferred and
	 * neighbourhood information is generated.
	 */
	public static PgTetraSet splitToTetrahedra(PgCubeSet cubeSet) {

		PgTetraSet tetSet = new PgTetraSet(cubeSet.getDimOfVertices());

		tetSet.copy(cubeSet);
		int numCubes = cubeSet.getNumCubes();

		// Cube i yields tets 6i to 6i+5. The per-cube vector copies below and addFrameByCubeEdges
		// rely on this layout.
		int numTets = 6 * numCubes; // num tets computed !
		tetSet.setNumTetras(numTets);
		boolean hasCubeTextures = cubeSet.hasCubeTextures();
		if (hasCubeTextures) {
			tetSet.setDimOfTextures(cubeSet.getDimOfTextures());
			tetSet.assureTetraTextures();
		}

		for (int i = 0; i < numCubes; i++) {
			// All six tets share corners 0 and 7. Their second and third corners step around the
			// ring 1, 3, 2, 6, 4, 5, so consecutive tets share a face.
			PiVector cube = cubeSet.getCube(i);
			/*
			 * Assemble tets, 6 to each cube, diagonal from 0 to 7. Number index
			 * of cubes, set tet...
			 */
			tetSet.setTetra(i * 6 + 0, new PiVector(cube.m_data[0],
					cube.m_data[1], cube.m_data[3], cube.m_data[7]));
			tetSet.setTetra(i * 6 + 1, new PiVector(cube.m_data[0],
					cube.m_data[3], cube.m_data[2], cube.m_data[7]));
			tetSet.setTetra(i * 6 + 2, new PiVector(cube.m_data[0],
					cube.m_data[2], cube.m_data[6], cube.m_data[7]));
			tetSet.setTetra(i * 6 + 3, new PiVector(cube.m_data[0],
					cube.m_data[6], cube.m_data[4], cube.m_data[7]));
			tetSet.setTetra(i * 6 + 4, new PiVector(cube.m_data[0],
					cube.m_data[4], cube.m_data[5], cube.m_data[7]));
			tetSet.setTetra(i * 6 + 5, new PiVector(cube.m_data[0],
					cube.m_data[5], cube.m_data[1], cube.m_data[7]));
			// check and compute textures if possible ...
			if (hasCubeTextures) {

				PdVector[] cubeTex = cubeSet.getCubeTexture(i);
				tetSet
						.setTetraTexture(
								i * 6 + 0,
								new PdVector[] {
										PdVector.copyNew(cubeTex[0]),
										PdVector.copyNew(cubeTex[1]),
										PdVector.copyNew(cubeTex[3]),
										PdVector.copyNew(cubeTex[7]) });
				tetSet
						.setTetraTexture(
								i * 6 + 1,
								new PdVector[] {
										PdVector.copyNew(cubeTex[0]),
										PdVector.copyNew(cubeTex[3]),
										PdVector.copyNew(cubeTex[2]),
										PdVector.copyNew(cubeTex[7]) });
				tetSet
						.setTetraTexture(
								i * 6 + 2,
								new PdVector[] {
										PdVector.copyNew(cubeTex[0]),
										PdVector.copyNew(cubeTex[2]),
										PdVector.copyNew(cubeTex[6]),
										PdVector.copyNew(cubeTex[7]) });
				tetSet
						.setTetraTexture(
								i * 6 + 3,
								new PdVector[] {
										PdVector.copyNew(cubeTex[0]),
										PdVector.copyNew(cubeTex[6]),
										PdVector.copyNew(cubeTex[4]),
										PdVector.copyNew(cubeTex[7]) });
				tetSet
						.setTetraTexture(
								i * 6 + 4,
								new PdVector[] {
										PdVector.copyNew(cubeTex[0]),
										PdVector.copyNew(cubeTex[4]),
										PdVector.copyNew(cubeTex[5]),
										PdVector.copyNew(cubeTex[7]) });
				tetSet
						.setTetraTexture(
								i * 6 + 5,
								new PdVector[] {
										PdVector.copyNew(cubeTex[0]),
										PdVector.copyNew(cubeTex[5]),
										PdVector.copyNew(cubeTex[1]),
										PdVector.copyNew(cubeTex[7]) });
			}
		}
		/*
		 * Now bring also vector fields defined on cubes over to tetSet! 1) check
		 * if vector is based on 'Element' (that is a cube). 2) if so, produce a
		 * new field and over 6 tetras to each cube 3) if not, clone the vector
		 * field. 4) copy tag + name ....
		 */
		int numVf = cubeSet.getNumVectorFields();
		// Starting with no vector fields means each field of cubeSet is added exactly once below.
		tetSet.removeAllVectorFields();
		for (int k = 0; k < numVf; k++) {
			PgVectorField vfc = cubeSet.getVectorField(k);
			PgVectorField vft;
			// Check if vector field based on cube !
			if (vfc.getBasedOn() == PgVectorField.ELEMENT_BASED) {
				// new vector field based on tets...
				vft = new PgVectorField(vfc.getDimOfVectors());
				// A per-cube vector is repeated on each of the cube's six tets, at 6i + j.
				vft.setBasedOn(PgVectorField.ELEMENT_BASED);
				vft.setNumVectors(6 * numCubes);
				for (int i = 0; i < numCubes; i++)
					for (int j = 0; j < 6; j++)
						vft.setVector(6 * i + j, PdVector.copyNew(vfc
								.getVector(i)));
			}
			// Vector field lives on vertices, just copy !
			else
				vft = (PgVectorField) vfc.clone();

			vft.setName(vfc.getName());
			vft.showIndividualMaterial(vfc.isShowingIndividualMaterial());
			vft.setGlobalVectorColor(vfc.getGlobalVectorColor());
			vft.setGlobalVectorSize(vfc.getGlobalVectorSize());
			vft.setGlobalVectorLength(vfc.getGlobalVectorLength());
			vft.setGeometry(tetSet);
			tetSet.addVectorField(vft);
		}

		tetSet.makeNeighbour();

		return tetSet;
	}

	/**
	 * Create three vector fields on tetra set.
	 */
	public static PgVectorField[] addFrameByCubeEdges(PgTetraSet tetSet,
			boolean doAdd) {
		int numTets = tetSet.getNumTetras();

		// Create three axes of frame
		PgVectorField vf[] = new PgVectorField[3];

		int numCubes = numTets / 6;
		// The six-per-cube layout of splitToTetrahedra is required. Otherwise the method warns,
		// returns null and adds nothing.
		if (numCubes * 6 != numTets) {
			PsDebug
					.warning("Number of tetrahedra is not a multiple of six, this tetraSet is not a cube set split to tetrahedra.");
			return null;
		}

		// init vector fields "along" the three axes...
		for (int k = 0; k < 3; k++) {
			vf[k] = new PgVectorField(3, PgVectorField.ELEMENT_BASED);
			vf[k].setGeometry(tetSet);
			vf[k].setBasedOn(PgVectorField.ELEMENT_BASED);
			vf[k].setNumVectors(numTets);
			vf[k].setName("Field" + k);
		}

		/*
		 * For each of the six tets of a cube: local vertex pairs {i1, i2} of the
		 * tet edges along the three cube directions, the direction being formed
		 * as vertex i2 - vertex i1.
		 */
		int edge[][][] = {
				{ { 0, 1 }, { 1, 2 }, { 2, 3 } }, // edges of tet 0
				{ { 2, 1 }, { 0, 2 }, { 1, 3 } }, // edges of tet 1
				{ { 2, 3 }, { 0, 1 }, { 1, 2 } }, // edges of tet 2
				{ { 1, 3 }, { 2, 1 }, { 0, 2 } }, // edges of tet 3
				{ { 1, 2 }, { 2, 3 }, { 0, 1 } }, // edges of tet 4
				{ { 0, 2 }, { 1, 3 }, { 2, 1 } }, // edges of tet 5
		};

		// fill vector fields "along" the three axes...
		for (int k = 0; k < numCubes; k++) {
			for (int l = 0; l < 6; l++) {
				PiVector tet = tetSet.getTetra(k * 6 + l);
				// normalized edge along each direction of cube
				for (int j = 0; j < 3; j++) {
					// Example: tet 0 of a cube is (c0, c1, c3, c7), so the pairs {0,1}, {1,2},
					// {2,3} give c1-c0, c3-c1 and c7-c3.
					PdVector dir = PdVector.subNew(tetSet.getVertex(tet.m_data[edge[l][j][1]]),
							tetSet.getVertex(tet.m_data[edge[l][j][0]]));
					dir.normalize();
					vf[j].setVector(6 * k + l, dir);
				}
			}
		}

		vf[0].setGlobalVectorColor(new Color(191, 0, 0));
		vf[1].setGlobalVectorColor(new Color(0, 127, 0));
		vf[2].setGlobalVectorColor(new Color(0, 0, 191));

		for (int k = 0; k < 3; k++) {
			vf[k].setGlobalVectorSize(2);
			if (doAdd)
				tetSet.addVectorField(vf[k]);
			vf[k].showIndividualMaterial(true);
		}
		return vf;
	}

	/**
	 * Splits every cube into twelve tetrahedra, two per face, with a new apex
	 * vertex in the center of the cube. Textures and vector fields are
	 * transferred and neighbourhood information is generated.
	 */
	public static PgTetraSet splitTo12Tetrahedra(PgCubeSet cubeSet) {

		PgTetraSet tetSet = new PgTetraSet(cubeSet.getDimOfVertices());
		tetSet.copy(cubeSet);

		// Add space for vertices in the middle of cubes
		int numVertices = tetSet.getNumVertices();
		int numCubes = cubeSet.getNumCubes();
		tetSet.setNumVertices(numVertices + numCubes);
		// The apex of cube i is vertex numVertices + i, placed at the center that
		// getCenterOfElement computes from the cube's corners.
		for (int i = 0; i < numCubes; i++)
			tetSet.setVertex(numVertices + i, PgGeometry.getCenterOfElement(null,
					cubeSet.getVertices(), cubeSet.getCube(i).m_data));

		// Now assemble the 12 tets...
		int numTets = 12 * numCubes;
		// The tets of cube i occupy slots i*12 to i*12+11, two per face k, at i*12+2k and
		// i*12+2k+1.
		tetSet.setNumTetras(numTets);
		boolean hasCubeTextures = cubeSet.hasCubeTextures();
		if (hasCubeTextures) {
			tetSet.setDimOfTextures(cubeSet.getDimOfTextures());
			tetSet.assureTetraTextures();
		}

		PiVector face = new PiVector(4);
		for (int i = 0; i < numCubes; i++) {
			PiVector cube = cubeSet.getCube(i);
			// compute mean of textures if necessary
			PdVector meantexture = null;
			// The apex gets the mean of the eight corner textures.
			if (hasCubeTextures) {
				PdVector[] cubeTex = cubeSet.getCubeTexture(i);
				meantexture = PdVector.copyNew(cubeTex[0]);
				for (int k = 1; k < 8; k++)
					meantexture.add(cubeTex[k]);
				meantexture.multScalar(1.0 / 8);
			}
			for (int k = 0; k < 6; k++) {
				for (int j = 0; j < 4; j++)
					face.m_data[j] = cube.m_data[PgCubeSet.LOCAL_FACE_TO_VERTEX[k][j]];
				// split the face along the diagonal through its smallest vertex
				// index, so adjacent cubes split a shared face the same way
				if ((face.m_data[0] < face.m_data[1] && face.m_data[0] < face.m_data[3])
						|| (face.m_data[2] < face.m_data[1] && face.m_data[2] < face.m_data[3])) {
					// In both branches, tet vertices 0 and 2 are the ends of the face diagonal and
					// vertex 3 is the apex. addFrameByCubeEdges12 relies on this.
					tetSet.setTetra(i * 12 + k * 2 + 0, new PiVector(
							face.m_data[0], face.m_data[1], face.m_data[2],
							numVertices + i));
					tetSet.setTetra(i * 12 + k * 2 + 1, new PiVector(
							face.m_data[2], face.m_data[3], face.m_data[0],
							numVertices + i));
					// check and compute textures if possible ...
					if (hasCubeTextures) {
						PdVector[] cubeTex = cubeSet.getCubeTexture(i);
						tetSet
								.setTetraTexture(
										i * 12 + k * 2 + 0,
										new PdVector[] {
												PdVector
														.copyNew(cubeTex[PgCubeSet.LOCAL_FACE_TO_VERTEX[k][0]]),
												PdVector
														.copyNew(cubeTex[PgCubeSet.LOCAL_FACE_TO_VERTEX[k][1]]),
												PdVector
														.copyNew(cubeTex[PgCubeSet.LOCAL_FACE_TO_VERTEX[k][2]]),
												PdVector.copyNew(meantexture) });
						tetSet
								.setTetraTexture(
										i * 12 + k * 2 + 1,
										new PdVector[] {
												PdVector
														.copyNew(cubeTex[PgCubeSet.LOCAL_FACE_TO_VERTEX[k][2]]),
												PdVector
														.copyNew(cubeTex[PgCubeSet.LOCAL_FACE_TO_VERTEX[k][3]]),
												PdVector
														.copyNew(cubeTex[PgCubeSet.LOCAL_FACE_TO_VERTEX[k][0]]),
												PdVector.copyNew(meantexture) });
					}
				} else {
					// Example: for face (5, 2, 9, 7) the smallest index 2 is at position 1, both
					// tests fail, and the face is split along 2-7.
					tetSet.setTetra(i * 12 + k * 2 + 0, new PiVector(
							face.m_data[1], face.m_data[2], face.m_data[3],
							numVertices + i));
					tetSet.setTetra(i * 12 + k * 2 + 1, new PiVector(
							face.m_data[3], face.m_data[0], face.m_data[1],
							numVertices + i));
					// check and compute textures if possible ...
					if (hasCubeTextures) {
						PdVector[] cubeTex = cubeSet.getCubeTexture(i);
						tetSet
								.setTetraTexture(
										i * 12 + k * 2 + 0,
										new PdVector[] {
												PdVector
														.copyNew(cubeTex[PgCubeSet.LOCAL_FACE_TO_VERTEX[k][1]]),
												PdVector
														.copyNew(cubeTex[PgCubeSet.LOCAL_FACE_TO_VERTEX[k][2]]),
												PdVector
														.copyNew(cubeTex[PgCubeSet.LOCAL_FACE_TO_VERTEX[k][3]]),
												PdVector.copyNew(meantexture) });
						tetSet
								.setTetraTexture(
										i * 12 + k * 2 + 1,
										new PdVector[] {
												PdVector
														.copyNew(cubeTex[PgCubeSet.LOCAL_FACE_TO_VERTEX[k][3]]),
												PdVector
														.copyNew(cubeTex[PgCubeSet.LOCAL_FACE_TO_VERTEX[k][0]]),
												PdVector
														.copyNew(cubeTex[PgCubeSet.LOCAL_FACE_TO_VERTEX[k][1]]),
												PdVector.copyNew(meantexture) });
					}
				}
			}
		}

		// Vector Fields ...
		// see method splitToTetrahedra ...
		int numVf = cubeSet.getNumVectorFields();
		tetSet.removeAllVectorFields();
		for (int k = 0; k < numVf; k++) {
			PgVectorField vfc = cubeSet.getVectorField(k);
			PgVectorField vft;
			// Check if vector field based on cube !
			if (vfc.getBasedOn() == PgVectorField.ELEMENT_BASED) {
				// new vector field based on tets...
				vft = new PgVectorField(vfc.getDimOfVectors());
				vft.setBasedOn(PgVectorField.ELEMENT_BASED);
				// Same as for six tets, with twelve copies per cube at 12i + j.
				vft.setNumVectors(12 * numCubes);
				for (int i = 0; i < numCubes; i++)
					for (int j = 0; j < 12; j++)
						vft.setVector(12 * i + j, PdVector.copyNew(vfc
								.getVector(i)));
			}
			// Vector field lives on vertices, just copy !
			else {
				vft = (PgVectorField) vfc.clone();
				// the centre vertex of a cube gets the mean of the vectors at its corners
				vft.setGeometry(tetSet);
				for (int i = 0; i < numCubes; i++)
					PgGeometry.getCenterOfElement(vft.getVector(numVertices + i), vfc.getVectors(), cubeSet.getCube(i).m_data);
			}
			vft.setName(vfc.getName());
			vft.showIndividualMaterial(vfc.isShowingIndividualMaterial());
			vft.setGlobalVectorColor(vfc.getGlobalVectorColor());
			vft.setGlobalVectorSize(vfc.getGlobalVectorSize());
			vft.setGlobalVectorLength(vfc.getGlobalVectorLength());
			vft.setGeometry(tetSet);
			tetSet.addVectorField(vft);
		}
		tetSet.makeNeighbour();

		return tetSet;
	}

	/**
	 * Create three vector fields on tetra set. This version assumes that two of
	 * the 12-tets of a cube are formed together such that the diag has same
	 * dirs ! So 6 pairs are formed ...
	 */
	public static PgVectorField[] addFrameByCubeEdges12(PgTetraSet tetSet,
			boolean doAdd) {
		int numTets = tetSet.getNumTetras();

		// Create three axes of frame
		PgVectorField vf[] = new PgVectorField[3];

		int numCubes = numTets / 12;
		// On a mismatch this only warns. It still fills one frame per tet, because the loop below
		// runs over all tets.
		if (numCubes * 12 != numTets)
			PsDebug
					.warning("Number of tetrahedra is not a multiple of twalve, this tetraSet is not a cube set split to tetrahedra.");

		// init vector fields "along" the three axes...
		for (int k = 0; k < 3; k++) {
			vf[k] = new PgVectorField(3, PgVectorField.ELEMENT_BASED);
			vf[k].setGeometry(tetSet);
			vf[k].setBasedOn(PgVectorField.ELEMENT_BASED);
			vf[k].setNumVectors(numTets);
			vf[k].setName("Field" + k);
		}

		// first two directions along tet edges 0-1 and 1-2, third from the
		// midpoint of the face diagonal 0-2 to the apex
		for (int k = 0; k < numTets; k++) {
			PiVector tet = tetSet.getTetra(k);
			PdVector dir;
			dir = PdVector.subNew(tetSet.getVertex(tet.m_data[1]),
					tetSet.getVertex(tet.m_data[0]));
			dir.normalize();
			vf[0].setVector(k, dir);

			dir = PdVector.subNew(tetSet.getVertex(tet.m_data[2]),
					tetSet.getVertex(tet.m_data[1]));
			dir.normalize();
			vf[1].setVector(k, dir);

			// third direction along diag
			PdVector midpoint = PdVector.blendNew(0.5,
					tetSet.getVertex(tet.m_data[2]), 0.5,
					tetSet.getVertex(tet.m_data[0]));
			// For tets built by splitTo12Tetrahedra, vertices 0 and 2 are the diagonal ends and
			// vertex 3 is the cube's center vertex. This direction therefore runs from the face
			// toward that center.
			dir = PdVector.subNew(tetSet.getVertex(tet.m_data[3]), midpoint);
			dir.normalize();
			vf[2].setVector(k, dir);
		}

		vf[0].setGlobalVectorColor(new Color(191, 0, 0));
		vf[1].setGlobalVectorColor(new Color(0, 127, 0));
		vf[2].setGlobalVectorColor(new Color(0, 0, 191));

		for (int k = 0; k < 3; k++) {
			vf[k].setGlobalVectorSize(2);
			if (doAdd)
				tetSet.addVectorField(vf[k]);
			vf[k].showIndividualMaterial(true);
		}
		return vf;
	}

	/**
	 * Returns for two vertices of a cube the local index of the corresponding
	 * edge if exists, otherwise return -1.
	 */
	public static int getLocalEdgeIndex(PgCubeSet cubeSet, int cubeId, int vid1,
			int vid2) {
		PiVector cube = cubeSet.getCube(cubeId);
		// The order of vid1 and vid2 does not matter; the first matching edge is returned.
		for (int i = 0; i < 12; i++) {
			if ((cube.m_data[PgCubeSet.LOCAL_EDGE_TO_VERTEX[i][0]] == vid1 && cube.m_data[PgCubeSet.LOCAL_EDGE_TO_VERTEX[i][1]] == vid2)
					|| (cube.m_data[PgCubeSet.LOCAL_EDGE_TO_VERTEX[i][0]] == vid2 && cube.m_data[PgCubeSet.LOCAL_EDGE_TO_VERTEX[i][1]] == vid1)) {
				return i;
			}

		}
		// if we reach this point there was no corresponding edge.
		return -1;
	}

	/**
	 * Input: a cube with vertices belonging to a point set and the local index
	 * of an edge. Output: star of this edge and its neighbors (cubes).
	 */
	public static PgEdgeStar computeEdgeStar(PgCubeSet cubeSet, int cubeId,
			int localEdge, PgEdgeStar edgeStar) {

		// A star that is passed in is filled and returned; null creates a new one.
		if (edgeStar == null) {
			edgeStar = new PgEdgeStar();
		}

		PiVector cube = cubeSet.getCube(cubeId);

		// initialize edgeStar to be returned.
		for (int i = 0; i < 2; i++) {
			// Entries 0 and 1 hold the global vertex ids of the edge. Each cube of the star is
			// matched by these ids, so their order does not matter.
			edgeStar.setEntry(i, cube.m_data[PgCubeSet.LOCAL_EDGE_TO_VERTEX[localEdge][i]]);
		}

		// -2 marks the first step of the forward walk. It differs from -1 (boundary) and from
		// every cube id, so the face test below never matches on the first step, and the walk
		// leaves through FACE_AT_EDGE[..][0].
		int currentCube = -2;
		int secondCube = cubeId;
		int firstCube = -2;

		// try to walk around edgeStar in "forward direction"...
		// edgeTable stores cube id and local edge index of visited cubes
		Vector edgeTable = new Vector();
		// The forward walk ends when it returns to cubeId (closed star) or reaches a face without
		// a neighbour (-1).
		while (currentCube != cubeId && currentCube != -1) {
			if (currentCube != -2) {
				firstCube = secondCube;
				secondCube = currentCube;
			}
			int localEdgeIndex = getLocalEdgeIndex(cubeSet, secondCube,
					edgeStar.m_data[0], edgeStar.m_data[1]);
			edgeTable.addElement(new PiVector(secondCube, localEdgeIndex));
			int faceIndex;
			// Of the two faces at the edge, the walk leaves through the one that does not lead
			// back to the cube it came from.
			if (cubeSet.getNeighbour(secondCube).m_data[FACE_AT_EDGE[localEdgeIndex][0]] == firstCube)
				faceIndex = FACE_AT_EDGE[localEdgeIndex][1];
			else
				faceIndex = FACE_AT_EDGE[localEdgeIndex][0];
			currentCube = cubeSet.getNeighbour(secondCube).m_data[faceIndex];

			// if we get stuck in an infinite loop, we can cancel it if
			// the number q of added cubes is already larger than the
			// number of cubes in the entire cube set.
			if (edgeTable.size() > cubeSet.getNumCubes())
				break;
		}

		// if the forward walk did not return to the start cube, walk again
		// from the last visited cube in the other direction to collect the
		// whole star
		if (currentCube != cubeId) {

			// try to walk around edgeStar in "backward direction"...
			currentCube = secondCube; // return to last cell visited in the
			// forw. direct. computation
			firstCube = -1;
			// With firstCube at -1, the boundary face at the edge counts as the face the walk came
			// from. The backward walk therefore starts at the boundary end and leaves through the
			// other face. The table is rebuilt, so each cube appears once, listed from one
			// boundary end to the other.
			secondCube = -1;
			edgeTable = new Vector(); // reset table created in the forward
			// direction computation

			while (true) {
				if (currentCube == -1)
					break; // we reached the boundary, so the edge star
				// has beed computed completely.
				firstCube = secondCube;
				secondCube = currentCube;
				int localEdgeIndex = getLocalEdgeIndex(cubeSet, secondCube,
						edgeStar.m_data[0], edgeStar.m_data[1]);
				edgeTable.addElement(new PiVector(secondCube, localEdgeIndex));
				int faceIndex;
				if (cubeSet.getNeighbour(secondCube).m_data[FACE_AT_EDGE[localEdgeIndex][0]] == firstCube)
					faceIndex = FACE_AT_EDGE[localEdgeIndex][1];
				else
					faceIndex = FACE_AT_EDGE[localEdgeIndex][0];
				currentCube = cubeSet.getNeighbour(secondCube).m_data[faceIndex];

				// if we get stuck in an infinite loop, we can cancel it if
				// the number q of added cubes is bigger than the number of
				// cubes in the entire cube set.
				if (edgeTable.size() > cubeSet.getNumCubes())
					break;
			}
		}

		// On a closed star the valence is the length of the forward walk; on an open star it is
		// the length of the backward walk. Each entry pairs a cube id with the local index of the
		// edge in that cube.
		int valence = edgeTable.size();
		edgeStar.setMaxValence(valence);
		for (int i = 0; i < valence; i++) {
			edgeStar
					.addElement(((PiVector) edgeTable.elementAt(i)).m_data[0],
							((PiVector) edgeTable.elementAt(i)).m_data[1]);
		}
		return edgeStar;
	}

	/**
	 * Checks whether an edge star is closed, i.e. the first cube of the star
	 * has neighbours on both faces at the edge.
	 */
	public static boolean edgeStarIsClosed(PgCubeSet cubeSet,
			PgEdgeStar edgeStar) {

		if (edgeStar == null || edgeStar.getValence() < 1) {
			PsDebug.warning("No valid edge star!");
			return false;
		}
		// For an open star from computeEdgeStar, the first entry is a boundary end of the walk, so
		// it lacks a neighbour on one of its two faces at the edge.
		int cubeInd = edgeStar.getElementInd(0);
		int cubeEdgeInd = getLocalEdgeIndex(cubeSet, cubeInd, edgeStar.m_data[0],
				edgeStar.m_data[1]);

		PiVector neigh = cubeSet.getNeighbour(cubeInd);
		if (neigh.m_data[FACE_AT_EDGE[cubeEdgeInd][0]] != -1
				&& neigh.m_data[FACE_AT_EDGE[cubeEdgeInd][1]] != -1) {
			// two neighboring cubes were found from the start cube
			// using the given geometric edge index,
			// so the edgeStar has to be closed
			return true;
		} else
			return false;
	}

	/**
	 * Method to evaluate EdgeStar methods.
	 */
	public static void testEdgeStars(PgCubeSet cubeSet) {
		int nC = cubeSet.getNumCubes();

		double averageValence = 0;
		int closedStarsCounter = 0;
		for (int i = 0; i < nC; i++) {
			for (int j = 0; j < 12; j++) {

				PgEdgeStar edgeStar = computeEdgeStar(cubeSet, i, j, null);

				int valence = edgeStar.getValence();

				averageValence += valence;

				PsDebug.message(edgeStar.m_data[0] + " "
						+ edgeStar.m_data[1] + " - valence: " + valence);

				if (edgeStarIsClosed(cubeSet, edgeStar))
					closedStarsCounter++;
			}
		}

		PsDebug.message(12 * nC + " EdgeStars were computed");
		PsDebug.message("Closed stars: " + closedStarsCounter
				+ " - Not closed stars: " + (12 * nC - closedStarsCounter));
		// With no cubes the average is 0/0 and prints as NaN.
		PsDebug.message("Average valence: " + averageValence / (12.0 * nC));
	}

	/**
	 * Refine cubes into eight subcubes by inserting new vertices at edge
	 * midpoints, face centers and cube centers.
	 */
	public static void refineIntoEight(PgCubeSet cubeSet) {
		// Store all cubes, adjacencies and setup links to
		// 1) edge midpoints (from associated cubes and corner)
		// 2) face centers (from one or two intersecting faces)
		// 3) cube centers (resp added cell) !
		int nC = cubeSet.getNumCubes();
		// New vertices are numbered from nVert on, in the order their vertex lists are appended.
		// Vertex nVert + n is the mean of list n. For each cube the order is: its new face
		// centers, then its new edge midpoints, then its center.
		int nVert = cubeSet.getNumVertices();

		// init book-keeping arrays
		int[][] edgeRef = new int[nC][12];

		int[][] faceRef = new int[nC][6];
		int[] cubeRef = new int[nC];
		for (int i = 0; i < nC; i++) {
			cubeRef[i] = -1;
			for (int j = 0; j < 12; j++)
				edgeRef[i][j] = -1;
			for (int j = 0; j < 6; j++)
				faceRef[i][j] = -1;
		}

		// vertex lists whose centers give the new vertices
		Vector newVertexLists = new Vector();

		// index of next new vertex
		int vt = nVert;

		for (int i = 0; i < nC; i++) {
			// get cube and neighbouring cubes
			PiVector cube = cubeSet.getCube(i); // dont alter ...
			PiVector neighbour = cubeSet.getNeighbour(i);

			// 1) for faces handle centers of faces
			for (int j = 0; j < 6; j++) {
				// local neighbour if smaller and exists...
				int nbId = neighbour.m_data[j]; // if nbId = -1 => boundary face !
				// This handles boundary faces (-1) and faces whose neighbour has a smaller index.
				// Each shared face therefore gets exactly one center vertex, created by the cube
				// with the larger index and written into both cubes' faceRef.
				if (nbId < i) { // Handle only, if neigh is already done ... or no neighbour exists
					// add vertex list of this face
					newVertexLists.addElement(new PiVector(
							cube.m_data[PgCubeSet.LOCAL_FACE_TO_VERTEX[j][0]],
							cube.m_data[PgCubeSet.LOCAL_FACE_TO_VERTEX[j][1]],
							cube.m_data[PgCubeSet.LOCAL_FACE_TO_VERTEX[j][2]],
							cube.m_data[PgCubeSet.LOCAL_FACE_TO_VERTEX[j][3]]));

					// ref cube and its neighbour to new face vertex
					faceRef[i][j] = vt;
					if (nbId != -1) {
						int nbIndex = cubeSet.getNeighbour(nbId).getIndexOf(i);
						faceRef[nbId][nbIndex] = vt;
					}
					// increase vertex count !
					vt++;
				}
			}

			// 2) traverse all edges of cubes and adjust corresponding linking
			// for all cubes sharing the edge.
			for (int j = 0; j < 12; j++) {
				// handle only unused edges
				if (edgeRef[i][j] == -1) {
					// add vertex list of this edge
					newVertexLists.addElement(new PiVector(
							cube.m_data[PgCubeSet.LOCAL_EDGE_TO_VERTEX[j][0]],
							cube.m_data[PgCubeSet.LOCAL_EDGE_TO_VERTEX[j][1]]));

					// compute star of edge
					PgEdgeStar edgeStar = computeEdgeStar(cubeSet, i, j, null);
					int valence = edgeStar.getValence();
					// A midpoint is created only for edges that no earlier cube of the star has
					// set. It is written into edgeRef of every cube around the edge, so all of
					// them share it. getNeighbourLocInd(k) is the local edge index in the k-th
					// cube of the star.
					for (int k = 0; k < valence; k++) {
						// adapt edge referencing for all stared Cubes
						edgeRef[edgeStar.getElementInd(k)][edgeStar
								.getNeighbourLocInd(k)] = vt;
					}
					vt++;
				}
			}

			// 3) add vertex list of the cube for its center vertex
			PiVector cubeVertices = new PiVector(8);
			for (int j = 0; j < 8; j++)
				cubeVertices.setEntry(j, cube.m_data[j]);
			newVertexLists.addElement(cubeVertices);
			// mark vertex
			cubeRef[i] = vt++;
		}

		// set new number of vertices, create new vertices .....
		cubeSet.setNumVertices(vt);
		// compute new vertex positions as mean Values of surrounding vertices
		for (int i = nVert; i < vt; i++) {
			// Lists have 2, 4 or 8 entries, giving edge midpoints, face centers and cube centers.
			// For example, an edge from (0,0,0) to (2,0,0) gets (1,0,0).
			PiVector vertexList = (PiVector) newVertexLists
					.elementAt(i - nVert);
			PdVector newVertex = PdVector.copyNew(cubeSet
					.getVertex(vertexList.m_data[0]));
			int nV = vertexList.getSize();
			for (int j = 1; j < nV; j++)
				newVertex.add(cubeSet.getVertex(vertexList.m_data[j]));
			newVertex.multScalar(1.0 / nV);
			cubeSet.setVertex(i, newVertex);
		}

		// finally modify connectivity of cubeSet
		// refine single cubes into 8 subcubes
		// set number of cells
		refineConnectivity(cubeSet, edgeRef, faceRef, cubeRef);

		// produce neighbourhood information...
		cubeSet.makeNeighbour();
	}

	/**
	 * Replace every cube by eight subcubes built from its corners and the
	 * referenced edge, face and cube center vertices.
	 */
	private static void refineConnectivity(PgCubeSet cubeSet, int[][] edgeRef,
			int[][] faceRef, int[] cubeRef) {
		int nC = cubeSet.getNumCubes();
		// Subcube j of cube i is stored at j*nC + i. Subcube 0 therefore replaces cube i in place,
		// and the other seven fill the new slots. Cube i is read from its old slot, which nothing
		// has overwritten yet.
		cubeSet.setNumCubes(8 * nC); // assmebles subcubes of cube i
		// at i; i+number of cubes; i+2*nC ; i+3*nC ; ...
		// fields per cube, such as a cube aligned frame, give each subcube the vector of its cube
		for (int k = 0; k < cubeSet.getNumVectorFields(); k++)
			if (cubeSet.getVectorField(k).getBasedOn() == PgVectorField.ELEMENT_BASED)
				for (int i = 0; i < 8 * nC; i++)
					cubeSet.getVectorField(k).setVector(i, cubeSet.getVectorField(k).getVector(i % nC));
		PiVector[] subCubes = new PiVector[8];
		for (int i = 0; i < nC; i++) {
			// All eight subcubes are built before any is stored, because storing subcube 0
			// replaces slot i. Both the vertex and the texture branch read the static
			// m_refineToEightType, so they always pick the same layout.
			int[] cube = cubeSet.getCube(i).m_data;
			//
			// Two versions of refining to eight sub cubes.
			//
			if (m_refineToEightType == SPLIT_PARALLEL) {
				// setup 8 new cubes, references to original
				// vertices and to edge centers and face centers defined already
				subCubes[0] = new PiVector(new int[] { cube[0], edgeRef[i][0],
						edgeRef[i][4], faceRef[i][4], edgeRef[i][8],
						faceRef[i][2], faceRef[i][0], cubeRef[i] });
				subCubes[1] = new PiVector(new int[] { edgeRef[i][0], cube[1],
						faceRef[i][4], edgeRef[i][5], faceRef[i][2],
						edgeRef[i][9], cubeRef[i], faceRef[i][1] });
				subCubes[2] = new PiVector(new int[] { edgeRef[i][4], faceRef[i][4],
						cube[2], edgeRef[i][1], faceRef[i][0], cubeRef[i],
						edgeRef[i][10], faceRef[i][3] });
				subCubes[3] = new PiVector(new int[] { faceRef[i][4], edgeRef[i][5],
						edgeRef[i][1], cube[3], cubeRef[i], faceRef[i][1],
						faceRef[i][3], edgeRef[i][11] });
				subCubes[4] = new PiVector(new int[] { edgeRef[i][8], faceRef[i][2],
						faceRef[i][0], cubeRef[i], cube[4], edgeRef[i][2],
						edgeRef[i][6], faceRef[i][5] });
				subCubes[5] = new PiVector(new int[] { faceRef[i][2], edgeRef[i][9],
						cubeRef[i], faceRef[i][1], edgeRef[i][2], cube[5],
						faceRef[i][5], edgeRef[i][7] });
				subCubes[6] = new PiVector(new int[] { faceRef[i][0], cubeRef[i],
						edgeRef[i][10], faceRef[i][3], edgeRef[i][6],
						faceRef[i][5], cube[6], edgeRef[i][3] });
				subCubes[7] = new PiVector(new int[] { cubeRef[i], faceRef[i][1],
						faceRef[i][3], edgeRef[i][11], faceRef[i][5],
						edgeRef[i][7], edgeRef[i][3], cube[7] });
			} else {
				// other version ...
				// connect cube references with face centers ...

				subCubes[0] = new PiVector(new int[] { cube[0], edgeRef[i][0],
						edgeRef[i][4], faceRef[i][4], edgeRef[i][8],
						faceRef[i][2], faceRef[i][0], cubeRef[i] });
				subCubes[1] = new PiVector(new int[] { cubeRef[i],
						faceRef[i][1], faceRef[i][2], edgeRef[i][9],
						faceRef[i][4], edgeRef[i][5], edgeRef[i][0], cube[1] });
				subCubes[2] = new PiVector(new int[] { cubeRef[i],
						faceRef[i][0], faceRef[i][3], edgeRef[i][10],
						faceRef[i][4], edgeRef[i][4], edgeRef[i][1], cube[2] });
				subCubes[3] = new PiVector(new int[] { cube[3], edgeRef[i][1],
						edgeRef[i][5], faceRef[i][4], edgeRef[i][11],
						faceRef[i][3], faceRef[i][1], cubeRef[i] });
				subCubes[4] = new PiVector(new int[] { cubeRef[i],
						faceRef[i][0], faceRef[i][2], edgeRef[i][8],
						faceRef[i][5], edgeRef[i][6], edgeRef[i][2], cube[4] });
				subCubes[5] = new PiVector(new int[] { cube[5], edgeRef[i][2],
						edgeRef[i][7], faceRef[i][5], edgeRef[i][9],
						faceRef[i][2], faceRef[i][1], cubeRef[i] });
				subCubes[6] = new PiVector(new int[] { cube[6], edgeRef[i][3],
						edgeRef[i][6], faceRef[i][5], edgeRef[i][10],
						faceRef[i][3], faceRef[i][0], cubeRef[i] });
				subCubes[7] = new PiVector(new int[] { cubeRef[i],
						faceRef[i][1], faceRef[i][3], edgeRef[i][11],
						faceRef[i][5], edgeRef[i][7], edgeRef[i][3], cube[7] });
			}

			// add cubes...
			for (int j = 0; j < 8; j++)
				cubeSet.setCube(nC * j + i, subCubes[j]);
		}
		// Now transfer textures to the subcubes
		if (cubeSet.hasCubeTextures()) {
			// Textures are read before setCubeTextures replaces them. Each subcube's textures
			// follow the corner layout of its vertices: edge means, face means and the cube mean
			// go where the edge, face and center vertices are.
			PdVector[][] texture = cubeSet.getCubeTextures();
			PdVector[][] textureNew = new PdVector[8 * nC][8];
			// edgeTextures .. mean of both vertices of corresp edge
			// faceTextures .. mean of the four vertices of face
			// center of cube
			PdVector[] edgeTextures = new PdVector[12];
			PdVector[] faceTextures = new PdVector[6];
			for (int i = 0; i < nC; i++) {
				for (int j = 0; j < 12; j++)
					edgeTextures[j] = PdVector.blendNew(0.5,
							texture[i][PgCubeSet.LOCAL_EDGE_TO_VERTEX[j][0]], 0.5,
							texture[i][PgCubeSet.LOCAL_EDGE_TO_VERTEX[j][1]]);
				for (int j = 0; j < 6; j++) {
					faceTextures[j] = PdVector
							.copyNew(texture[i][PgCubeSet.LOCAL_FACE_TO_VERTEX[j][0]]);
					faceTextures[j].add(texture[i][PgCubeSet.LOCAL_FACE_TO_VERTEX[j][1]]);
					faceTextures[j].add(texture[i][PgCubeSet.LOCAL_FACE_TO_VERTEX[j][2]]);
					faceTextures[j].add(texture[i][PgCubeSet.LOCAL_FACE_TO_VERTEX[j][3]]);
					faceTextures[j].multScalar(1.0 / 4);
				}
				// center is textured as mean of the 8 points of the cube
				PdVector center = PdVector.copyNew(texture[i][0]);
				for (int j = 1; j < 8; j++)
					center.add(texture[i][j]); // reference to vertex
				center.multScalar(1.0 / 8);
				if (m_refineToEightType == SPLIT_PARALLEL) {
					// now assemble new textures...
					textureNew[0 * nC + i] = new PdVector[] {
							PdVector.copyNew(texture[i][0]),
							PdVector.copyNew(edgeTextures[0]),
							PdVector.copyNew(edgeTextures[4]),
							PdVector.copyNew(faceTextures[4]),
							PdVector.copyNew(edgeTextures[8]),
							PdVector.copyNew(faceTextures[2]),
							PdVector.copyNew(faceTextures[0]),
							PdVector.copyNew(center) };

					textureNew[1 * nC + i] = new PdVector[] {
							PdVector.copyNew(edgeTextures[0]),
							PdVector.copyNew(texture[i][1]),
							PdVector.copyNew(faceTextures[4]),
							PdVector.copyNew(edgeTextures[5]),
							PdVector.copyNew(faceTextures[2]),
							PdVector.copyNew(edgeTextures[9]),
							PdVector.copyNew(center),
							PdVector.copyNew(faceTextures[1]) };

					textureNew[2 * nC + i] = new PdVector[] {
							PdVector.copyNew(edgeTextures[4]),
							PdVector.copyNew(faceTextures[4]),
							PdVector.copyNew(texture[i][2]),
							PdVector.copyNew(edgeTextures[1]),
							PdVector.copyNew(faceTextures[0]),
							PdVector.copyNew(center),
							PdVector.copyNew(edgeTextures[10]),
							PdVector.copyNew(faceTextures[3]) };

					textureNew[3 * nC + i] = new PdVector[] {
							PdVector.copyNew(faceTextures[4]),
							PdVector.copyNew(edgeTextures[5]),
							PdVector.copyNew(edgeTextures[1]),
							PdVector.copyNew(texture[i][3]),
							PdVector.copyNew(center),
							PdVector.copyNew(faceTextures[1]),
							PdVector.copyNew(faceTextures[3]),
							PdVector.copyNew(edgeTextures[11]) };

					textureNew[4 * nC + i] = new PdVector[] {
							PdVector.copyNew(edgeTextures[8]),
							PdVector.copyNew(faceTextures[2]),
							PdVector.copyNew(faceTextures[0]),
							PdVector.copyNew(center),
							PdVector.copyNew(texture[i][4]),
							PdVector.copyNew(edgeTextures[2]),
							PdVector.copyNew(edgeTextures[6]),
							PdVector.copyNew(faceTextures[5]) };

					textureNew[5 * nC + i] = new PdVector[] {
							PdVector.copyNew(faceTextures[2]),
							PdVector.copyNew(edgeTextures[9]),
							PdVector.copyNew(center),
							PdVector.copyNew(faceTextures[1]),
							PdVector.copyNew(edgeTextures[2]),
							PdVector.copyNew(texture[i][5]),
							PdVector.copyNew(faceTextures[5]),
							PdVector.copyNew(edgeTextures[7]) };

					textureNew[6 * nC + i] = new PdVector[] {
							PdVector.copyNew(faceTextures[0]),
							PdVector.copyNew(center),
							PdVector.copyNew(edgeTextures[10]),
							PdVector.copyNew(faceTextures[3]),
							PdVector.copyNew(edgeTextures[6]),
							PdVector.copyNew(faceTextures[5]),
							PdVector.copyNew(texture[i][6]),
							PdVector.copyNew(edgeTextures[3]) };

					textureNew[7 * nC + i] = new PdVector[] {
							PdVector.copyNew(center),
							PdVector.copyNew(faceTextures[1]),
							PdVector.copyNew(faceTextures[3]),
							PdVector.copyNew(edgeTextures[11]),
							PdVector.copyNew(faceTextures[5]),
							PdVector.copyNew(edgeTextures[7]),
							PdVector.copyNew(edgeTextures[3]),
							PdVector.copyNew(texture[i][7]) };
				} else { // other version ...
					// now assemble new textures...
					textureNew[0 * nC + i] = new PdVector[] {
							PdVector.copyNew(texture[i][0]),
							PdVector.copyNew(edgeTextures[0]),
							PdVector.copyNew(edgeTextures[4]),
							PdVector.copyNew(faceTextures[4]),
							PdVector.copyNew(edgeTextures[8]),
							PdVector.copyNew(faceTextures[2]),
							PdVector.copyNew(faceTextures[0]),
							PdVector.copyNew(center) };

					textureNew[1 * nC + i] = new PdVector[] {
							PdVector.copyNew(center),
							PdVector.copyNew(faceTextures[1]),
							PdVector.copyNew(faceTextures[2]),
							PdVector.copyNew(edgeTextures[9]),
							PdVector.copyNew(faceTextures[4]),
							PdVector.copyNew(edgeTextures[5]),
							PdVector.copyNew(edgeTextures[0]),
							PdVector.copyNew(texture[i][1]) };

					textureNew[2 * nC + i] = new PdVector[] {
							PdVector.copyNew(center),
							PdVector.copyNew(faceTextures[0]),
							PdVector.copyNew(faceTextures[3]),
							PdVector.copyNew(edgeTextures[10]),
							PdVector.copyNew(faceTextures[4]),
							PdVector.copyNew(edgeTextures[4]),
							PdVector.copyNew(edgeTextures[1]),
							PdVector.copyNew(texture[i][2]) };

					textureNew[3 * nC + i] = new PdVector[] {
							PdVector.copyNew(texture[i][3]),
							PdVector.copyNew(edgeTextures[1]),
							PdVector.copyNew(edgeTextures[5]),
							PdVector.copyNew(faceTextures[4]),
							PdVector.copyNew(edgeTextures[11]),
							PdVector.copyNew(faceTextures[3]),
							PdVector.copyNew(faceTextures[1]),
							PdVector.copyNew(center) };

					textureNew[4 * nC + i] = new PdVector[] {
							PdVector.copyNew(center),
							PdVector.copyNew(faceTextures[0]),
							PdVector.copyNew(faceTextures[2]),
							PdVector.copyNew(edgeTextures[8]),
							PdVector.copyNew(faceTextures[5]),
							PdVector.copyNew(edgeTextures[6]),
							PdVector.copyNew(edgeTextures[2]),
							PdVector.copyNew(texture[i][4]) };

					textureNew[5 * nC + i] = new PdVector[] {
							PdVector.copyNew(texture[i][5]),
							PdVector.copyNew(edgeTextures[2]),
							PdVector.copyNew(edgeTextures[7]),
							PdVector.copyNew(faceTextures[5]),
							PdVector.copyNew(edgeTextures[9]),
							PdVector.copyNew(faceTextures[2]),
							PdVector.copyNew(faceTextures[1]),
							PdVector.copyNew(center) };

					textureNew[6 * nC + i] = new PdVector[] {
							PdVector.copyNew(texture[i][6]),
							PdVector.copyNew(edgeTextures[3]),
							PdVector.copyNew(edgeTextures[6]),
							PdVector.copyNew(faceTextures[5]),
							PdVector.copyNew(edgeTextures[10]),
							PdVector.copyNew(faceTextures[3]),
							PdVector.copyNew(faceTextures[0]),
							PdVector.copyNew(center) };

					textureNew[7 * nC + i] = new PdVector[] {
							PdVector.copyNew(center),
							PdVector.copyNew(faceTextures[1]),
							PdVector.copyNew(faceTextures[3]),
							PdVector.copyNew(edgeTextures[11]),
							PdVector.copyNew(faceTextures[5]),
							PdVector.copyNew(edgeTextures[7]),
							PdVector.copyNew(edgeTextures[3]),
							PdVector.copyNew(texture[i][7]) };
				}

			}

			// transfer cube textures ...
			cubeSet.setCubeTextures(textureNew);
		} // end of textures ...
	}

	/**
	 * Orthonormalizes the last three vector fields of a point set, that is the
	 * frame just added behind any carried fields: the first
	 * two are made orthonormal symmetrically via their sum and difference, the
	 * third becomes their cross product on the side of the original third
	 * vector. Checks that the vector fields have correct size.
	 */
	public static void orthoNormalizeFrame3D(PgPointSet pointSet) {
		if (pointSet.getNumVectorFields() < 3) {
			PsDebug.warning("Not enough vector fields to orthonormalize.");
			return;
		}
		PgVectorField[] vFld = new PgVectorField[3];
		int numVectors = -1;
		// Only the last three fields are used. They must have equal length and dimension 3;
		// otherwise the method warns and changes nothing.
		for (int k = 0; k < 3; k++) {
			vFld[k] = pointSet.getVectorField(pointSet.getNumVectorFields() - 3 + k);
			if (k == 0)
				numVectors = vFld[k].getNumVectors();
			else {
				if (numVectors != vFld[k].getNumVectors()) {
					PsDebug.warning("Vector fields have different number of vectors.");
					return;
				}
			}
			if (vFld[k].getDimOfVectors() != 3) {
				PsDebug.warning("Vector field " + k
						+ " is not 3-dimensional.");
				return;
			}

		}
		// OrthoNormalize frame in 3D
		// First two directions
		// handle reflections with -1.0 .. flip normal dir
		PdVector sum = new PdVector(3);
		PdVector diff = new PdVector(3);
		PdVector normal = new PdVector(3);
		// After normalizing, sum and diff are unit vectors, so their sum and difference are
		// orthogonal whatever the angle between the two inputs, and they are symmetric about sum.
		// For example, (1,0,0) and (0,1,0) come back unchanged.
		for (int i = 0; i < numVectors; i++) {
			// sum and diff of first two vectors
			sum.add(vFld[0].getVector(i), vFld[1].getVector(i));
			diff.sub(vFld[0].getVector(i), vFld[1].getVector(i));
			sum.normalize();
			diff.normalize();
			// set first two frame vectors
			vFld[0].getVector(i).add(sum, diff);
			vFld[0].getVector(i).normalize();
			vFld[1].getVector(i).sub(sum, diff);
			vFld[1].getVector(i).normalize();
			// compute cross product -> 3rd orthonormal vector
			normal.copy(vFld[2].getVector(i));
			vFld[2].getVector(i).cross(vFld[0].getVector(i), vFld[1].getVector(i));
			// The old third vector only decides the side: the cross product is negated if it
			// points away from it.
			if (PdVector.dot(normal, vFld[2].getVector(i)) < 0)
				vFld[2].getVector(i).multScalar(-1);
			vFld[2].getVector(i).normalize();
		}
	}

	/**
	 * Perform selected operations to return in a tetra set. Broadcast result to
	 * geometry listeners.
	 */
	public void ok() {
		// Without a cube set this behaves like the base workshop.
		if (m_cubeSet == null) {
			super.ok();
			return;
		}
		PgTetraSet tetSet = null;

		// 1) optionally add frame field to cubeSet
		if (m_bAddCubeAlignedFrameField) {
			// Steps 1 to 3 change m_cubeSet itself: it gains frame fields and textures, and with
			// refinement eight times as many cubes. The split works on the result.
			addAlignedFrameField(m_cubeSet, true);
			if(m_bOrthonormalizeFrame)
				orthoNormalizeFrame3D(m_cubeSet);
		}

		// 2) optionally refine to cubes.
		if (m_bRefineBeforeSplitting) {
			refineIntoEight(m_cubeSet);
		}

		// 3) add a texture for every cube ...
		if (m_bAddTexturePerCube)
			addTexturePerCube(m_cubeSet);

		// SPLIT_TO_SIX gives six tets per cube; any other mode gives twelve.
		if (m_tetSplittingMode == SPLIT_TO_SIX) { // Generate six per cube
			tetSet = splitToTetrahedra(m_cubeSet);
			// 4) optionally add frame field to tetSet
			if (m_bAddTetAlignedFrameField){
				addFrameByCubeEdges(tetSet, true);
				if(m_bOrthonormalizeFrame)
					orthoNormalizeFrame3D(tetSet);
				
			}
			// 5) Optionally add rotation field for matching ...
			if (m_bAddRotationField) {
				// Tet 6i+j takes two face codes of cube i from vfR, in components 0 and 3. Which
				// faces go to which tet follows the fixed tet layout of splitToTetrahedra.
				PgVectorField vfR = computeRotationField(m_cubeSet, false);
				int numCubes = m_cubeSet.getNumCubes();
				int numVectors = numCubes * 6;
				PgVectorField vf = new PgVectorField(4, PgVectorField.ELEMENT_BASED);
				vf.setGeometry(tetSet);
				vf.setBasedOn(PgVectorField.ELEMENT_BASED);
				vf.setNumVectors(numVectors);
				vf.setName("matching");
				for (int i = 0; i < numCubes; i++) {
					// fill directions along which we may go to get outside cube
					// and
					// orientation of rotation ..
					vf.setVector(6 * i + 0, new PdVector(vfR.getVector(i).m_data[1],
							12, 12, vfR.getVector(i).m_data[4]));
					vf.setVector(6 * i + 1, new PdVector(vfR.getVector(i).m_data[3],
							12, 12, vfR.getVector(i).m_data[4]));
					vf.setVector(6 * i + 2, new PdVector(vfR.getVector(i).m_data[3],
							12, 12, vfR.getVector(i).m_data[0]));
					vf.setVector(6 * i + 3, new PdVector(vfR.getVector(i).m_data[5],
							12, 12, vfR.getVector(i).m_data[0]));
					vf.setVector(6 * i + 4, new PdVector(vfR.getVector(i).m_data[5],
							12, 12, vfR.getVector(i).m_data[2]));
					vf.setVector(6 * i + 5, new PdVector(vfR.getVector(i).m_data[1],
							12, 12, vfR.getVector(i).m_data[2]));
				}
				tetSet.addVectorField(vf);
			}
		} // End Split to six
		else { // Generate 12 tets ...
			tetSet = splitTo12Tetrahedra(m_cubeSet);
			// 4) optionally add frame field to tetSet
			if (m_bAddTetAlignedFrameField){ 
				addFrameByCubeEdges12(tetSet, true);
				if(m_bOrthonormalizeFrame)
					orthoNormalizeFrame3D(tetSet);	
			}
			// 5) Optionally add rotation field for matching ... (see
			// computeRotationField)
			if (m_bAddRotationField) {
				// filling does not make that much sense .. directions
				// constant ...
				if (m_bAddTetAlignedFrameField)
					PsDebug
							.warning("Rotation Information may be wrong in SplitTo12 Mode for tet aligned frames!");
				PgVectorField vfR = computeRotationField(m_cubeSet, false);
				int numCubes = m_cubeSet.getNumCubes();
				int numVectors = numCubes * 12;
				PgVectorField vf = new PgVectorField(4, PgVectorField.ELEMENT_BASED);
				vf.setGeometry(tetSet);
				vf.setBasedOn(PgVectorField.ELEMENT_BASED);
				vf.setNumVectors(numVectors);
				vf.setName("matching");
				for (int i = 0; i < numCubes; i++) {
					// fill directions along which we may go to get outside cube
					// and
					// orientation of rotation ..
					for (int k = 0; k < 6; k++) {
						// Both tets on face k of cube i get that face's code in component 3.
						vf.setVector(12 * i + 2 * k + 0, new PdVector(12, 12,
								12, vfR.getVector(i).m_data[k]));
						vf.setVector(12 * i + 2 * k + 1, new PdVector(12, 12,
								12, vfR.getVector(i).m_data[k]));
					}
				}
				tetSet.addVectorField(vf);
			} // end matching vector ..
		} // End Split to 12

		if (tetSet == null) {
			super.ok();
			return;
		}

		tetSet.setName("TetraSet from " + m_cubeSet.getName());
		if (m_display != null) {
			m_display.addGeometry(tetSet);
			m_display.update(tetSet);
		}

		// 6.1) Optionally add a boundary triangle set to tetSet, which shows how
		// the boundary is split!
		if (m_bAddBoundaryElementSet && m_tetSplittingMode == SPLIT_TO_TWELVE
				&& m_bAddTetAlignedFrameField) {
			// This is reached only when tet frame fields were added. They follow the fields
			// carried over from the cube set, and the first two of them are read below.
			PwTetraSet.makeBoundary(tetSet);
			PgBndElementSet bndSet = tetSet.getBoundaries()[0];
			int numElements = bndSet.getNumElements();
			PiVector tetIndices = bndSet.getTetraInd();
			PiVector locIndices = bndSet.getNeighbourLocInd();

			// store
			PgVectorField neighborInformation = new PgVectorField(2);
			neighborInformation.setName("Adjacency");
			neighborInformation.setBasedOn(PgVectorField.ELEMENT_BASED);
			neighborInformation.setNumVectors(numElements);
			neighborInformation.setGeometry(bndSet);

			// vector fields defined on original tetSet, defined on bndSet
			PgVectorField vecField0 = tetSet.getVectorField(m_cubeSet.getNumVectorFields());
			PgVectorField vecField1 = tetSet.getVectorField(m_cubeSet.getNumVectorFields() + 1);
			PgVectorField newBndVecField0 = new PgVectorField(vecField0
					.getDimOfVectors());
			PgVectorField newBndVecField1 = new PgVectorField(vecField1
					.getDimOfVectors());

			newBndVecField0.setName(vecField0.getName());
			newBndVecField1.setName(vecField1.getName());
			newBndVecField0.setBasedOn(PgVectorField.ELEMENT_BASED);
			newBndVecField1.setBasedOn(PgVectorField.ELEMENT_BASED);
			newBndVecField0.setNumVectors(numElements);
			newBndVecField1.setNumVectors(numElements);
			newBndVecField0.setGeometry(bndSet);
			newBndVecField1.setGeometry(bndSet);

			// mapping on boundary triangles
			PgVectorField mappingDir = new PgVectorField(1);
			mappingDir.setName("Mapping");
			mappingDir.setBasedOn(PgVectorField.ELEMENT_BASED);
			mappingDir.setNumVectors(numElements);
			mappingDir.setGeometry(bndSet);

			// run over boundary triangles again
			for (int i = 0; i < numElements; i++) {
				// Each boundary triangle records its tet and local index and copies that tet's
				// vectors of the first two frame fields.
				neighborInformation.setVector(i, new PdVector(tetIndices
						.m_data[i], locIndices.m_data[i]));
				newBndVecField0.setVector(i, PdVector
						.copyNew(vecField0.getVector(tetIndices.m_data[i])));
				newBndVecField1.setVector(i, PdVector
						.copyNew(vecField1.getVector(tetIndices.m_data[i])));
				mappingDir.setVector(i, 12.0);
			}
			bndSet.addVectorField(newBndVecField0);
			bndSet.addVectorField(newBndVecField1);
			bndSet.addVectorField(neighborInformation);
			bndSet.addVectorField(mappingDir);

			if (m_display != null) {
				m_display.addGeometry(bndSet);
				m_display.update(bndSet);
			}
		}// end of create boundary set
		// This broadcasts the changes made to m_cubeSet in steps 1 to 3.
		m_cubeSet.update(m_cubeSet);
		super.ok();
	}

	/**
	 * Helper method to encode for every cube and face the rotation to the
	 * neighbouring cube as a number; boundary faces get negative values.
	 */
	public static PgVectorField computeRotationField(PgCubeSet cubeSet,
			boolean doAdd) {

		if (cubeSet.getNeighbours() == null) {
			PsDebug.warning("Missing Neighbourhood Information");
			return null;
		}
		int numCubes = cubeSet.getNumCubes();

		PgVectorField vf = new PgVectorField(6, PgVectorField.ELEMENT_BASED);
		vf.setGeometry(cubeSet);
		vf.setBasedOn(PgVectorField.ELEMENT_BASED);
		vf.setNumVectors(numCubes);
		vf.setName("Rotation Field");

		for (int i = 0; i < numCubes; i++) {
			PdVector f = vf.getVector(i);
			PiVector cube = cubeSet.getCube(i);

			for (int k = 0; k < 6; k++) {
				int nb = cubeSet.getNeighbour(i).m_data[k];
				// most simple encoding ...
				// faces 0,1: boundary -1; faces 2,3: boundary -2; faces 4,5: boundary -3
				if (nb == -1) {
					f.m_data[k] = -1 - k / 2;
					continue;
				}
				// we use the given vertices in a cube to enable an invariant
				// rotation code for pairs...
				int A = PgCubeSet.LOCAL_FACE_TO_VERTEX[k][0];
				int B = PgCubeSet.LOCAL_FACE_TO_VERTEX[k][1];
				int C = PgCubeSet.LOCAL_FACE_TO_VERTEX[k][3];
				// shift ...
				int[] shift1 = new int[3];
				// A, B and C are the local indices of face corners 0, 1 and 3, so B-A and C-A are
				// the steps along the two face directions in local numbering. The third entry is
				// the step not used by them: with steps of magnitude 1 and 2 it is 7-1-2 = 4.
				shift1[0] = B - A;
				shift1[1] = C - A;
				shift1[2] = 7 - Math.abs(shift1[0]) - Math.abs(shift1[1]);
				// The third step is negated when A has the bit of that step set. For the neighbour
				// below it is negated when A1 has that bit clear.
				if (shift1[2] == 1 && A % 2 == 1 || shift1[2] == 2
						&& (A / 2) % 2 == 1 || shift1[2] == 4 && (A / 4) % 2 == 1)
					shift1[2] *= -1;
				// check other neighbours (assert same order of vertices in
				// neighbour)
				PiVector neigh = cubeSet.getCube(nb);
				// A1, B1 and C1 are the local positions of the same three global vertices in the
				// neighbouring cube.
				int A1 = neigh.getIndexOf(cube.m_data[A]);
				int B1 = neigh.getIndexOf(cube.m_data[B]);
				int C1 = neigh.getIndexOf(cube.m_data[C]);
				// same shifts in neighbour
				int[] shift2 = new int[3];
				shift2[0] = B1 - A1;
				shift2[1] = C1 - A1;
				shift2[2] = 7 - Math.abs(shift2[0]) - Math.abs(shift2[1]);
				if (shift2[2] == 1 && A1 % 2 == 0 || shift2[2] == 2
						&& (A1 / 2) % 2 == 0 || shift2[2] == 4
						&& (A1 / 4) % 2 == 0)
					shift2[2] *= -1;

				// compare shifts and look at normal direction in face ...
				int cd = 0;
				// When the magnitudes in shift1 are 1, 2 and 4, each picks one decimal place (1
				// gives hundreds, 2 tens, 4 ones). The digit is 0, 1 or 2 from the magnitude of
				// shift2[s], plus 3 if the two steps have opposite sign. Equal triples (1, 2, 4)
				// with positive products give cd = 100*0 + 10*1 + 1*2 = 12.
				for (int s = 0; s < 3; s++) {
					// assign corresponding weight in three-band color
					// determine shift along s from shift
					int weight = 0;
					int digit = 0;
					int sign = 0;
					if (Math.abs(shift1[s]) == 1)
						weight = 100;
					else if (Math.abs(shift1[s]) == 2)
						weight = 10;
					else
						weight = 1;
					if (Math.abs(shift2[s]) == 1)
						digit = 0;
					else if (Math.abs(shift2[s]) == 2)
						digit = 1;
					else
						digit = 2;
					// check for reflection along this direction
					sign = shift1[s] * shift2[s];
					if (sign < 0) {
						digit += 3;
					}
					// Code body diag as xyz or rgb "values" ...
					cd += weight * digit;
				}
				f.m_data[k] = cd;
			}
		}
		if (doAdd)
			cubeSet.addVectorField(vf);
		return vf;
	}

	/**
	 * add standard cube texture per cube ...
	 */
	public static void addTexturePerCube(PgCubeSet cubeSet) {
		// Numbering of vertices is equal for all
		cubeSet.setDimOfTextures(3);
		cubeSet.assureCubeTextures();
		int numCubes = cubeSet.getNumCubes();
		for (int i = 0; i < numCubes; i++) {

			PdVector[] cubeTexture = new PdVector[8];
			for (int z = 0; z < 2; z++) {
				for (int y = 0; y < 2; y++) {
					for (int x = 0; x < 2; x++) {
						cubeTexture[4 * z + 2 * y + x] = new PdVector(x, y, z);
					}
				}
			}
			cubeSet.setCubeTexture(i, cubeTexture);
		}
	}

	/**
	 * Relaxes vertex positions: in every cube the edges of each direction are
	 * moved onto lines through the cube center along the mean edge direction,
	 * with the mean edge length of that direction or, if meanLength is set, of
	 * the whole cube set. Every vertex gets the mean of its new positions.
	 * Selected vertices are not moved. Note: Changing mesh can result in self
	 * intersection and invalid meshes with negative jacobian ...
	 */
	public static void relaxVertices(PgCubeSet cubeSet, boolean meanLength) {
		PdVector[] displacement;

		int v = cubeSet.getNumVertices();
		int c = cubeSet.getNumCubes();

		// valence counts the cubes at each vertex.
		PiVector valence = new PiVector(v);
		valence.setConstant(0);
		displacement = PdVector.realloc(null, v, cubeSet.getDimOfVertices());
		PdVector diff = new PdVector(cubeSet.getDimOfVertices());
		PdVector dir = new PdVector(cubeSet.getDimOfVertices());
		PdVector center = new PdVector(cubeSet.getDimOfVertices());

		// add up the displacment of every corner to each different vertice
		PiVector cube;

		// compute mean length first ...
		double meanLen = 0;
		// meanLen counts an edge once per cube containing it, so shared edges weigh more. With no
		// cubes it becomes 0/0, but the loops below then do nothing.
		for (int l = 0; l < c; l++) {
			cube = cubeSet.getCube(l);
			for (int j = 0; j < 12; j++) {
				meanLen += PdVector.dist(cubeSet.getVertex(cube.m_data[PgCubeSet.LOCAL_EDGE_TO_VERTEX[j][0]]),
						cubeSet.getVertex(cube.m_data[PgCubeSet.LOCAL_EDGE_TO_VERTEX[j][1]]));
			}
		}
		meanLen /= (12.0 * c);

		for (int l = 0; l < c; l++) {
			cube = cubeSet.getCube(l);
			// compute middle of cube
			center = PgGeometry.getCenterOfElement(center, cubeSet.getVertices(), cube.m_data);
			// compute directions of frame (edges 0,4 8)

			for (int k = 0; k < 3; k++) {
				// compute direction k
				dir.setConstant(0);
				for (int j = 0; j < 4; j++) {
					dir.add(cubeSet.getVertex(cube.m_data[PgCubeSet.LOCAL_EDGE_TO_VERTEX[k * 4 + j][1]]));
					dir.sub(cubeSet.getVertex(cube.m_data[PgCubeSet.LOCAL_EDGE_TO_VERTEX[k * 4 + j][0]]));
				}
				// ld is the length of the mean edge of direction k. For example, four parallel
				// edges of length 2 sum to length 8, giving ld = 2.
				double ld = dir.length() / 4.0;
				if(meanLength)
					ld = meanLen;
				dir.normalize();
				for (int j = 0; j < 4; j++) {
					// compute intersection parameter
					double len = PdVector.dist(cubeSet
							.getVertex(cube.m_data[PgCubeSet.LOCAL_EDGE_TO_VERTEX[k * 4 + j][0]]), cubeSet
							.getVertex(cube.m_data[PgCubeSet.LOCAL_EDGE_TO_VERTEX[k * 4 + j][1]]));
					// This guards the division below for a collapsed edge.
					if (len == 0.0)
						len = 1.0;
					diff = PdVector.subNew(center, cubeSet
							.getVertex(cube.m_data[PgCubeSet.LOCAL_EDGE_TO_VERTEX[k * 4 + j][0]]));
					// mu is how far the cube center projects along dir from the edge's first
					// vertex. diff becomes the point at parameter mu/len on the edge, and the edge
					// endpoints are replaced by the points ld/2 before and after it along dir.
					double mu = PdVector.dot(diff, dir);
					diff.blend((len - mu) / len, cubeSet
							.getVertex(cube.m_data[PgCubeSet.LOCAL_EDGE_TO_VERTEX[k * 4 + j][0]]), mu / len, cubeSet
							.getVertex(cube.m_data[PgCubeSet.LOCAL_EDGE_TO_VERTEX[k * 4 + j][1]]));
					// displacement of first of ij-th pair
					displacement[cube.m_data[PgCubeSet.LOCAL_EDGE_TO_VERTEX[k * 4 + j][0]]].add(PdVector
							.blendNew(1, diff, -ld / 2, dir));
					// displacement of second of ij-th pair
					displacement[cube.m_data[PgCubeSet.LOCAL_EDGE_TO_VERTEX[k * 4 + j][1]]].add(PdVector
							.blendNew(1, diff, ld / 2, dir));
				}
			}
			// increase valence of all incident
			for (int j = 0; j < 8; j++)
				valence.m_data[cube.m_data[j]]++;
		}
		// now move the vertices to the mean of their new positions
		// do not move selected vertices...
		for (int l = 0; l < v; l++) {
			if (cubeSet.hasTagVertex(l, 1))
				continue;
			// displacement holds sums of new positions, not offsets. Each corner lies on three
			// cube edges, one per direction, so every cube adds three positions, hence the
			// division by 3*valence. Vertices in no cube keep their position.
			if (valence.m_data[l] != 0) {
				// scale displacement ...
				displacement[l].multScalar(1.0 / (3.0 * valence.m_data[l]));
				(cubeSet.getVertex(l)).copy(displacement[l]);
			}
		}
	}

	/**
	 * Try to guess cubes from an element set holding quadrilateral faces: two
	 * quads whose vertices are pairwise connected by edges form a cube.
	 * Duplicate cubes are removed, neighbourhood information and a consistent
	 * orientation are computed.
	 */
	public static PgCubeSet guessCubes(PgElementSet elementSet) {
		// count quads at every vertex
		int numVertices = elementSet.getNumVertices();
		int numElements = elementSet.getNumElements();
		PiVector connectivities = new PiVector(numVertices);
		connectivities.setConstant(0);
		// The first pass counts quads per vertex to size link; the second pass fills link.
		for (int i = 0; i < numElements; i++) {
			// only elements with four vertices
			PiVector element = elementSet.getElement(i);
			if (element.getSize() != 4)
				continue;
			for (int j = 0; j < 4; j++)
				connectivities.m_data[element.m_data[j]]++;
		}
		// compute link for all verts...
		PiVector[] link = new PiVector[numVertices];
		PiVector[] connected = new PiVector[numVertices];
		for (int i = 0; i < numVertices; i++) {
			link[i] = new PiVector(connectivities.m_data[i]);
			connected[i] = new PiVector(0);
		}

		/*
		 * now traverse elements and create for every vertex a list of all
		 * incident elements and a list of all vertices connected to it by an
		 * element edge
		 */
		connectivities.setConstant(0);
		for (int i = 0; i < numElements; i++) {
			// only elements with four vertices
			PiVector element = elementSet.getElement(i);
			if (element.getSize() != 4)
				continue;
			// connected gets each quad-edge neighbour of a vertex once, added in both directions.
			for (int j = 0; j < 4; j++) {
				link[element.m_data[j]]
						.setEntry(connectivities.m_data[element.m_data[j]], i);
				connectivities.m_data[element.m_data[j]]++;
				// set up connected indices along element edges
				if (connected[element.m_data[j]].getIndexOf(element.m_data[(j + 1) % 4]) < 0) {
					int nV = connected[element.m_data[j]].getSize();
					connected[element.m_data[j]].setSize(nV + 1);
					connected[element.m_data[j]].setEntry(nV, element.m_data[(j + 1) % 4]);
				}
				if (connected[element.m_data[(j + 1) % 4]]
						.getIndexOf(element.m_data[j]) < 0) {
					int nV = connected[element.m_data[(j + 1) % 4]].getSize();
					connected[element.m_data[(j + 1) % 4]].setSize(nV + 1);
					connected[element.m_data[(j + 1) % 4]].setEntry(nV,
							element.m_data[j]);
				}
			}
		}
		// init cube list storing new cubes needed ...
		Vector foundCubes = new Vector();
		// for every quad search an opposite quad connected by edges to all of its vertices
		for (int i = 0; i < numElements; i++) {
			// only elements with four vertices
			PiVector element = elementSet.getElement(i);
			if (element.getSize() != 4)
				continue;
			// vertices connected to the first vertex, except its neighbours in the quad
			PiVector neigVert = connected[element.m_data[0]];
			int numN = neigVert.getSize();
			for (int k = 0; k < numN; k++) {
				if (neigVert.m_data[k] == element.m_data[1]
						|| neigVert.m_data[k] == element.m_data[3])
					continue;
				// quads at the connected vertex
				PiVector quadsAtVertex = link[neigVert.m_data[k]];
				int nE = quadsAtVertex.getSize();
				for (int l = 0; l < nE; l++) {
					// only look at quads not before the current one
					if (quadsAtVertex.m_data[l] < i)
						continue;
					// A quad containing element[0] cannot be the opposite quad; this also excludes
					// quad i itself.
					PiVector otherQuad = elementSet.getElement(quadsAtVertex.m_data[l]);
					if (otherQuad.getIndexOf(element.m_data[0]) != -1)
						continue;

					// indexOf locates the vertex linked to element[0]. Both cyclic directions of
					// the second quad are tried below, because the two quads need not be listed
					// with matching orientation.
					int indexOf = otherQuad.getIndexOf(neigVert.m_data[k]);
					int i1 = (indexOf + 1) % 4;
					int i2 = (indexOf + 2) % 4;
					int i3 = (indexOf + 3) % 4;
					// check if the other vertices of both quads are connected
					PiVector cubeIds = null;
					if (connected[element.m_data[2]].getIndexOf(otherQuad.m_data[i2]) != -1
							&& connected[element.m_data[1]]
									.getIndexOf(otherQuad.m_data[i1]) != -1
							&& connected[element.m_data[3]]
									.getIndexOf(otherQuad.m_data[i3]) != -1) {
						// ok all necessary links exists, assemble cube ...
						cubeIds = new PiVector(new int[] {
								element.m_data[0], otherQuad.m_data[indexOf],
								element.m_data[1], otherQuad.m_data[i1],
								element.m_data[3], otherQuad.m_data[i3],
								element.m_data[2], otherQuad.m_data[i2] });
					}
					// If both directions match, this later assignment wins.
					if (connected[element.m_data[2]].getIndexOf(otherQuad.m_data[i2]) != -1
							&& connected[element.m_data[1]]
									.getIndexOf(otherQuad.m_data[i3]) != -1
							&& connected[element.m_data[3]]
									.getIndexOf(otherQuad.m_data[i1]) != -1) {
						// ok all necessary links exists, assemble cube
						// with opposite orientation of second quad ...
						cubeIds = new PiVector(new int[] {
								element.m_data[0], otherQuad.m_data[indexOf],
								element.m_data[1], otherQuad.m_data[i3],
								element.m_data[3], otherQuad.m_data[i1],
								element.m_data[2], otherQuad.m_data[i2] });
					}
					// Each corner of quad i goes to an even slot, followed by its partner in the
					// opposite quad. The same cube can be found from several quad pairs, which is
					// why removeDuplicateCubes runs below.
					if (cubeIds != null) {
						foundCubes.addElement(cubeIds);
					}
				}
			}
		}
		// create cube set with the vertices of the element set
		PgCubeSet cubeSet = new PgCubeSet(elementSet.getDimOfVertices());
		cubeSet.copy(elementSet);
		cubeSet.setName("Cube Set from " + elementSet.getName());
		int numCubes = foundCubes.size();
		PiVector[] cubeTmp = new PiVector[numCubes];
		for (int i = 0; i < numCubes; i++)
			cubeTmp[i] = (PiVector) foundCubes.elementAt(i);
		cubeSet.setNumCubes(numCubes);
		cubeSet.setCubes(cubeTmp);

		// clean up and compute neighbourhoods
		// remove double cubes 
		removeDuplicateCubes(cubeSet);
		// and compute neighbours
		cubeSet.makeNeighbour();
		// add an orientation for cubes ...
		makeOrientation(cubeSet);
		return cubeSet;
	}

	/**
	 * Look for duplicated cubes in a set of cubes, mark and remove them.
	 */
	public static void removeDuplicateCubes(PgCubeSet cubeSet) {
		int nC = cubeSet.getNumCubes();
		int nV = cubeSet.getNumVertices();
		// init connectivity counter
		PiVector cubesAtMinVertex = new PiVector(nV);
		cubesAtMinVertex.setConstant(0);
		// for every cube find minimal vertex and increase connectivity
		for (int i = 0; i < nC; i++) {
			PiVector cube = cubeSet.getCube(i);
			int minId = cube.m_data[0];
			for (int j = 1; j < 8; j++)
				if (cube.m_data[j] < minId)
					minId = cube.m_data[j];
			// Cubes with the same vertex set share their smallest vertex, so they only need to be
			// compared within that vertex's bucket.
			cubesAtMinVertex.m_data[minId]++;
		}
		// allocate link for minimal vertices, and fill ...
		// init vectors of stars for all mininal vertices ...
		PiVector[] link = new PiVector[nV];
		for (int i = 0; i < nV; i++)
			link[i] = new PiVector(cubesAtMinVertex.m_data[i]);
		cubesAtMinVertex.setConstant(0); // to be used as counter now
		// now fill all links
		for (int i = 0; i < nC; i++) {
			PiVector cube = cubeSet.getCube(i);
			int minId = cube.m_data[0];
			for (int j = 1; j < 8; j++)
				if (cube.m_data[j] < minId)
					minId = cube.m_data[j];
			// determine cube which should be tested against i...
			link[minId].m_data[cubesAtMinVertex.m_data[minId]] = i;
			cubesAtMinVertex.m_data[minId]++;
		}
		// RUn over all vertices and check if link have a duplicate cube...
		for (int i = 0; i < nV; i++) {
			// Still to check all pairs of unique cubes around vert.
			if (cubesAtMinVertex.m_data[i] < 2)
				continue;
			// Buckets are filled in increasing cube index, so of two equal cubes the later one is
			// tagged for removal. Equality ignores vertex order.
			int q = cubesAtMinVertex.m_data[i];
			for (int k1 = 0; k1 < q - 1; k1++) {
				PiVector cube1 = cubeSet.getCube(link[i].m_data[k1]);
				for (int k2 = (k1 + 1); k2 < q; k2++) {
					PiVector cube2 = cubeSet.getCube(link[i].m_data[k2]);
					int allFound = 1;
					for (int j = 0; j < 8; j++)
						if (cube2.getIndexOf(cube1.m_data[j]) < 0) {
							allFound = 0;
							break;
						}
					// cube 2 will be double ...
					if (allFound != 0)
						cube2.setTag(2);
				}
			}
		}
		// Finally remove marked cubes ...
		cubeSet.removeMarkedCubes();
	}

	// ------------------------ Analyze Quality of Cubes ... ------------------------------------------
	/**
	 * Helper method to compute the twelve dihedral angles of a cube.
	 */
	public static PdVector computeCubeDihedralAngles(PgCubeSet cubeSet, int i) {
		PdVector angles = new PdVector(12);
		PiVector cube = cubeSet.getCube(i);
		// Compute normals of the 6 faces of cube
		PdVector[] normal = new PdVector[6];
		for(int k = 0; k < 6; k++)
		{
			// Summing cross products around the quad gives a normal even for non-planar faces. Its
			// length does not affect the angle.
			normal[k] = new PdVector(3);
			// compute normal by summing cross products around face
			for(int l = 0; l < 4; l++)
				normal[k].add(PdVector.crossNew(
						PdVector.subNew(cubeSet.getVertex(cube.m_data[PgCubeSet.LOCAL_FACE_TO_VERTEX[k][ (l + 2) % 4]]),cubeSet.getVertex(cube.m_data[PgCubeSet.LOCAL_FACE_TO_VERTEX[k][ (l + 1) % 4]])),
				PdVector.subNew(cubeSet.getVertex(cube.m_data[PgCubeSet.LOCAL_FACE_TO_VERTEX[k][l]]),cubeSet.getVertex(cube.m_data[PgCubeSet.LOCAL_FACE_TO_VERTEX[k][ (l + 1) % 4]])) ));
		}
		// Compute angles side faces ..
		int z = 0;
		// Of the 15 face pairs, the three with j/2 == k/2 are skipped as opposite faces. This
		// leaves 12 angles in the order (0,2), (0,3), (0,4), (0,5), (1,2) and so on up to (3,5).
		for (int j = 0; j < 5; j++)
			for (int k = j+1; k < 6; k++) {
				// angles between adjacent faces only ..
				if(j/2 == k/2)
					continue;
				double angle = PdVector
						.angle(normal[j], normal[k]);
				// get complementary angle
				angle = 180 - angle;
				// Angles are in degrees, 180 minus the angle between the normals. For a perfect
				// cube the normals are 90 apart, which gives 90.
				angles.m_data[z] = angle;
				z++;
			}
		return angles;
	}

	/**
	 * Count for every bin how many angles belong to this bins, angle bins are
	 * defined by angularThresholds.
	 */
	public static PiVector countDihedralAnglesByBins(PgCubeSet cubeSet, PdVector angularThresholds) 
	{
		int nbins = angularThresholds.getSize();
		PiVector bins = new PiVector(nbins + 1);

		// run over cubes .. init values
		int nC = cubeSet.getNumCubes();
		for (int i = 0; i < nC; i++) {
			PdVector angles = computeCubeDihedralAngles(cubeSet, i);
			// sort angles in all bins
			int k = 0;
			for (int q = 0; q < 12; q++) {
				k = 0;
				// Thresholds are expected in ascending order. An angle goes to the first bin whose
				// threshold is not below it; angles above all thresholds go to the extra last bin.
				// For example, with (60, 120): 60 goes to bin 0, 90 to bin 1 and 150 to bin 2.
				while ((k < nbins) && (angles.m_data[q] > angularThresholds.m_data[k]))
					k++;
				bins.m_data[k]++;
			}
		}
		return bins;
	}

	/**
	 * Return list of dihedral angles of all cubes.
	 */
	public static double[] computeAllDihedralAngles(PgCubeSet cubeSet)
	{
		// run over cubes .. init values
		int nC = cubeSet.getNumCubes();
		
		double[] angles = new double[12 * nC];

		for (int i = 0; i < nC; i++) 
		{
			PdVector cAngles = computeCubeDihedralAngles(cubeSet, i);
			// copy angles in vector
			for (int q = 0; q < 12; q++)
				angles[i * 12 + q] = cAngles.m_data[q];
		}
		return angles;
	}

	/**
	 * Extract histogram for edge valences (3 and 5 are most important). One for
	 * inner edges and one for boundary edges.
	 */
	public static void countEdgeValences(PgCubeSet cubeSet, PiVector inner, PiVector boundary) 
	{
		// assume cubeSet has neighbourhood
		int nC = cubeSet.getNumCubes();
		PgEdgeStar eStar = new PgEdgeStar();

		// run over all edges of all cubes and mark them as inner or boundary .. store for all edges the valence
		for (int i = 0; i < nC; i++) {
			// compute all edge stars
			for (int j = 0; j < 12; j++) {
				// get edge star for i-th edge of i-th cube
				eStar = computeEdgeStar(cubeSet, i, j, null);
				int val = eStar.getValence();
				// check if boundary or inner
				boolean isInner = true;
				// An edge counts as boundary for this cube only if one of its two faces at the
				// edge has no neighbour. In an open star of valence v, only the two end cubes see
				// this; the v-2 middle cubes count the edge as inner.
				if (cubeSet.getNeighbour(i).m_data[FACE_AT_EDGE[j][0]] == -1
						|| cubeSet.getNeighbour(i).m_data[FACE_AT_EDGE[j][1]] == -1)
					isInner = false;
				// The histograms grow on demand up to index val. Entries already present are not
				// reset.
				if (!isInner) {
					// init constants if necessary
					if(boundary.getSize() < val+1)
						boundary.setSize(val+1);
					boundary.m_data[val]++;
				} else {
					// init constants if necessary
					if(inner.getSize() < val+1)
						inner.setSize(val+1);
					inner.m_data[val]++;
				}
			}
		}
		// middle cubes of a boundary edge star counted the edge as inner:
		// correct this, then divide by the number of cubes counting each edge
		for(int i = 3; i < boundary.getSize(); i++)
		{
			// Each boundary edge of valence i (i >= 3) adds 2 to boundary[i] and i-2 to inner[i],
			// so j = boundary[i]/2 such edges exist and their (i-2)*j counts are moved across. For
			// example, one boundary edge of valence 3 gives boundary 2 and inner 1, so j = 1,
			// inner becomes 0 and boundary becomes 3.
			int j = boundary.m_data[i]/2;
			inner.m_data[i] -= (i-2)*j;
			boundary.m_data[i] += (i-2)*j;
		}
		for(int i = 2; i < inner.getSize(); i++)
		{
			// Every edge is now counted once per cube around it, so dividing by the valence gives
			// edge counts. For example, boundary[3] = 3 becomes 1. Index 1 needs no division
			// because such an edge has a single cube.
			inner.m_data[i] /= i;
		}
		for(int i = 2; i < boundary.getSize(); i++)
		{
			boundary.m_data[i] /= i;
		}
	}

	/**
	 * Iterate over all cubes and select all edges with singular valenece ...
	 */
	public static PgPolygonSet[] ExtractSingularities(PgCubeSet cubeSet) {
		PgPolygonSet[] polys = new PgPolygonSet[2];
		for (int i = 0; i < 2; i++) {
			polys[i] = new PgPolygonSet(3);
			// Each polygon set takes the cube set's vertices so the edges can use the same
			// indices. Unused vertices are removed afterwards.
			polys[i].copy(cubeSet);
		}
		int nC = cubeSet.getNumCubes();
		PgEdgeStar eStar = new PgEdgeStar();
		for (int i = 0; i < nC; i++) {
			PiVector cube = cubeSet.getCube(i);
			// compute all edge stars
			for (int j = 0; j < 12; j++) {
				// test for smallest edge id in star if cancellation should be
				// done .. do only if cube cube is smallest !!!
				// get edge star for i-th edge of i-th cube
				eStar = computeEdgeStar(cubeSet, i, j, null);
				int val = eStar.getValence();
				// check for smaller cube
				boolean ok = true;
				// Only the cube with the smallest index in the star reports the edge, so each edge
				// is handled once.
				for (int k = 0; k < val; k++) {
					if (eStar.getElementInd()[k] < i) {
						ok = false;
						break;
					}
				}
				// Regular valence is 4 for inner edges and 2 for boundary edges. Only other
				// valences are added, as two-vertex polygons.
				if (ok) {
					// get edges and see if boundary or inner
					if (edgeStarIsClosed(cubeSet, eStar)) {
						// Inner edge ...
						if (val == 4)
							continue;
						polys[0]
								.addPolygon(new PiVector(
										cube.m_data[PgCubeSet.LOCAL_EDGE_TO_VERTEX[j][0]],
										cube.m_data[PgCubeSet.LOCAL_EDGE_TO_VERTEX[j][1]]));
					} else { // Boundary edge
						if (val == 2)
							continue;
						polys[1]
								.addPolygon(new PiVector(
										cube.m_data[PgCubeSet.LOCAL_EDGE_TO_VERTEX[j][0]],
										cube.m_data[PgCubeSet.LOCAL_EDGE_TO_VERTEX[j][1]]));
					}
				}
			}
		}
		polys[0].setName("Inner Singularities");
		polys[1].setName("Boundary Singularities");
		// clean up polyset for singularities ..
		for (int i = 0; i < 2; i++) {
			// remove unused and join vertices: note this only works if edge
			// between vertices is unique !!! Otherwise edges must be adapted
			// too ...
			polys[i].removeUnusedVertices();
			// join polygons to polylines
			PwCleanMesh.joinPolygons(polys[i]);
		}
		return polys;
	}


	/**
	 * Iterate over all cubes and select vertices of all edges with singular valence ...
	 */
	public static void selectSingularVertices(PgCubeSet cubeSet) {
		int nC = cubeSet.getNumCubes();
		PgEdgeStar eStar = new PgEdgeStar();
		for (int i = 0; i < nC; i++) {
			PiVector cube = cubeSet.getCube(i);
			// compute all edge stars
			for (int j = 0; j < 12; j++) {
				// test for smallest edge id in star if cancellation should be
				// done .. do only if cube cube is smallest !!!
				// get edge star for i-th edge of i-th cube
				eStar = computeEdgeStar(cubeSet, i, j, null);
				int val = eStar.getValence();
				// check for smaller cube
				boolean ok = true;
				for (int k = 0; k < val; k++) {
					if (eStar.getElementInd()[k] < i) {
						ok = false;
						break;
					}
				}
				// Same filter as in ExtractSingularities; both vertices of each edge with
				// irregular valence get tag 1.
				if (ok) {
					// get edges and see if boundary or inner
					if (edgeStarIsClosed(cubeSet, eStar)) {
						// Inner edge ...
						if (val == 4)
							continue;
					} else { // Boundary edge
						if (val == 2)
							continue;
					}
					cubeSet.setTagVertex(cube.m_data[PgCubeSet.LOCAL_EDGE_TO_VERTEX[j][0]], 1);
					cubeSet.setTagVertex(cube.m_data[PgCubeSet.LOCAL_EDGE_TO_VERTEX[j][1]], 1);
				}
			}
		}
	}
	
	/**
	 * Iterate over all cubes and select vertices of inner edges with valence 2
	 */
	public static void selectSingularInner2Vertices(PgCubeSet cubeSet) {
		int nC = cubeSet.getNumCubes();
		PgEdgeStar eStar = new PgEdgeStar();
		for (int i = 0; i < nC; i++) 
		{
			PiVector cube = cubeSet.getCube(i);
			// compute all edge stars
			for (int j = 0; j < 12; j++) 
			{
				// test for smallest edge id in star if cancellation should be
				// done .. do only if cube cube is smallest !!!
				// get edge star for i-th edge of i-th cube
				eStar = computeEdgeStar(cubeSet, i, j, null);
				int val = eStar.getValence();
				// check for smaller cube
				boolean ok = true;
				for (int k = 0; k < val; k++) 
				{
					if (eStar.getElementInd()[k] < i) {
						ok = false;
						break;
					}
				}
				// Only closed stars with exactly two cubes are tagged here.
				if (ok) 
				{
					// get edges and see if boundary or inner
					if (edgeStarIsClosed(cubeSet, eStar)) 
					{
						// Inner edge ...
						if (val != 2)
							continue;
						else
						{
							cubeSet.setTagVertex(cube.m_data[PgCubeSet.LOCAL_EDGE_TO_VERTEX[j][0]], 1);
							cubeSet.setTagVertex(cube.m_data[PgCubeSet.LOCAL_EDGE_TO_VERTEX[j][1]], 1);
						}
					} 
				}
			}
		}
	}
	
	
	/**
	 * Returns the lengths of all edges, every edge counted once.
	 */
	public static double[] computeAllEdgeLengths(PgCubeSet cubeSet) {
		int nC = cubeSet.getNumCubes();
		PgEdgeStar eStar = new PgEdgeStar();
		// Two passes with the same filter: the first counts the edges to size the array, the
		// second stores their lengths.
		int nLen = 0;
		for (int i = 0; i < nC; i++) 
		{
			
			// compute all edge stars
			for (int j = 0; j < 12; j++) 
			{
				// test for smallest edge id in star if cancellation should be
				// done .. do only if cube cube is smallest !!!
				// get edge star for i-th edge of i-th cube
				eStar = computeEdgeStar(cubeSet, i, j, null);
				int val = eStar.getValence();
				// check for smaller cube
				boolean ok = true;
				for (int k = 0; k < val; k++) 
				{
					if (eStar.getElementInd()[k] < i) 
					{
						ok = false;
						break;
					}
				}
				if (ok) 
					nLen++;
			}
		}
		int pos = 0;
		double[] edgeLens = new double[nLen];
		for (int i = 0; i < nC; i++) {
			PiVector cube = cubeSet.getCube(i);
			// compute all edge stars
			for (int j = 0; j < 12; j++) {
				// test for smallest edge id in star if cancellation should be
				// done .. do only if cube cube is smallest !!!
				// get edge star for i-th edge of i-th cube
				eStar = computeEdgeStar(cubeSet, i, j, null);
				int val = eStar.getValence();
				// check for smaller cube
				boolean ok = true;
				for (int k = 0; k < val; k++) {
					if (eStar.getElementInd()[k] < i) {
						ok = false;
						break;
					}
				}
				if (ok) {
					edgeLens[pos] = PdVector.dist(cubeSet.getVertex(cube.m_data[PgCubeSet.LOCAL_EDGE_TO_VERTEX[j][0]]),cubeSet.getVertex(cube.m_data[PgCubeSet.LOCAL_EDGE_TO_VERTEX[j][1]]));
					pos++;
				}
			}
		}
		return edgeLens;

	}

	/**
	 * Compute volume of a cube by summing volumes of 8 tetrahedra basis defined
	 * by one vertex and three of its neighbours.
	 */
	public static double computeCubeVolume(PgCubeSet cubeSet, int id) {
		double vol = 0;
		PiVector cube = cubeSet.getCube(id);
		// go around all vertices compute dual tet vol ...
		PiVector neigh = new PiVector(3);
		// Each corner contributes the absolute triple product of its three edge vectors, divided
		// by 8. For a unit cube each corner gives 1, so the total is 8/8 = 1. The absolute value
		// makes corner orientation irrelevant.
		for (int j = 0; j < 8; j++) {
			// determine neighbour indices ...
			int pos = 0;
			// This collects the three corners joined to corner j by a cube edge.
			for (int e = 0; e < 12; e++) {
				if (PgCubeSet.LOCAL_EDGE_TO_VERTEX[e][0] == j) {
					neigh.m_data[pos] = PgCubeSet.LOCAL_EDGE_TO_VERTEX[e][1];
					pos++;
				} else if (PgCubeSet.LOCAL_EDGE_TO_VERTEX[e][1] == j) {
					neigh.m_data[pos] = PgCubeSet.LOCAL_EDGE_TO_VERTEX[e][0];
					pos++;
				}
				if (pos == 3)
					break;
			}
			// compute absolute value of tet vol ...
			vol += Math
					.abs(PdVector
							.dot(PdVector.subNew(cubeSet.getVertex(cube.m_data[neigh.m_data[0]]),
									cubeSet.getVertex(cube.m_data[j])),
									PdVector.crossNew(PdVector.subNew(cubeSet.getVertex(cube.m_data[neigh.m_data[1]]),
													cubeSet.getVertex(cube.m_data[j])),
											PdVector.subNew(cubeSet.getVertex(cube.m_data[neigh.m_data[2]]),
													cubeSet.getVertex(cube.m_data[j])))))/ 8;
		}
		return vol;
	}

	/**
	 * Compute volumes of all cubes.
	 */
	public static double[] computeAllCubeVolumes(PgCubeSet cubeSet) {
		int nC = cubeSet.getNumCubes();
		double[] volumes = new double[nC];
		for(int i = 0; i < nC; i++)
			volumes[i] = computeCubeVolume(cubeSet, i);
		return volumes;
	}

	/**
	 * Peel off layers of cubes starting at the selected vertices: every
	 * iteration assigns the cubes touching vertices of previous layers to a new
	 * layer. Returns one cube set per layer, or null if no vertex is selected.
	 */
	public static PgCubeSet[] splitToLayers(PgCubeSet cubeSet) {

		int nC = cubeSet.getNumCubes();

		// store layer number
		PiVector layerNr = new PiVector(nC);
		layerNr.setConstant(-1);
		int cubeCounter = 0;
		boolean didSomething = true;
		int layers = 0;

		// For every vertex store whether it belongs to a handled layer
		int nV = cubeSet.getNumVertices();
		boolean[] vertMask = new boolean[nV];

		// Is there anything to do .. if not return here
		int nSel = 0;
		for (int i = 0; i < nV; i++) {
			if (cubeSet.hasTagVertex(i, 1)) {
				vertMask[i] = true;
				nSel++;
			} else
				vertMask[i] = false;
		}
		if (nSel == 0) {
			PsDebug
					.warning("No selected vertices found - stop splitting cubeSet to layers.");
			// Without selected vertices, no layers are created and null is returned.
			return null;
		}

		// run over cubeSet with iterations corresponding to layers ...
		// in every step check if neighbour haven't been handled already
		while (didSomething && cubeCounter < nC) {
			// reset param 1 if something is done
			didSomething = false;
			// run over all cubes
			for (int i = 0; i < nC; i++) {
				// look for unassigned cells
				if (layerNr.m_data[i] != -1)
					continue;
				// contains vertices selected by tag
				PiVector cube = cubeSet.getCube(i);

				// check for first m_data on outer layer -> set cube to next id
				for (int j = 0; j < 8; j++) {
					// A cube joins the current layer if any of its vertices is marked, either
					// selected or belonging to an already assigned cube.
					if (vertMask[cube.m_data[j]]) {
						// set didSomething
						didSomething = true;
						layerNr.m_data[i] = layers;
						cubeCounter++;
						break;
					}
				}
			}

			// run and mark all vertices in current layer
			for (int i = 0; i < nC; i++) {
				// Marks are extended only after the whole pass, so each layer holds just the cubes
				// touching the previous layers.
				if (layerNr.m_data[i] == -1)
					continue;
				// contains vertices selected by tag
				PiVector cube = cubeSet.getCube(i);
				for (int j = 0; j < 8; j++)
					vertMask[cube.m_data[j]] = true;
			}
			// If no cube was added, the remaining cubes cannot be reached from the marked
			// vertices. They all go into one last layer.
			if (!didSomething)
				for (int i = 0; i < nC; i++)
					if (layerNr.m_data[i] == -1)
						layerNr.m_data[i] = layers;
			// Example: for three cubes in a row with a vertex of the first one selected, the
			// layers are 0, 1 and 2 with one cube each.
			layers++;
		}

		// Assemble now child cube sets
		PgCubeSet[] layer = new PgCubeSet[layers];
		for (int i = 0; i < layers; i++) {
			layer[i] = (PgCubeSet) cubeSet.clone();
			// remove other layer ...
			for (int j = 0; j < nC; j++) {
				if (layerNr.m_data[j] == i)
					continue;
				layer[i].setTagCube(j, 2);
			}
			// remove unused vertices ...
			layer[i].removeMarkedCubes();
			layer[i].removeUnusedVertices();
			// create local neighbourhood information ...
			layer[i].makeNeighbour();
			// set name
			layer[i].setName(cubeSet.getName() + " Layer " + i);
		}
		return layer;
	}

	/**
	 * Put a second copy of vertices on every boundary quad. Set up corresponding cube, and add cube.
	 * Quad must be given as four vertices in oriented way ... two pairs of duplicated vertices.
	 */
	public static void addBoundaryLayer(PgCubeSet cubeSet)
	{
		// run over all cubes ..
		int nV = cubeSet.getNumVertices();
		int nC = cubeSet.getNumCubes();
		// double number of vertices
		cubeSet.setNumVertices(2*nV);
		for(int i = 0; i < nV; i++)
		{
			// Vertex i+nV copies vertex i at the same position, so the new cubes have zero
			// thickness until the copies are moved.
			cubeSet.setVertex(i+nV, PdVector.copyNew(cubeSet.getVertex(i)));
		}
		Vector newCubes = new Vector();
		for(int i = 0; i < nC; i++)
		{
			// get cube and run over neighbours and include boundary cubes
			PiVector cube = cubeSet.getCube(i);
			// This needs neighbourhood information; -1 marks a boundary face.
			PiVector nbs = cubeSet.getNeighbour(i);
			for(int j = 0; j < 6; j++)
			{
				if(nbs.m_data[j] != -1)
					continue;
				// add cube ..
				PiVector newCube = new PiVector(8);
				// Face corners 0, 1, 3 and 2 go to the even slots, each followed by its copy.
				newCube.m_data[0] = cube.m_data[PgCubeSet.LOCAL_FACE_TO_VERTEX[j][0]];
				newCube.m_data[1] = cube.m_data[PgCubeSet.LOCAL_FACE_TO_VERTEX[j][0]] + nV;
				newCube.m_data[2] = cube.m_data[PgCubeSet.LOCAL_FACE_TO_VERTEX[j][1]];
				newCube.m_data[3] = cube.m_data[PgCubeSet.LOCAL_FACE_TO_VERTEX[j][1]] + nV;
				newCube.m_data[4] = cube.m_data[PgCubeSet.LOCAL_FACE_TO_VERTEX[j][3]];
				newCube.m_data[5] = cube.m_data[PgCubeSet.LOCAL_FACE_TO_VERTEX[j][3]] + nV;
				newCube.m_data[6] = cube.m_data[PgCubeSet.LOCAL_FACE_TO_VERTEX[j][2]];
				newCube.m_data[7] = cube.m_data[PgCubeSet.LOCAL_FACE_TO_VERTEX[j][2]] + nV;
				newCubes.addElement(newCube);
			}
		}
		// Copies of vertices that are not on the boundary stay unused and are removed below.
		int nnC = newCubes.size();
		cubeSet.setNumCubes(nC + nnC);
		for(int i = 0; i < nnC; i++)
			cubeSet.setCube(nC+i, (PiVector) newCubes.elementAt(i));
		// clean up
		cubeSet.removeUnusedVertices();
		// create neighbors
		cubeSet.makeNeighbour();
		// The new cubes are oriented consistently with the existing ones.
		makeOrientation(cubeSet);
	}

}
