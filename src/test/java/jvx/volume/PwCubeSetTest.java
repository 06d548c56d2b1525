/*
 * Tests PwCubeSet, which turns hexahedral cube sets into tetra sets, and its static cube tools.
 * block() builds a 2 by 2 by 1 fixture with neighbours. runOk applies the workshop's ok() in a
 * fresh PvDisplay and returns what the display shows. assertTetras checks the tetra count, total
 * volume 4 and a common orientation. The tests then cover refinement, splitting, orientation,
 * guessing cubes from quads, duplicate removal, edge statistics, singularities, layers, relaxation
 * and the panel's check boxes. Tests that change the static m_refineToEightType restore it at the
 * end.
 */
package jvx.volume;

import static org.junit.Assert.*;

import java.awt.Checkbox;
import java.awt.event.ItemEvent;

import org.junit.Test;

import jv.geom.PgBndElementSet;
import jv.geom.PgElementSet;
import jv.geom.PgPolygonSet;
import jv.geom.PgTetraSet;
import jv.geom.PgVectorField;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jvstub.PvDisplay;
import jvx.project.PjWorkshop_Dialog;

public class PwCubeSetTest {
	/** Block of 2 by 2 by 1 unit cubes with neighbours. */
	static PgCubeSet block() {
		PgCubeSet cs = new PgCubeSet(3);
		cs.setName("Block");
		cs.setNumVertices(18);
		for (int i = 0; i < 18; i++)
			cs.setVertex(i, new PdVector(i%3, (i/3)%3, i/9));
		cs.setNumCubes(4);
		for (int c = 0; c < 4; c++)
			for (int k = 0; k < 8; k++)
				cs.getCube(c).m_data[k] = c%2+k%2 + 3*(c/2+(k/2)%2) + 9*(k/4);
		cs.makeNeighbour();
		return cs;
	}
	/** Run ok() of a workshop on the block and return the geometries shown. */
	static Object[] runOk(PwCubeSet ws, PgCubeSet cs) {
		PvDisplay disp = new PvDisplay();
		ws.setDisplay(disp);
		ws.setGeometry(cs);
		ws.ok();
		return disp.getGeometries();
	}
	/** Assert the number of tetras, total volume 4 and one orientation. */
	static void assertTetras(PgTetraSet ts, int num) {
		assertEquals(num, ts.getNumTetras());
		assertEquals(4., ts.getVolume(), 1e-12);
		// All tetras must share the sign of tetra 0, whichever sign that is.
		double sign = Math.signum(ts.getSignedVolumeOfTetra(0));
		for (int i = 0; i < num; i++)
			assertEquals(sign, Math.signum(ts.getSignedVolumeOfTetra(i)), 0.);
	}
	static void assertFrame(PgTetraSet ts, int f, int i, double... v) {
		assertArrayEquals(v, ts.getVectorField(f).getVector(i).m_data, 1e-12);
	}

	@Test
	public void okSplitsToSixWithTetFramesAndRotationField() {
		PwCubeSet ws = new PwCubeSet();
		ws.m_tetSplittingMode = PwCubeSet.SPLIT_TO_SIX;
		ws.m_bAddRotationField = true;
		Object[] geom = runOk(ws, block());
		assertEquals(1, geom.length);
		PgTetraSet ts = (PgTetraSet)geom[0];
		assertEquals("TetraSet from Block", ts.getName());
		// 4 cubes with 6 tetras each.
		assertTetras(ts, 24);
		assertEquals(4, ts.getNumVectorFields());
		for (int i = 0; i < 24; i++) {
			PdVector a = ts.getVectorField(0).getVector(i), b = ts.getVectorField(1).getVector(i);
			assertEquals(0., a.dot(b), 1e-12);
			assertEquals(1., ts.getVectorField(2).getVector(i).length(), 1e-12);
		}
		// cube 0 has neighbours across faces x=1 and y=1 only
		assertEquals("matching", ts.getVectorField(3).getName());
		assertFrame(ts, 3, 0, 12, 12, 12, -3);
		assertFrame(ts, 3, 2, 12, 12, 12, -1);
	}

