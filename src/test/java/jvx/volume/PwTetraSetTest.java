/*
 * Exercises PwTetraSet both through its workshop dialog and through its static helpers, on
 * tetrahedral cubes built by cube, which is imported statically from PwTetraRivaraTest. The dialog
 * tests share state in a fixed order: open() builds the cube, shows it on the stub display, hands
 * it to the workshop, opens the panel and only then types the function. Later clicks and enter()
 * calls act on that same m_ts, m_ws, m_dialog and m_disp. enter() finds text fields by walking the
 * dialog's AWT tree and calls their action listeners directly, standing in for a key press.
 * tearDown disposes the dialog after each test.
 */
package jvx.volume;

import static jvx.volume.PwTetraRivaraTest.*;
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

import jv.geom.PgBndElementSet;
import jv.geom.PgEdgeStar;
import jv.geom.PgElementSet;
import jv.geom.PgTetraSet;
import jv.geom.PgVectorField;
import jv.project.PgGeometry;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jvstub.PvDisplay;
import jvx.project.PjWorkshop_Dialog;

public class PwTetraSetTest {
	PgTetraSet			m_ts;
	/**
	 * Records every geometry that is added to it, in the order added; testPartsBySign relies on
	 * that order.
	 */
	PvDisplay			m_disp	= new PvDisplay();
	PwTetraSet			m_ws	= new PwTetraSet();
	PjWorkshop_Dialog	m_dialog;

	/** Show a refined cube, open the workshop's panel in a dialog, type the function and press Enter. */
	void open(String function) {
		m_ts = cube(1);
		m_disp.addGeometry(m_ts);
		m_ws.setGeometry(m_ts);
		m_dialog = new PjWorkshop_Dialog(false);
		m_dialog.setParent(m_ws);
		// enter() searches the dialog for its fields, so it can run only after setParent has
		// filled the dialog with the workshop's panel.
		enter(0, function);
	}
	/** Type into the text field with the index and press Enter: 0 is the function, 1 the level. */
	void enter(int index, String text) {
		Vector<TextField> fields = new Vector<TextField>();
		collect(m_dialog, fields);
		// Indices follow the depth-first order of collect; elementAt throws if the dialog holds
		// fewer fields.
		TextField f = fields.elementAt(index);
		f.setText(text);
		// Every listener is called synchronously with an event whose command is the typed text.
		for (java.awt.event.ActionListener l : f.getActionListeners())
			l.actionPerformed(new ActionEvent(f, ActionEvent.ACTION_PERFORMED, text));
	}
	/**
	 * A TextField is not searched further; any other Container is searched recursively, so fields
	 * come out in component order, depth-first.
	 */
	static void collect(Container root, Vector<TextField> fields) {
		for (Component c : root.getComponents())
			if (c instanceof TextField)
				fields.add((TextField)c);
			else if (c instanceof Container)
				collect((Container)c, fields);
	}
	double f(PdVector v) {
		return m_ws.m_function.eval(0, v.m_data);
	}
	/** Assert that all vertices of the surface have |p|^2 = r2 and that the surface is closed. */
	void assertSphere(double r2) {
		PgElementSet s = m_ws.getSurface();
		assertTrue(s.getNumElements() > 0);
		for (int i = 0; i < s.getNumVertices(); i++)
			assertEquals(r2, s.getVertex(i).sqrLength(), 1e-12);
		for (int i = 0; i < s.getNumElements(); i++)
			assertEquals(-1, s.getNeighbour(i).getIndexOf(-1));
	}
	@After
	public void tearDown() {
		if (m_dialog != null)
			m_dialog.dispose();
	}

