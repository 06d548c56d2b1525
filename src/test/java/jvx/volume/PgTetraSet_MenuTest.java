/*
 * Exercises the commands of PgTetraSet_Menu on the two-tetra fixture from PgSmallTetrahedraTest,
 * grouped by submenu. setUp adds the set to a PvDisplay with a PvViewer and creates the menu
 * through newMenu. apply runs a command by its label, taken from m_tetraSetMethod at an MTHD_
 * index, and item finds that command's check box under a menu titled by PsConfig.getMessage. print
 * captures what a command writes to standard output, and value reads the number printed after a
 * key. Tests that change the set before reading check boxes create a new menu, so its items start
 * from the changed set.
 */
package jvx.volume;

import static jvx.volume.PgTetraSet_Menu.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.MenuItem;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;

import jv.geom.PgBndElementSet;
import jv.geom.PgElementSet;
import jv.geom.PgPolygonSet;
import jv.geom.PgTetraSet;
import jv.object.PsConfig;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jvstub.PvDisplay;
import jvstub.PvViewer;
import jvx.project.PjWorkshop_Dialog;

/** Commands of the tetra set menu, grouped by menu, on two tetras of volume 1/6 and 1/3. */
public class PgTetraSet_MenuTest {
	/**
	 * Rebuilt for each test by setUp; removeCommands calls setUp again to restart from the fixture
	 * partway through.
	 */
	private PgTetraSet		ts;
	private PvDisplay		display;
	private PvViewer		viewer;
	private PgTetraSet_Menu	menu;