	@Test
	public void okSplitsToTwelveWithBoundarySet() {
		PwCubeSet ws = new PwCubeSet();
		ws.m_bAddBoundaryElementSet = true;
		PgCubeSet cs = block();
		Object[] geom = runOk(ws, cs);
		assertEquals(2, geom.length);
		PgTetraSet ts = (PgTetraSet)geom[0];
		// 12 tetras per cube, and one centre vertex per cube added to the 18 grid vertices gives
		// 22.
		assertTetras(ts, 48);
		assertEquals(22, ts.getNumVertices());
		PgBndElementSet bnd = (PgBndElementSet)geom[1];
		// 16 outer unit squares, two triangles each, no inner face
		assertEquals(32, bnd.getNumElements());
		assertEquals(16., bnd.getArea(), 1e-12);
		assertEquals("Adjacency", bnd.getVectorField(2).getName());
		PdVector adj = bnd.getVectorField(2).getVector(5);
		// The adjacency entry holds a tetra index and a local face, and that face must have no
		// neighbour.
		assertTrue(ts.getNeighbour((int)adj.m_data[0]).m_data[(int)adj.m_data[1]] == -1);
		assertEquals(12., bnd.getVectorField(3).getVector(31).m_data[0], 0.);
		// Splitting leaves the cube set itself unchanged.
		assertEquals(4, cs.getNumCubes());
	}

	@Test
	public void okSplitsToTwelvePositiveWithOutwardBoundary() {
		PwCubeSet ws = new PwCubeSet();
		ws.m_bAddBoundaryElementSet = true;
		Object[] geom = runOk(ws, block());
		PgTetraSet ts = (PgTetraSet)geom[0];
		for (int i = 0; i < 48; i++)
			assertTrue(ts.getSignedVolumeOfTetra(i) > 0.);
		PgBndElementSet bnd = (PgBndElementSet)geom[1];
		bnd.makeElementNormals();
		for (int i = 0; i < 32; i++)
			assertTrue(bnd.getElementNormal(i).dot(PdVector.subNew(bnd.getCenterOfElement(null, i), new PdVector(1, 1, .5))) > 0.);
	}

	@Test
	public void okKeepsCarriedCubeFieldBeforeOrthonormalFrame() {
		PgCubeSet cs = new PgCubeSet(3);
		cs.setNumVertices(8);
		for (int k = 0; k < 8; k++)
			cs.setVertex(k, new PdVector(k%2+.5*(k/4), (k/2)%2, k/4));
		cs.setNumCubes(1);
		for (int k = 0; k < 8; k++)
			cs.getCube(0).m_data[k] = k;
		cs.makeNeighbour();
		PgVectorField vf = new PgVectorField(3, 1);
		vf.setName("Carried");
		cs.addVectorField(vf);
		vf.setVector(0, new PdVector(1, 1, 1));
		PwCubeSet ws = new PwCubeSet();
		ws.m_bAddBoundaryElementSet = true;
		Object[] geom = runOk(ws, cs);
		PgTetraSet ts = (PgTetraSet)geom[0];
		for (int i = 0; i < 12; i++) {
			// Field 0 carries (1,1,1) to all 12 tetras, and fields 1 to 3 follow as the mutually
			// orthogonal frame.
			assertFrame(ts, 0, i, 1, 1, 1);
			PdVector a = ts.getVectorField(1).getVector(i), b = ts.getVectorField(2).getVector(i), c = ts.getVectorField(3).getVector(i);
			assertEquals(0., a.dot(b), 1e-12);
			assertEquals(0., a.dot(c), 1e-12);
			assertEquals(0., b.dot(c), 1e-12);
			assertEquals(1., c.length(), 1e-12);
		}
		assertEquals("Field0", ((PgBndElementSet)geom[1]).getVectorField(0).getName());
	}