	@Test
	public void testLevelSurfaceOfFunctionAndSlider() {
		open("u*u+v*v+w*w-0.25");
		assertSphere(.25);
		// Level 0.11 moves the surface to u²+v²+w²-0.25 = 0.11, so the squared radius becomes 0.36
		// (radius 0.6).
		enter(1, "0.11");
		assertEquals(.11, m_ws.getLevelValue(), 0.);
		assertSphere(.36);
	}
	@Test
	public void testLevelSurfaceOfScalarData() {
		m_ts = cube(1);
		m_ws.setGeometry(m_ts);
		PdVector data = new PdVector(m_ts.getNumVertices());
		for (int i = 0; i < data.getSize(); i++)
			data.m_data[i] = m_ts.getVertex(i).m_data[2];
		m_ws.setInputType(PwTetraSet.INPUT_SCALAR_DATA);
		m_ws.setScalarData(data);
		m_ws.setLevelValue(.3);
		PgElementSet s = m_ws.computeLevelSurface();
		for (int i = 0; i < s.getNumVertices(); i++)
			assertEquals(.3, s.getVertex(i).m_data[2], 1e-12);
		assertEquals(4., s.getArea(), 1e-12);
	}
	@Test
	public void testRefineButtons() {
		open("u*u+v*v+w*w-0.25");
		click(m_dialog, "Refine Global");
		// 384 is 48 tetras times 8, so the assertions expect each tetra to be split into eight.
		assertEquals(384, m_ts.getNumTetras());
		assertConformingCube(m_ts);
		assertSphere(.25);
		click(m_dialog, "Rivara Refine");
		assertTrue(m_ts.getNumTetras() > 384);
		assertConformingCube(m_ts);
		assertSphere(.25);
	}
	@Test
	public void testPartsBySign() {
		// Worked volume: over the cube [-1,1]³, the set u > 0.1-0.3v has cross-section length
		// 0.9+0.3v in u and 2 in w, so its volume is 2·∫(0.9+0.3v)dv over [-1,1], which is 3.6.
		// The rest is 8-3.6 = 4.4.
		open("u+0.3*v-0.1");
		click(m_dialog, "Get positive PgTetraSet");
		click(m_dialog, "Get negative PgTetraSet");
		PgGeometry[] geom = m_disp.getGeometries();
		// The original cube comes first and the two new sets follow in click order, so index 1 is
		// positive and 2 is negative.
		assertEquals(3, geom.length);
		PgTetraSet plus = (PgTetraSet)geom[1], minus = (PgTetraSet)geom[2];
		assertEquals(3.6, plus.getVolume(), 1e-12);
		assertEquals(4.4, minus.getVolume(), 1e-12);
		for (int i = 0; i < plus.getNumVertices(); i++)
			assertTrue(f(plus.getVertex(i)) > -1e-12);
		for (int i = 0; i < minus.getNumVertices(); i++)
			assertTrue(f(minus.getVertex(i)) < 1e-12);
		// Counted before the removals, because they shrink m_ts.
		int crossing = PwTetraSet.grepValue(m_ts, m_ws.m_function, 0.).size();
		click(m_dialog, "Remove positive");
		click(m_dialog, "Remove negative");
		// Left are the tetras with values of both signs; all vertices lie in one of them.
		assertEquals(crossing, m_ts.getNumTetras());
		boolean[] used = new boolean[m_ts.getNumVertices()];
		for (int t = 0; t < m_ts.getNumTetras(); t++)
			for (int k : m_ts.getTetra(t).m_data)
				used[k] = true;
		for (boolean u : used)
			assertTrue(u);
	}
	@Test
	public void testColorVertices() {
		open("w");
		click(m_dialog, "Color Tetra Set");
		for (int i = 0; i < m_ts.getNumVertices(); i++) {
			double w = m_ts.getVertex(i).m_data[2];
			// Vertices on w = 0 are skipped because no colour is asserted for them.
			if (w != 0.)
				assertEquals(w < 0. ? Color.blue : Color.red, m_ts.getVertexColor(i));
		}
	}
	@Test
	public void testBoundaryAndConversions() {
		PgTetraSet ts = cube(1);
		PwTetraSet.makeBoundary(ts);
		PgBndElementSet bnd = ts.getBoundaries()[0];
		// 6 cube faces of 8 triangles each, with total area 6·4 = 24.
		assertEquals(48, bnd.getNumElements());
		assertEquals(24., bnd.getArea(), 1e-12);
		bnd.makeElementNormals();
		for (int i = 0; i < 48; i++)
			assertTrue(bnd.getElementNormal(i).dot(PgGeometry.getCenterOfElement(null, bnd.getVertices(), bnd.getElement(i).m_data)) > 0.);
		// Every face of the tetras once.
		PgElementSet faces = PwTetraSet.convertFacesToElementSet(ts);
		HashSet<String> got = new HashSet<String>(), all = new HashSet<String>();
		for (int i = 0; i < faces.getNumElements(); i++)
			got.add(sorted(faces.getElement(i).m_data));
		for (int t = 0; t < 48; t++)
			for (int k = 0; k < 4; k++)
				all.add(sorted(new int[] {ts.getTetra(t).m_data[(k+1)%4], ts.getTetra(t).m_data[(k+2)%4], ts.getTetra(t).m_data[(k+3)%4]}));
		assertEquals(all, got);
		assertEquals(all.size(), faces.getNumElements());
		// One polygon is expected for each edge star, that is, for each edge.
		assertEquals(ts.makeEdgeStars().length, PwTetraSet.convertToPolygonSet(ts).getNumPolygons());
		assertEquals(48, PwTetraSet.convertToElementSet(ts).getNumElements());
	}
	static String sorted(int[] a) {
		int[] b = a.clone();
		Arrays.sort(b);
		return Arrays.toString(b);
	}
	@Test
	public void testEdgeStars() {
		PgTetraSet ts = cube(1);
		for (PgEdgeStar all : ts.makeEdgeStars()) {
			// Rebuilds the star from its first tetra and local index; the sets of tetras are then
			// compared, so start and order do not matter.
			PgEdgeStar star = PwTetraSet.computeEdgeStar(ts, all.getElementInd(0), all.getNeighbourLocInd(0), null);
			HashSet<Integer> a = new HashSet<Integer>(), b = new HashSet<Integer>();
			for (int i = 0; i < all.getValence(); i++)
				a.add(all.getElementInd(i));
			for (int i = 0; i < star.getValence(); i++)
				b.add(star.getElementInd(i));
			assertEquals(a, b);
			PdVector mid = PdVector.blendNew(.5, ts.getVertex(star.m_data[0]), .5, ts.getVertex(star.m_data[1]));
			// A midpoint with every coordinate below 1 in absolute value lies inside the cube, so
			// the star must close; boundary edges have a midpoint coordinate of ±1.
			assertEquals(mid.maxAbs() < 1., PwTetraSet.edgeStarIsClosed(ts, star));
		}
	}
	@Test
	public void testSplitNonManifoldVertices() {
		// Two tetras which share only vertex 0.
		PgTetraSet ts = new PgTetraSet(3);
		double[][] p = {{0,0,0},{1,0,0},{0,1,0},{0,0,1},{-1,0,0},{0,-1,0},{0,0,-1}};
		ts.setNumVertices(7);
		for (int i = 0; i < 7; i++)
			ts.setVertex(i, new PdVector(p[i]));
		ts.setNumTetras(2);
		ts.setTetra(0, new PiVector(0, 1, 2, 3));
		ts.setTetra(1, new PiVector(0, 4, 5, 6));
		ts.makeNeighbour();
		PiVector old = PwTetraSet.splitNonManifoldVertices(ts);
		assertEquals(8, ts.getNumVertices());
		// The assertions expect vertex 0's copy in the second tetra to get index 4, so the
		// vertices are renumbered rather than a copy being appended at 7. The returned vector maps
		// each new index back to its old one.
		assertEquals(4, ts.getTetra(1).m_data[0]);
		for (int i = 0; i < 8; i++)
			assertArrayEquals(p[old.m_data[i]], ts.getVertex(i).m_data, 0.);
	}
	@Test
	public void testTexturesAndFrames() {
		PgTetraSet ts = cube(0);
		ts.setDimOfTextures(3);
		PwTetraSet.addTestTexture(ts);
		PgVectorField[] grad = PwTetraSet.deriveTexture(ts);
		// The assertions expect the gradient of texture component j to be the unit vector e_j in
		// every tetra.
		for (int t = 0; t < 6; t++)
			for (int j = 0; j < 3; j++)
				for (int k = 0; k < 3; k++)
					assertEquals(j == k ? 1. : 0., grad[j].getVector(t).m_data[k], 1e-12);
		// Textures shifted per tetra make every face a seam.
		for (int t = 0; t < 6; t++)
			for (PdVector tex : ts.getTetraTexture(t))
				tex.m_data[0] += 10*t;
		PwTetraSet.unfoldByTexture(ts);
		// Every face is now a seam, so each of the 6 tetras keeps 4 vertices of its own (24); the
		// volume stays 8.
		assertEquals(24, ts.getNumVertices());
		assertEquals(8., ts.getVolume(), 1e-12);
		// Frames are turned about z by a quarter of the angle of the tetra's centre.
		ts = cube(0);
		PgVectorField[] frame = PwTetraSet.addTestFrameField(ts, false);
		for (int t = 0; t < 6; t++) {
			PdVector c = PgGeometry.getCenterOfElement(null, ts.getVertices(), ts.getTetra(t).m_data);
			double angle = Math.atan2(c.m_data[1], c.m_data[0])/4.;
			assertArrayEquals(new double[] {Math.cos(angle), Math.sin(angle), 0}, frame[0].getVector(t).m_data, 1e-12);
			assertArrayEquals(new double[] {-Math.sin(angle), Math.cos(angle), 0}, frame[1].getVector(t).m_data, 1e-12);
			assertArrayEquals(new double[] {0, 0, 1}, frame[2].getVector(t).m_data, 1e-12);
		}
	}
}
