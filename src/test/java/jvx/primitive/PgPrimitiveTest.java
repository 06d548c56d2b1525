/*
 * Each primitive geometry is built with non-default parameters and the vertices computed by update
 * are checked. Its "_CP" inspector is then opened in a visible Frame, and the test drives it by
 * dispatching AWT events straight to its sliders, text fields, buttons and check boxes. The
 * helpers find components depth first by class and position, so the tests depend on the order of
 * components in each panel. Each test opens at most one window, kept in m_frame and disposed after
 * the test.
 */
package jvx.primitive;

import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Scrollbar;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.ItemEvent;

import org.junit.After;
import org.junit.Test;

import jv.function.PuFunction;
import jv.object.PsObject;
import jv.object.PsPanel;
import jv.vecmath.PdVector;
import jvstub.PvDisplay;

/** Each primitive built with other than its default values, and edited through its control panel. */
public class PgPrimitiveTest {
	/**
	 * Window opened by open; it stays null if a test fails before opening one.
	 */
	private Frame m_frame;

	@After
	public void dispose() {
		if (m_frame != null)
			m_frame.dispose();
	}
	/** Open the control panel of a geometry in a Frame. */
	private PsPanel open(PsObject geom) {
		PsPanel panel = geom.newInspector("_CP");
		m_frame = new Frame();
		m_frame.add(panel);
		m_frame.pack();
		m_frame.setVisible(true);
		return panel;
	}
	/** Component number index of a class in the tree of a container, depth first. */
	private static <T> T find(Container root, Class<T> cls, int[] index) {
		for (Component c : root.getComponents()) {
			// The index lives in a one-element array so the count carries on across recursive
			// calls. The post-decrement makes index 0 return the first match and index 2 the
			// third.
			if (cls.isInstance(c) && index[0]-- == 0)
				return cls.cast(c);
			// A component that matches the class but not the count is still searched as a
			// container, so nested matches are counted in depth-first order.
			if (c instanceof Container) {
				T t = find((Container)c, cls, index);
				if (t != null)
					return t;
			}
		}
		return null;
	}
	private static <T> T find(Container root, Class<T> cls, int index) {
		return find(root, cls, new int[] {index});
	}
	/** Move the slider next to the label of given text to a step of 1000. */
	private static void slide(Container root, String label, int step) {
		// The loop ends only on a matching label; labels are taken in tree order, so the first
		// label with that text wins.
		for (int i = 0; ; i++) {
			Label l = find(root, Label.class, i);
			if (l.getText().equals(label)) {
				// The slider is searched only within the label's parent, so it must sit in the
				// same container as its label.
				Scrollbar s = find(l.getParent(), Scrollbar.class, 0);
				s.setValue(step);
				// A programmatic Scrollbar.setValue sends no AdjustmentEvent in AWT, so the event
				// is dispatched here to reach the panel's listener.
				s.dispatchEvent(new AdjustmentEvent(s, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, AdjustmentEvent.TRACK, step));
				return;
			}
		}
	}
	private static void enter(TextField field, String text) {
		field.setText(text);
		// setText fires no action, so the ActionEvent stands for pressing Enter in the field.
		field.dispatchEvent(new ActionEvent(field, ActionEvent.ACTION_PERFORMED, text));
	}
	private static void click(Button button) {
		button.dispatchEvent(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, ""));
	}
	private static void assertVertex(double[] expected, PdVector v) {
		assertArrayEquals(expected, v.m_data, 1e-12);
	}

	/** Radius slider and midpoint recompute; Reset and a clone's setBase keep the given midpoint. */
	@Test
	public void circle() {
		PgCircle c = new PgCircle();
		c.setRadius(2.);
		c.setBase(new PdVector(1., 1.));
		c.update(c);
		assertEquals(10, c.getNumVertices());
		// With 10 vertices, vertex k sits at angle 2*pi*k/10 about the base: vertex 0 is base
		// (1,1) plus radius 2 along x, and vertex 1 is at angle 0.2*pi.
		assertVertex(new double[] {3., 1.}, c.getVertex(0));
		assertVertex(new double[] {1.+2.*Math.cos(.2*Math.PI), 1.+2.*Math.sin(.2*Math.PI)}, c.getVertex(1));
		assertVertex(new double[] {1., 0.}, c.getVertexNormal(0));
		PgCircle_CP panel = (PgCircle_CP)open(c);
		slide(panel, "Radius", 300);
		// Radius slider step 300 gives radius 3 here, moving vertex 0 to x = 4.
		assertVertex(new double[] {4., 1.}, c.getVertex(0));
		// Text field 1 of the base panel is the y coordinate of the midpoint.
		enter(find(panel.m_pBase, TextField.class, 1), "2.");
		assertVertex(new double[] {4., 2.}, c.getVertex(0));
		((PgCircle)c.clone()).setBase(new PdVector(5., 5.));
		// Reset brings back the radius 2 and midpoint (1,1) set before opening the panel. The
		// earlier setBase on the clone must not have reached the original.
		click(panel.m_bReset);
		assertVertex(new double[] {3., 1.}, c.getVertex(0));
		assertEquals("1.0", find(panel.m_pBase, TextField.class, 1).getText());
	}

	/** Centre and radius expressions, with an inspector for the parameter of the centre. */
	@Test
	public void circleF() {
		PgCircleF c = new PgCircleF(3);
		c.computeSample();
		c.m_baseF.setExpression(0, "a+1");
		c.m_baseF.setExpression(1, "2");
		c.m_radiusF.setExpression("2*cos(0)");
		c.update(c);
		assertEquals(20, c.getNumVertices());
		// Parameter a starts at 0, so the centre is (a+1, 2, 0) = (1,2,0) and the radius 2*cos(0)
		// = 2. Vertex 0 then lies at x = 3.
		assertVertex(new double[] {3., 2., 0.}, c.getVertex(0));
		PsPanel panel = open(c);
		enter(find(c.m_radiusF.getInfoPanel(), TextField.class, 0), "3");
		assertVertex(new double[] {4., 2., 0.}, c.getVertex(0));
		// Step 550 puts a at 1: centre x 2 plus radius 3 gives 5.
		slide(panel, "a", 550);
		assertVertex(new double[] {5., 2., 0.}, c.getVertex(0));
	}

	/** A curve sampled on its interval; function and interval panels recompute it. */
	@Test
	public void curveF() {
		PgCurveF c = new PgCurveF();
		c.computeSample();
		c.getInterval().setSize(0., Math.PI);
		c.getInterval().setDiscr(5);
		c.update(c);
		assertEquals(5, c.getNumVertices());
		// Five samples over [0, pi] are pi/4 apart, so vertex 1 is at u = pi/4.
		assertVertex(new double[] {Math.cos(Math.PI/4.), 1.}, c.getVertex(1));
		PgCurveF_CP panel = (PgCurveF_CP)open(c);
		enter(find(panel.m_pFunction, TextField.class, 1), "2*u");
		// Vertex 4 is at u = pi, so the new second coordinate 2*u is 2*pi.
		assertVertex(new double[] {-1., 2.*Math.PI}, c.getVertex(4));
		slide(panel.m_pInterval, "Discr", 0);
		// Slider step 0 gives the smallest discretization, which leaves two vertices.
		assertEquals(2, c.getNumVertices());
	}

	/** Graph over a domain grid; offset slider, show-domain check box and Reset. */
	@Test
	public void graphF() {
		PgGraphF g = new PgGraphF();
		g.computeSample();
		g.getDomain().getDescr().setSize(0., 0., 1., 2.);
		g.getDomain().getDescr().setDiscr(5, 3);
		g.getDomain().update(g.getDomain().getDescr());
		assertEquals(15, g.getNumVertices());
		// A 5 by 3 grid of vertices has 4 by 2 cells, so 8 elements.
		assertEquals(8, g.getNumElements());
		// Vertices run with y fastest, so index 2*3+1 is column 2 of 5 in x (x = 2/4 = 0.5) and
		// row 1 of 3 in y (y = 2/2 = 1).
		assertVertex(new double[] {.5, 1., 2.+Math.sin(.5)}, g.getVertex(2*3+1));
		// The graph is shown in a display so that the show-domain box has a display to add the
		// domain to.
		PvDisplay display = new PvDisplay();
		display.addGeometry(g);
		PgGraphF_CP panel = (PgGraphF_CP)open(g);
		slide(panel, "Offset", 600);
		// Offset step 600 raises the height of vertex 7 by exactly 1.
		assertEquals(3.+Math.sin(.5), g.getVertex(7).getEntry(2), 1e-12);
		panel.m_cShowDomain.setState(true);
		panel.m_cShowDomain.dispatchEvent(new ItemEvent(panel.m_cShowDomain, ItemEvent.ITEM_STATE_CHANGED, panel.m_cShowDomain, ItemEvent.SELECTED));
		// The domain is added after the graph itself, so it is the second geometry of the display.
		assertSame(g.getDomain(), display.getGeometries()[1]);
		click(panel.m_bReset);
		assertEquals(15, g.getNumVertices());
		assertEquals(2.+Math.sin(.5), g.getVertex(7).getEntry(2), 1e-12);
		assertTrue(panel.m_tabPanel.setVisible("51073"));
	}

	/** Plot of y = f(x); an expression edit recomputes and Reset restores the sample. */
	@Test
	public void plotF() {
		PgPlotF p = new PgPlotF();
		p.computeSample();
		PuFunction f = new PuFunction(1, 1);
		f.setExpression("cos(u)+exp(-u*u)");
		p.setFunction(f);
		p.getInterval().setSize(0., 1.);
		p.getInterval().setDiscr(3);
		p.update(p);
		assertEquals(3, p.getNumVertices());
		// At u = 0, cos(0)+exp(0) = 2.
		assertVertex(new double[] {0., 2.}, p.getVertex(0));
		PgPlotF_CP panel = (PgPlotF_CP)open(p);
		assertEquals("Expression", find(panel.m_pFunction, Label.class, 0).getText());
		enter(find(panel.m_pFunction, TextField.class, 0), "u*u");
		// Vertex 1 of 3 over [0,1] is at u = 0.5, and 0.5*0.5 = 0.25.
		assertVertex(new double[] {.5, .25}, p.getVertex(1));
		click(panel.m_bReset);
		// After Reset, vertex 0 is 2 again, which u*u would not give, so the expression set before
		// opening is back.
		assertVertex(new double[] {0., 2.}, p.getVertex(0));
	}

	/** Point given by coordinate expressions; Reset restores the expressions given last. */
	@Test
	public void pointF() {
		PgPointF p = new PgPointF(3);
		p.computeSample();
		p.m_baseF.setExpression(2, "-1.5");
		p.update(p);
		assertVertex(new double[] {0., 0., -1.5}, p.getVertex(0));
		PgPointF_CP panel = (PgPointF_CP)open(p);
		enter(find(p.m_baseF.getInfoPanel(), TextField.class, 0), "2^3");
		// 2^3 is evaluated as 8 in the x coordinate; the other coordinates keep their expressions.
		assertVertex(new double[] {8., 0., -1.5}, p.getVertex(0));
		click(panel.m_bReset);
		assertVertex(new double[] {0., 0., -1.5}, p.getVertex(0));
		// Reset also rewrites the text field, here to "0.".
		assertEquals("0.", find(p.m_baseF.getInfoPanel(), TextField.class, 0).getText());
	}

	/** Segment between two points given by expressions; Reset returns to the given expressions. */
	@Test
	public void segmentF() {
		PgSegmentF s = new PgSegmentF();
		s.computeSample();
		s.m_tipF.setExpression(1, "3");
		s.update(s);
		assertEquals(2, s.getNumVertices());
		// Only the y expression of the tip was set, so the tip's x of 1 comes from the sample.
		assertVertex(new double[] {1., 3.}, s.getVertex(1));
		PgSegmentF_CP panel = (PgSegmentF_CP)open(s);
		enter(find(s.m_baseF.getInfoPanel(), TextField.class, 1), "-1");
		assertVertex(new double[] {0., -1.}, s.getVertex(0));
		click(panel.m_bReset);
		assertVertex(new double[] {0., 0.}, s.getVertex(0));
	}

	/** Sphere of radius 2 about (1,0,0) on a 10 by 8 grid; radius, domain panel and Reset. */
	@Test
	public void sphere() {
		PgSphere s = new PgSphere();
		s.setRadius(2.);
		s.setBase(new PdVector(1., 0., 0.));
		s.getDomainDescr().setDiscr(10, 8);
		s.init();
		s.compute();
		assertEquals(80, s.getNumVertices());
		// A 10 by 8 grid has 9 by 7 cells, and its border passes through 2*(10+8)-4 = 32 vertices.
		assertEquals(63, s.getNumElements());
		assertEquals(32, s.getBoundaries()[0].getNumVertices());
		// u steps over [0, 2*pi] in 9 intervals and v over [-pi/2, pi/2] in 7, with v fastest.
		// Index 3*8+2 is therefore u index 3 and v index 2.
		double u = 2.*Math.PI*3./9., v = -Math.PI/2.+Math.PI*2./7.;
		// Cloned so the expected point stays fixed while the sliders change the sphere.
		PdVector p = (PdVector)s.getVertex(3*8+2).clone();
		assertVertex(new double[] {1.+2.*Math.cos(u)*Math.cos(v), 2.*Math.sin(u)*Math.cos(v), 2.*Math.sin(v)}, p);
		PdVector n = PdVector.subNew(p, s.getBase());
		n.normalize();
		// The vertex normal must point nearly along the ray from the base through the vertex.
		assertTrue(n.dot(s.getVertexNormal(3*8+2)) > .95);
		// The last vertex carries texture (1,1).
		assertVertex(new double[] {1., 1.}, s.getVertexTexture(79));
		PgSphere_CP panel = (PgSphere_CP)open(s);
		slide(panel, "Radius", 300);
		// Vertex 2 has u = 0 and the same v, so with step 300 giving radius 6 its x is 1+6*cos(v).
		assertEquals(1.+6.*Math.cos(v), s.getVertex(2).getEntry(0), 1e-12);
		assertTrue(panel.setVisible("Domain"));
		slide(panel, "v Lines", 0);
		// Step 0 leaves 2 v lines, and 10 u lines times 2 gives 20 vertices.
		assertEquals(20, s.getNumVertices());
		click(panel.m_bReset);
		assertEquals(80, s.getNumVertices());
		assertVertex(p.m_data, s.getVertex(3*8+2));
	}
}