	@Test
	public void okRefinesCubesWithCubeFramesAndTextures() {
		PwCubeSet ws = new PwCubeSet();
		ws.m_bAddCubeAlignedFrameField = true;
		ws.m_bAddTetAlignedFrameField = false;
		ws.m_bRefineBeforeSplitting = true;
		ws.m_bAddTexturePerCube = true;
		ws.m_tetSplittingMode = PwCubeSet.SPLIT_TO_SIX;
		PgCubeSet cs = block();
		PgTetraSet ts = (PgTetraSet)runOk(ws, cs)[0];
		// Refining first replaces the cubes in cs itself, 4 becoming 32, which gives 32 times 6
		// tetras.
		assertEquals(32, cs.getNumCubes());
		assertTetras(ts, 192);
		// every subcube keeps the frame of its cube
		for (int i = 0; i < 192; i += 7) {
			assertFrame(ts, 0, i, 1, 0, 0);
			assertFrame(ts, 2, i, 0, 0, 1);
		}
		assertEquals(3, ts.getDimOfTextures());
	}

	@Test
	public void refineIntoEightInBothModes() {
		// The static mode is shared by every test, so it is saved here and restored at the end.
		int mode = PwCubeSet.m_refineToEightType;
		for (int type = 0; type < 2; type++) {
			PwCubeSet.m_refineToEightType = type;
			PgCubeSet cs = block();
			PwCubeSet.addTexturePerCube(cs);
			PwCubeSet.refineIntoEight(cs);
			assertEquals(32, cs.getNumCubes());
			// Halving every unit edge gives a 5 by 5 by 3 grid.
			assertEquals(5*5*3, cs.getNumVertices());
			double vol = 0.;
			for (double v : PwCubeSet.computeAllCubeVolumes(cs))
				vol += v;
			assertEquals(4., vol, 1e-12);
			// the texture of a corner is its position in the original cube
			for (int k = 0; k < 8; k++) {
				PdVector p = cs.getVertex(cs.getCube(9).m_data[k]), t = cs.getCubeTexture(9)[k];
				// The expected texture is the position minus (1,0,0), the origin of block cube 1,
				// so subcube 9 must come from that cube.
				assertArrayEquals(new double[] {p.m_data[0]-1, p.m_data[1], p.m_data[2]}, t.m_data, 1e-12);
			}
			assertTetras(PwCubeSet.splitTo12Tetrahedra(cs), 12*32);
		}
		PwCubeSet.m_refineToEightType = mode;
	}

	@Test
	public void splitTo12GivesCentresTheMeanOfVertexFields() {
		PgCubeSet cs = block();
		// A scalar field whose value at each vertex is that vertex's index.
		PgVectorField vf = new PgVectorField(1);
		cs.addVectorField(vf);
		for (int i = 0; i < 18; i++)
			vf.setVector(i, i);
		PgVectorField vt = PwCubeSet.splitTo12Tetrahedra(cs).getVectorField(0);
		assertEquals(22, vt.getNumVectors());
		// Vertex 18, the centre of cube 0, gets the mean of the field at the cube's corners
		// 0,1,3,4,9,10,12,13.
		assertEquals(0+1+3+4+9+10+12+13, 8*vt.getVector(18).m_data[0], 1e-12);
	}