	@Before
	public void setUp() {
		ts = PgSmallTetrahedraTest.twoTetras();
		display = new PvDisplay();
		display.addGeometry(ts);
		viewer = new PvViewer(display);
		menu = (PgTetraSet_Menu)ts.newMenu(viewer);
	}
	private boolean apply(int method) {
		// applyMethod returns whether the command was handled, which several tests assert on.
		return menu.applyMethod(menu.m_tetraSetMethod[method]);
	}
	private CheckboxMenuItem item(int menuId, int method) {
		return (CheckboxMenuItem)menu.getMenuItem(PsConfig.getMessage(menuId), menu.m_tetraSetMethod[method]);
	}
	/** Standard output of a method, which must be handled. */
	private String print(int method) {
		// Standard output is swapped for a buffer and restored in finally, so a failing assertion
		// still leaves System.out in place.
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out));
		try {
			assertTrue(apply(method));
		} finally {
			System.setOut(old);
		}
		return out.toString();
	}
	private static double value(String out, String key) {
		// Skips the key and the three characters of " = ", then parses up to the next newline, so
		// "33027 = 0.5" followed by a newline yields 0.5.
		int i = out.indexOf(key + " = ") + key.length() + 3;
		return Double.parseDouble(out.substring(i, out.indexOf('\n', i)).trim());
	}
	@Test
	public void menusAreAwtMenusInStepWithTheSet() {
		MenuItem markAll = menu.getMenuItem("21050", menu.m_tetraSetMethod[MTHD_MARK_ALL_TETRAS]);
		// The item's first action listener is fired directly, as a menu click would, to show that
		// the item is wired to its command.
		markAll.getActionListeners()[0].actionPerformed(new ActionEvent(markAll, ActionEvent.ACTION_PERFORMED, ""));
		assertTrue(ts.getTetra(0).hasTag(1) && ts.getTetra(1).hasTag(1));
		assertEquals(menu.m_tetraSetMethod[MTHD_REMOVE_UNUSED_VERTICES], menu.getMenu("21051").getItem(0).getLabel());
		assertTrue(menu.getMenuItem("21053", menu.m_tetraSetMethod[MTHD_MAKE_NEIGHBOUR]) != null);
		CheckboxMenuItem labels = item(21049, MTHD_SHOW_TETRA_LABELS);
		assertFalse(labels.getState());
		// After showTetraLabels and an update, the check box follows the set without a new menu.
		ts.showTetraLabels(true);
		ts.update(ts);
		assertTrue(labels.getState());
		// The state is the negation of isShowingTetraColors, as colourCommands also shows.
		assertTrue(item(21052, MTHD_SHOW_GLOBAL_TETRA_COLOR).getState());	// inverted
		assertTrue(item(21052, MTHD_SHOW_GLOBAL_TETRA_COLOR).isEnabled());
	}
	/** init and update give every colour check box the same state and enabling. */
	@Test
	public void initAndUpdateAgree() {
		// A set that shows tetra colours without having any, followed by a fresh menu so that init
		// reads exactly this state.
		ts.setTetraColors(null);
		ts.showTetraColors(true);
		menu = (PgTetraSet_Menu)ts.newMenu(viewer);
		int[] items = {MTHD_SHOW_GLOBAL_EDGE_COLOR, MTHD_EDGE_COLOR_FROM_TETRA, MTHD_EDGE_COLOR_FROM_VERTEX,
			MTHD_SHOW_EDGE_SHADING, MTHD_SHOW_GLOBAL_TETRA_COLOR, MTHD_SHOW_TETRA_COLOR_FROM_VERTEX,
			MTHD_SHOW_TETRA_SHADING, MTHD_SHOW_GOURAUD_SHADING};
		// State and enabled flag of item i are kept at 2*i and 2*i+1.
		boolean[] init = new boolean[2*items.length];
		for (int i = 0; i < items.length; i++) {
			init[2*i] = item(21052, items[i]).getState();
			init[2*i+1] = item(21052, items[i]).isEnabled();
		}
		// update must reproduce exactly what the menu's init set up.
		ts.update(ts);
		for (int i = 0; i < items.length; i++) {
			assertEquals("state " + items[i], init[2*i], item(21052, items[i]).getState());
			assertEquals("enabled " + items[i], init[2*i+1], item(21052, items[i]).isEnabled());
		}
	}
	@Test
	public void printAndCompute() {
		// The two volumes are 1/6 and 1/3, which add up to 0.5.
		assertEquals(0.5, value(print(MTHD_COMPUTE_VOLUME), "33027"), 1e-12);
		// Only the outer surface is counted. Tetra 0 adds three right triangles of area 0.5, and
		// tetra 1 adds three equilateral faces of side sqrt 2 and area sqrt 3/2 each. The shared
		// face 1,2,3 is left out.
		assertEquals(1.5+1.5*Math.sqrt(3.), value(print(MTHD_COMPUTE_AREA), "33025"), 1e-12);
		assertTrue(print(MTHD_PRINT_BND_LIST).contains("33021"));
		ts.makeNeighbour();
		PwTetraSet.makeBoundary(ts);
		// The two tetras have 8 faces; removing the shared pair leaves 6 boundary triangles.
		assertTrue(print(MTHD_PRINT_BND_LIST).contains("numElements = 6"));
		ts.getBoundaries()[0].setTag(2);
		assertTrue(print(MTHD_PRINT_BND_LIST).contains("33022[0] = 33023"));
		// One neighbour entry is corrupted; the check must report tetra 0 and leave the entry as
		// it is.
		ts.getNeighbour(0).m_data[0] = -1;
		assertTrue(print(MTHD_CHECK_NEIGHBOUR).contains("tetra 0"));
		assertEquals(-1, ts.getNeighbour(0).m_data[0]);
		// Neighbours are rebuilt before converting, so both conversions start from a consistent
		// set.
		ts.makeNeighbour();
		assertTrue(apply(MTHD_CONVERT_POLYGON_SET));
		// 9 polygons are the distinct edges, 6 per tetra minus the 3 of the shared face. New
		// geometries are appended after the set at index 0.
		assertEquals(9, ((PgPolygonSet)display.getGeometries()[1]).getNumPolygons());
		assertTrue(apply(MTHD_CONVERT_ELEMENT_SET));
		// 7 triangles are the 4 faces per tetra, with the shared face counted once.
		assertEquals(7, ((PgElementSet)display.getGeometries()[2]).getNumElements());
	}
	@Test
	public void showItemsToggleTheirFlags() {
		// Each show command must flip exactly the flag at the same position in flags.
		PgTetraSet s = ts;
		int[] methods = {MTHD_SHOW_TETRA_LABELS, MTHD_SHOW_MARKED_TETRAS, MTHD_SHOW_MARKED_BOUNDARIES,
			MTHD_SHOW_TETRA_TEXTURE, MTHD_SHOW_GLOBAL_TETRA_COLOR, MTHD_SHOW_GLOBAL_EDGE_COLOR,
			MTHD_EDGE_COLOR_FROM_TETRA, MTHD_EDGE_COLOR_FROM_VERTEX, MTHD_SHOW_EDGE_SHADING,
			MTHD_SHOW_TETRA_SHADING, MTHD_SHOW_TETRA_COLOR_FROM_VERTEX, MTHD_SHOW_GOURAUD_SHADING};
		BooleanSupplier[] flags = {s::isShowingTetraLabels, s::isShowingTaggedTetras, s::isShowingTaggedBoundaries,
			s::isShowingTetraTexture, s::isShowingTetraColors, s::isShowingEdgeColors,
			s::isShowingEdgeColorFromTetras, s::isShowingEdgeColorFromVertices, s::isShowingSmoothEdgeColors,
			s::isShowingSmoothTetraColors, s::isShowingTetraFromVertexColors, s::isShowingSmoothLighting};
		for (int i = 0; i < methods.length; i++) {
			boolean before = flags[i].getAsBoolean();
			assertTrue(apply(methods[i]));
			assertEquals("method " + methods[i], !before, flags[i].getAsBoolean());
		}
		assertTrue(ts.hasVertexNormals());
	}
	@Test
	public void markCommands() {
		assertTrue(apply(MTHD_MARK_TETRAS));
		// The mark and unmark commands change the display's major mode, which is compared by its
		// value.
		assertEquals(10, display.getMajorMode());
		assertTrue(apply(MTHD_UNMARK_TETRAS));
		assertEquals(11, display.getMajorMode());
		apply(MTHD_MARK_ALL_TETRAS);
		assertTrue(ts.getTetra(0).hasTag(1) && ts.getTetra(1).hasTag(1));
		apply(MTHD_UNMARK_ALL_TETRAS);
		assertFalse(ts.getTetra(0).hasTag(1) || ts.getTetra(1).hasTag(1));
		ts.getTetra(0).setTag(1);
		// Only tetra 0 is marked, so inverting must swap the marks of the two tetras.
		apply(MTHD_INVERT_TETRA_MARKS);
		assertTrue(!ts.getTetra(0).hasTag(1) && ts.getTetra(1).hasTag(1));
	}
	@Test
	public void removeCommands() {
		// The new vertex 5 is in no tetra, so the next command removes it again.
		ts.addVertex(new PdVector(5, 5, 5));
		apply(MTHD_REMOVE_UNUSED_VERTICES);
		assertEquals(5, ts.getNumVertices());
		ts.getTetra(1).setTag(1);
		// Removing tetra 1 also drops vertex 4, which only tetra 1 used.
		apply(MTHD_REMOVE_MARKED_TETRAS);
		assertEquals(1, ts.getNumTetras());
		assertEquals(4, ts.getNumVertices());
		setUp();
		ts.getTetra(0).setTag(1);
		// All five vertices stay, and the remaining tetra keeps the indices and blue colour of the
		// former tetra 1.
		apply(MTHD_REMOVE_MARKED_TETRAS_KEEP_V);
		assertEquals(1, ts.getNumTetras());
		assertEquals(5, ts.getNumVertices());
		assertEquals("[1, 2, 3, 4]", java.util.Arrays.toString(ts.getTetra(0).m_data));
		assertEquals(Color.blue, ts.getTetraColor(0));
		apply(MTHD_REMOVE_TETRA_COLORS);
		// Removing the colours also turns their display off.
		assertFalse(ts.hasTetraColors() || ts.isShowingTetraColors());
		ts.makeNeighbour();
		PwTetraSet.makeBoundary(ts);
		apply(MTHD_REMOVE_BOUNDARY);
		assertFalse(ts.hasBoundary());
	}
	@Test
	public void colourCommands() {
		// The grey levels match the tetra centres (0.25,0.25,0.25) and (0.5,0.5,0.5).
		apply(MTHD_MAKE_TETRA_COLOR_FROM_XYZ);
		assertEquals(new Color(.25f, .25f, .25f), ts.getTetraColor(0));
		assertEquals(new Color(.5f, .5f, .5f), ts.getTetraColor(1));
		assertTrue(ts.isShowingTetraColors());
		// Making colours turns tetra colours on, so the negated global item becomes unchecked.
		assertFalse(item(21052, MTHD_SHOW_GLOBAL_TETRA_COLOR).getState());
		apply(MTHD_MAKE_TETRA_COLOR_FROM_Z);
		// For tetra 0, whose centre has z = 0.25, the z colouring gives (0.25,0,0.75).
		assertEquals(new Color(.25f, 0f, .75f), ts.getTetraColor(0));
		apply(MTHD_MAKE_TETRA_COLOR_FROM_Z_HUE);
		assertEquals(Color.cyan, ts.getTetraColor(0));
		assertEquals(Color.green, ts.getTetraColor(1));
		ts.setTetraColors(new Color[] {Color.red, Color.blue});
		// Each vertex colour is averaged over the tetras that use it. Vertex 0 is only in red
		// tetra 0, vertex 4 only in blue tetra 1, and vertex 1 is in both, giving (127,0,127).
		apply(MTHD_MAKE_VERTEX_COLOR_FROM_TETRA);
		assertTrue(ts.isShowingVertexColors());
		assertEquals(Color.red, ts.getVertexColor(0));
		assertEquals(new Color(127, 0, 127), ts.getVertexColor(1));
		assertEquals(Color.blue, ts.getVertexColor(4));
		apply(MTHD_MAKE_TETRA_COLOR_FROM_VERTEX);
		// Going back the other way, tetra 0 averages red vertex 0 with its three mixed vertices.
		assertEquals(new Color((255+3*127)/4, 0, 3*127/4), ts.getTetraColor(0));
	}
	@Test
	public void textureCommands() {
		// The command is not handled while the set has no vertex textures.
		assertFalse(apply(MTHD_TETRA_FROM_VERTEX_TEXTURE));
		ts.setDimOfTextures(3);
		for (int v = 0; v < 5; v++)
			ts.setVertexTexture(v, PdVector.blendNew(2., ts.getVertex(v), 0., ts.getVertex(v)));
		assertTrue(apply(MTHD_TETRA_FROM_VERTEX_TEXTURE));
		// The textures move from the vertices to the tetra corners. Corner 3 of tetra 1 is vertex
		// 4 at (1,1,1), so its texture is (2,2,2).
		assertFalse(ts.hasVertexTextures());
		assertEquals(0., ts.getTetraTexture(1)[3].dist(new PdVector(2, 2, 2)), 0.);
		apply(MTHD_DERIVE_TEX);
		// This matches field 1 being the gradient of the second texture coordinate 2y, which is
		// (0,2,0).
		assertEquals(3, ts.getNumVectorFields());
		assertEquals(0., ts.getVectorField(1).getVector(1).dist(new PdVector(0, 2, 0)), 1e-12);
		ts.makeNeighbour();
		// Corner 3 of tetra 1 lands on its texture value (2,2,2).
		apply(MTHD_UNFOLD_BY_TEXTURE);
		assertEquals(0., ts.getVertex(ts.getTetra(1).getEntry(3)).dist(new PdVector(2, 2, 2)), 1e-12);
	}
	@Test
	public void tessellationCommands() {
		apply(MTHD_MAKE_NEIGHBOUR);
		// The tetras share the face opposite local vertex 0 of tetra 0 and opposite local vertex 3
		// of tetra 1. Every other face has -1.
		assertEquals("[1, -1, -1, -1]", ts.getNeighbour(0).toString());
		assertEquals("[-1, -1, -1, 0]", ts.getNeighbour(1).toString());
		// Tetra 1 becomes 3,4,5,6, with new vertices 5 = (1,0,1) and 6 = (0,1,1), so it meets
		// tetra 0 only at vertex 3.
		ts.setTetra(1, new PiVector(3, 4, 1, 0));
		ts.getTetra(1).m_data[2] = ts.addVertex(new PdVector(1, 0, 1));
		ts.getTetra(1).m_data[3] = ts.addVertex(new PdVector(0, 1, 1));
		ts.makeNeighbour();
		apply(MTHD_SPLIT_VERITCES);					// vertex 3 is shared without a face
		// Vertex 3 is duplicated, so 7 vertices become 8 and tetra 1 now uses a copy at (0,0,1).
		assertEquals(8, ts.getNumVertices());
		assertEquals(0., ts.getVertex(ts.getTetra(1).getEntry(0)).dist(new PdVector(0, 0, 1)), 0.);
		assertTrue(ts.getTetra(1).getEntry(0) != 3);
	}
	@Test
	public void refinementCommands() {
		apply(MTHD_REFINE_INTO_FOUR);
		// The two tetras become 16 and the volume stays at 0.5.
		assertEquals(16, ts.getNumTetras());
		assertEquals(0.5, ts.getVolume(), 1e-12);
		apply(MTHD_SMALL_TETRAHEDRA);
		// The small tetrahedra is appended as the second geometry and selected, with four
		// triangles for each of the 16 tetras.
		PgSmallTetrahedra sm = (PgSmallTetrahedra)display.getSelectedGeometry();
		assertEquals(sm, display.getGeometries()[1]);
		assertEquals(64, sm.getNumElements());
		assertEquals(17, viewer.getPanel());
		assertTrue(apply(MTHD_RIVARA_BISECTION));
		int dialogs = 0;
		// Bisection opens a workshop dialog. Exactly one showing dialog must hold a
		// PwTetraRivara_IP, and it is disposed so no window outlives the test.
		for (Window w : Window.getWindows()) {
			if (w instanceof PjWorkshop_Dialog && w.isShowing()) {
				assertTrue(java.util.Arrays.stream(w.getComponents()).anyMatch(c -> c instanceof PwTetraRivara_IP));
				w.dispose();
				dialogs++;
			}
		}
		assertEquals(1, dialogs);
	}
	/** Corner (-1,-1,-1) of the cube [-1,1]^3 gets the unit normal pointing out of the cube. */
	@Test
	public void makeVertexNormalsOfCube() {
		// cube(0) is [-1,1]^3 in six tetras, with vertex 0 at (-1,-1,-1).
		ts = PwTetraRivaraTest.cube(0);
		menu = (PgTetraSet_Menu)ts.newMenu(viewer);
		assertTrue(apply(MTHD_MAKE_VERTEX_NORMALS));
		double c = -1./Math.sqrt(3.);
		assertEquals(0., ts.getVertexNormal(0).dist(new PdVector(c, c, c)), 1e-12);
	}
	@Test
	public void boundaryCommands() {
		assertFalse(apply(MTHD_CLOSE_BOUNDARY));		// listed without a case
		ts.makeNeighbour();
		PwTetraSet.makeBoundary(ts);
		PgBndElementSet bnd = ts.getBoundaries()[0];
		// Resetting normals gives the boundary set vertex normals.
		apply(MTHD_RESET_BOUNDARY_NORMALS);
		assertTrue(bnd.hasVertexNormals());
		bnd.setTag(2);
		// With tag 2 the boundary is not extracted and the display keeps only the set; once the
		// tag is cleared, the boundary is added at index 1.
		apply(MTHD_EXTRACT_BOUNDARIES);
		assertEquals(1, display.getGeometries().length);
		bnd.clearTag(2);
		apply(MTHD_EXTRACT_BOUNDARIES);
		assertEquals(bnd, display.getGeometries()[1]);
	}
	@Test
	public void compress3DTexture() {
		ts.setDimOfTextures(1);
		// The expected values shift each tetra by a whole number. This fits subtracting the floor
		// of the tetra's smallest value: 2 for tetra 0 (smallest 2.3) and -2 for tetra 1 (smallest
		// -1.5).
		double[][] tex = {{2.3, 3.1, 2.7, 4.}, {-1.5, .2, .4, .9}};
		double[][] res = {{.3, 1.1, .7, 2.}, {.5, 2.2, 2.4, 2.9}};
		for (int t = 0; t < 2; t++)
			for (int k = 0; k < 4; k++)
				ts.setTetraTexture(t, PdVector.realloc(null, 4, 1));
		for (int t = 0; t < 2; t++)
			for (int k = 0; k < 4; k++)
				ts.getTetraTexture(t)[k].m_data[0] = tex[t][k];
		assertTrue(apply(MTHD_COMPRESS_TEXTURE));
		for (int t = 0; t < 2; t++)
			for (int k = 0; k < 4; k++)
				assertEquals(res[t][k], ts.getTetraTexture(t)[k].m_data[0], 1e-12);
	}
}
