/*
 * The set workshop traces integral lines from element centres, here on a 4 by 4 square of 32
 * triangles carrying the constant field (1,0,0). Its "_IP" panel is driven by calling
 * actionPerformed and itemStateChanged directly with hand-made events. m_whichElements chooses
 * which elements are seeded; the forward-backward box and the per-element limit box change how
 * lines run and stop, and Reset restores the defaults. Mesh, field and workshop come from the
 * PwIntegralLineTest helpers.
 */
package jvx.vector;

import static org.junit.Assert.*;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.util.Vector;

import jv.geom.PgElementSet;
import jv.geom.PgPolygonSet;
import jv.geom.PgVectorField;
import jv.project.PgGeometry;
import jv.vecmath.PdVector;
import jvstub.PvDisplay;

import org.junit.Test;

/** Sets of integral lines seeded in chosen elements, computed from the panel. */
public class PwIntegralLineSetTest {

	/** Set on a 4*4 square with the field (1,0,0) at its vertices, and its panel. */
	static PwIntegralLineSet_IP panel(PvDisplay display) {
		PgElementSet es = PwIntegralLineTest.square(4);
		PwIntegralLineTest.addField(es, false, PgVectorField.VERTEX_BASED);
		PwIntegralLineSet set = (PwIntegralLineSet)PwIntegralLineTest.workshop(new PwIntegralLineSet(), es, display);
		return (PwIntegralLineSet_IP)set.newInspector("_IP");
	}
	static void press(PwIntegralLineSet_IP ip, java.awt.Component c) {
		ip.actionPerformed(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, ""));
	}
	static void check(PwIntegralLineSet_IP ip, java.awt.Checkbox box) {
		box.setState(true);
		ip.itemStateChanged(new ItemEvent(box, 0, null, ItemEvent.SELECTED));
	}
	static double x(PgPolygonSet lines, int polygon, int k) {
		int[] p = lines.getPolygon(polygon).m_data;
		// A negative k counts from the end of the polygon, so -1 is its last vertex. The x
		// coordinate is returned because the field flows along x.
		return lines.getVertex(p[k < 0 ? p.length+k : k]).getEntry(0);
	}

	@Test
	public void computeSeedsEveryChosenElementAndFiresCompute() {
		PvDisplay display = new PvDisplay();
		PwIntegralLineSet_IP ip = panel(display);
		PwIntegralLineSet set = ip.m_project;
		final Vector<String> actions = new Vector<String>();
		set.addActionListener(e -> actions.add(e.getActionCommand()));
		// Value 3 seeds every third element (0, 3, ..., 30), which is 11 of the 32 elements.
		set.m_whichElements.setValue(3);
		press(ip, ip.m_bCompute);
		assertEquals("[compute]", actions.toString());
		PgPolygonSet lines = set.m_lines;
		assertTrue(java.util.Arrays.asList(display.getGeometries()).contains(lines));
		assertEquals(11, lines.getNumPolygons());
		PgElementSet es = (PgElementSet)set.getGeometry();
		for (int l = 0; l < 11; l++) {
			PdVector c = PgGeometry.getCenterOfElement(null, es.getVertices(), es.getElement(3*l).m_data);
			// Line l starts exactly at the centre of element 3*l and runs forward to the right
			// border at x = 1.
			assertEquals(0., lines.getVertex(lines.getPolygon(l).getEntry(0)).dist(c), 1.e-12);
			assertEquals(1., x(lines, l, -1), 1.e-9);
		}
		// backward too: each line runs from border to border
		check(ip, ip.m_cForwardBackward);
		press(ip, ip.m_bCompute);
		assertEquals(11, lines.getNumPolygons());
		for (int l = 0; l < 11; l++) {
			// With backward tracing added, each line now starts at the left border x = 0.
			assertEquals(0., x(lines, l, 0), 1.e-9);
			assertEquals(1., x(lines, l, -1), 1.e-9);
		}
	}

	@Test
	public void limitKeepsNumberOfLinesPerElement() {
		PwIntegralLineSet_IP ip = panel(new PvDisplay());
		PwIntegralLineSet set = ip.m_project;
		press(ip, ip.m_bCompute);
		// With the default value 1 every element is seeded, giving 32 lines.
		assertEquals(32, set.m_lines.getNumPolygons());
		// The limit value is enabled only while its check box is set.
		assertFalse(set.m_maxNumLinesPerElement.isEnabled());
		check(ip, ip.m_cLimitNumLinesPerElement);
		assertTrue(set.m_maxNumLinesPerElement.isEnabled());
		press(ip, ip.m_bCompute);
		// Per row of squares, the line from the lower triangle of the first square runs through all
		// triangles of the row but the upper one of that square; the line from there stops at the
		// diagonal, where it would enter the lower triangle.
		PgPolygonSet lines = set.m_lines;
		assertEquals(8, lines.getNumPolygons());
		for (int l = 0; l < 8; l++)
			assertEquals(l%2 == 0 ? 1. : 1./6., x(lines, l, -1), 1.e-9);
		// A limit of 2 lets the second line of each row enter the lower triangle and go on to x =
		// 1, while the count stays 8.
		set.m_maxNumLinesPerElement.setValue(2);
		press(ip, ip.m_bCompute);
		assertEquals(8, lines.getNumPolygons());
		assertEquals(1., x(lines, 1, -1), 1.e-9);
	}

	@Test
	public void resetRestoresDefaults() {
		PwIntegralLineSet_IP ip = panel(new PvDisplay());
		PwIntegralLineSet set = ip.m_project;
		check(ip, ip.m_cLimitNumLinesPerElement);
		check(ip, ip.m_cFast);
		set.m_whichElements.setValue(5);
		set.m_stepsize.setValue(0.5);
		press(ip, ip.m_bReset);
		// Reset clears both options in the workshop and unchecks the box in the panel.
		assertFalse(set.getLimitNumLinesPerElement() || set.getFast() || ip.m_cLimitNumLinesPerElement.getState());
		assertEquals(1, set.m_whichElements.getValue());
		// Defaults are every element (value 1) and step size 0.01.
		assertEquals(0.01, set.m_stepsize.getValue(), 0.);
	}
}