	@Test
	public void orientationOfFlippedAndGuessedCubes() {
		PgCubeSet cs = block();
		// Flipping cube 3 reorders its neighbours and makes its first tetra, index 3*6 = 18,
		// negative with volume -1/6.
		PwCubeSet.flipCube(cs, 3);
		assertEquals(-1, cs.getNeighbour(3).m_data[0]);
		assertEquals(2, cs.getNeighbour(3).m_data[1]);
		assertEquals(-1/6., PwCubeSet.splitToTetrahedra(cs).getSignedVolumeOfTetra(18), 1e-12);
		// makeOrientation makes the whole block consistent again.
		PwCubeSet.makeOrientation(cs);
		assertTetras(PwCubeSet.splitToTetrahedra(cs), 24);
		// all distinct faces of the block as quads
		PgElementSet es = new PgElementSet(3);
		es.setNumVertices(18);
		for (int i = 0; i < 18; i++)
			es.setVertex(i, cs.getVertex(i));
		java.util.HashSet<String> seen = new java.util.HashSet<String>();
		for (int c = 0; c < 4; c++)
			for (int k = 0; k < 6; k++) {
				PiVector q = new PiVector(4);
				for (int j = 0; j < 4; j++)
					q.m_data[j] = cs.getCube(c).m_data[PgCubeSet.LOCAL_FACE_TO_VERTEX[k][j]];
				int[] key = q.m_data.clone();
				java.util.Arrays.sort(key);
				// Faces are keyed by their sorted indices, so each of the 20 distinct faces (24
				// minus 4 shared) is added once in its cube's order.
				if (seen.add(java.util.Arrays.toString(key))) {
					es.setNumElements(es.getNumElements()+1);
					es.setElement(es.getNumElements()-1, q);
				}
			}
		PgCubeSet guessed = PwCubeSet.guessCubes(es);
		assertEquals(4, guessed.getNumCubes());
		assertTetras(PwCubeSet.splitToTetrahedra(guessed), 24);
		PgElementSet conv = PwCubeSet.convertToElementSet(guessed);
		// One 8-vertex element for each cube.
		assertEquals(4, conv.getNumElements());
		assertEquals(8, conv.getElement(3).getSize());
	}

	@Test
	public void removeDuplicateCubes() {
		PgCubeSet cs = block();
		cs.setNumCubes(5);
		// Cube 4 holds the vertices of cube 0 in another order. Removing it must keep 4 cubes with
		// the link from cube 1 to cube 3 intact.
		cs.setCube(4, new PiVector(new int[] {13, 12, 4, 3, 10, 9, 1, 0}));
		PwCubeSet.removeDuplicateCubes(cs);
		assertEquals(4, cs.getNumCubes());
		assertEquals(3, cs.getNeighbour(1).m_data[3]);
	}

	@Test
	public void edgeValencesAnglesAndLengths() {
		PgCubeSet cs = block();
		PiVector inner = new PiVector(0), bnd = new PiVector(0);
		PwCubeSet.countEdgeValences(cs, inner, bnd);
		// The only inner edge is the vertical middle edge, with valence 4. Among the boundary
		// edges, 20 have valence 1 and 12 have valence 2, giving 33 edges in all.
		assertArrayEquals(new int[] {0, 0, 0, 0, 1}, inner.m_data);
		assertArrayEquals(new int[] {0, 20, 12}, bnd.m_data);
		// the edge in the middle of the block is closed, the one below is open
		assertTrue(PwCubeSet.edgeStarIsClosed(cs, PwCubeSet.computeEdgeStar(cs, 0, 11, null)));
		assertFalse(PwCubeSet.edgeStarIsClosed(cs, PwCubeSet.computeEdgeStar(cs, 0, 5, null)));
		assertEquals(2, PwCubeSet.computeEdgeStar(cs, 0, 5, null).getValence());
		// All 48 dihedral angles (4 cubes times 12 edges) fall in the middle bin, between 80 and
		// 100.
		assertArrayEquals(new int[] {0, 48, 0}, PwCubeSet.countDihedralAnglesByBins(cs, new PdVector(80, 100)).m_data);
		double[] len = PwCubeSet.computeAllEdgeLengths(cs);
		assertEquals(33, len.length);
		for (double l : len)
			assertEquals(1., l, 1e-12);
	}

	@Test
	public void singularEdgesJoinIntoBoxEdges() {
		PgCubeSet cs = block();
		PgPolygonSet[] sing = PwCubeSet.ExtractSingularities(cs);
		assertEquals(0, sing[0].getNumPolygons());
		// 20 convex unit edges joined at the 8 midpoints of the long box edges
		assertEquals(12, sing[1].getNumPolygons());
		assertEquals(16, sing[1].getNumVertices());
		PwCubeSet.selectSingularVertices(cs);
		// Vertex 4 at (1,1,0), on the valence-4 middle edge, is not selected, while vertex 1 at
		// (1,0,0), on a box edge, is.
		assertFalse(cs.hasTagVertex(4, 1));
		assertTrue(cs.hasTagVertex(1, 1));
	}

	@Test
	public void layersBoundaryLayerAndRelaxation() {
		PgCubeSet cs = block();
		cs.setTagVertex(0, 1);
		// Tagging vertex 0 puts the one cube that touches it into the first layer and the other
		// three into the second. The input keeps all 4 cubes.
		PgCubeSet[] layer = PwCubeSet.splitToLayers(cs);
		assertEquals(2, layer.length);
		assertEquals(1, layer[0].getNumCubes());
		assertEquals(3, layer[1].getNumCubes());
		assertEquals(16, layer[1].getNumVertices());
		assertEquals(4, cs.getNumCubes());
		PwCubeSet.addBoundaryLayer(layer[0]);
		// The single cube grows to 1 plus 6 cubes.
		assertEquals(7, layer[0].getNumCubes());
		assertEquals(16, layer[0].getNumVertices());
		// a moved vertex is pulled back, a selected one stays
		cs.getVertex(13).m_data[0] = 1.3;
		// Vertex 0 still carries the tag set above.
		cs.getVertex(0).m_data[0] = -.5;
		PwCubeSet.relaxVertices(cs, false);
		assertTrue(Math.abs(cs.getVertex(13).m_data[0]-1.) < .2);
		assertEquals(-.5, cs.getVertex(0).m_data[0], 0.);
	}

	static void click(Checkbox cb, boolean state) {
		// setState fires no ItemEvent, so one is dispatched to reach the panel's item listeners.
		cb.setState(state);
		cb.dispatchEvent(new ItemEvent(cb, ItemEvent.ITEM_STATE_CHANGED, cb, state ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
	}

	@Test
	public void panelCheckboxesSetOptions() {
		int mode = PwCubeSet.m_refineToEightType;
		PwCubeSet ws = new PwCubeSet();
		ws.setGeometry(block());
		// Showing the dialog with the workshop as its parent creates the PwCubeSet_IP panel read
		// below.
		PjWorkshop_Dialog dlg = new PjWorkshop_Dialog(false);
		dlg.setParent(ws);
		dlg.setVisible(true);
		PwCubeSet_IP ip = (PwCubeSet_IP)dlg.getPanel();
		click(ip.m_cSplitToSix, true);
		assertEquals(PwCubeSet.SPLIT_TO_SIX, ws.m_tetSplittingMode);
		click(ip.m_cFrameCubeAligned, true);
		assertTrue(ws.m_bAddCubeAlignedFrameField && !ws.m_bAddTetAlignedFrameField);
		// Switching frames off clears both frame options and disables the tet-aligned choice.
		click(ip.m_cAddFrameField, false);
		assertFalse(ws.m_bAddCubeAlignedFrameField || ws.m_bAddTetAlignedFrameField || ip.m_cFrameTetAligned.isEnabled());
		click(ip.m_cOrthonormalizeFrame, false);
		assertFalse(ws.m_bOrthonormalizeFrame);
		click(ip.m_cRefineFirst, true);
		assertTrue(ws.m_bRefineBeforeSplitting && ip.m_cParallelRefinement.isEnabled());
		click(ip.m_cParallelRefinement, true);
		// Parallel refinement sets the shared static mode, which is restored at the end.
		assertEquals(PwCubeSet.SPLIT_PARALLEL, PwCubeSet.m_refineToEightType);
		click(ip.m_cAddTexturePerCube, true);
		click(ip.m_cAddBoundarySet, true);
		click(ip.m_cAddRotationField, true);
		assertTrue(ws.m_bAddTexturePerCube && ws.m_bAddBoundaryElementSet && ws.m_bAddRotationField);
		dlg.dispose();
		PwCubeSet.m_refineToEightType = mode;
	}
}
