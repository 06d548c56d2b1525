/*
 * PwIntegralLine traces a single integral line, tested here on meshes built in this file: a
 * triangulated unit square and a disc, with a constant or rotation field given per vertex or per
 * element. With the display in major mode 6, picking a point on the shown geometry traces a line
 * from there into m_line, which is added to the display. The tests check the line's length and
 * where it stops, the outward drift of the fast mode, and how field directions can be ignored. The
 * static helpers are also used by the set and dialog tests.
 */
package jvx.vector;

import static org.junit.Assert.*;

import java.awt.event.ActionEvent;

import jv.geom.PgElementSet;
import jv.geom.PgPolygon;
import jv.geom.PgVectorField;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jvstub.PvDisplay;

import org.junit.Test;

/** Tracing of one integral line from a point picked in the display. */
public class PwIntegralLineTest {

	/** Flat square [0,1]^2 cut into n*n squares of two triangles each. */
	static PgElementSet square(int n) {
		PgElementSet es = new PgElementSet(3);
		// Vertex (i,j) gets index j*(n+1)+i and position (i/n, j/n, 0).
		es.setNumVertices((n+1)*(n+1));
		for (int j = 0; j <= n; j++)
			for (int i = 0; i <= n; i++)
				es.setVertex(j*(n+1)+i, new PdVector((double)i/n, (double)j/n, 0.));
		es.setNumElements(2*n*n);
		for (int j = 0; j < n; j++)
			for (int i = 0; i < n; i++) {
				int v = j*(n+1)+i;
				// Square (i,j) splits along its diagonal from v to v+n+2: the even element is the
				// lower right triangle and the odd one the upper left, both counterclockwise.
				es.setElement(2*(j*n+i), new PiVector(new int[] {v, v+1, v+n+2}));
				es.setElement(2*(j*n+i)+1, new PiVector(new int[] {v, v+n+2, v+n+1}));
			}
		return es;
	}
	/** Disc of radius 1 made of rings of triangles about the centre. */
	static PgElementSet disc(int rings, int sectors) {
		PgElementSet es = new PgElementSet(3);
		// Vertex 0 is the centre; ring r, sector s has index (r-1)*sectors+s+1 and radius r/rings.
		es.setNumVertices(1+rings*sectors);
		for (int r = 1; r <= rings; r++)
			for (int s = 0; s < sectors; s++) {
				double a = 2.*Math.PI*s/sectors;
				es.setVertex((r-1)*sectors+s+1, new PdVector(r*Math.cos(a)/rings, r*Math.sin(a)/rings, 0.));
			}
		// The inner fan has one triangle per sector, and each further ring has two, so
		// sectors*(1+2*(rings-1)); disc(8, 24) has 360 elements.
		es.setNumElements(sectors*(2*rings-1));
		int e = 0;
		for (int s = 0; s < sectors; s++)
			es.setElement(e++, new PiVector(new int[] {0, s+1, (s+1)%sectors+1}));
		for (int r = 1; r < rings; r++)
			for (int s = 0; s < sectors; s++) {
				int a = (r-1)*sectors+1, b = r*sectors+1, t = (s+1)%sectors;
				es.setElement(e++, new PiVector(new int[] {a+s, b+s, b+t}));
				es.setElement(e++, new PiVector(new int[] {a+s, b+t, a+t}));
			}
		return es;
	}
	/** Vertex field (-y,x,0) or (1,0,0) with every third vector turned round. */
	static void addField(PgElementSet es, boolean rotation, int basedOn) {
		PgVectorField vf = new PgVectorField(3, basedOn);
		es.addVectorField(vf);
		for (int i = 0; i < vf.getNumVectors(); i++) {
			// The rotation field (-y,x,0) is tangent to circles about the origin, so its exact
			// integral lines are circles.
			double y = rotation ? es.getVertex(i).getEntry(1) : 0.;
			vf.setVector(i, rotation ? new PdVector(-y, es.getVertex(i).getEntry(0), 0.) : new PdVector(1., 0., 0.));
		}
	}
	/** Workshop on a geometry shown in a stand-in display. */
	static PwIntegralLine workshop(PwIntegralLine ws, PgElementSet es, PvDisplay display) {
		display.addGeometry(es);
		ws.setGeometry(es);
		return ws;
	}

	@Test
	public void pickedLineOfConstantFieldRunsAlongXToBorder() {
		PgElementSet es = square(10);
		addField(es, false, PgVectorField.VERTEX_BASED);
		PvDisplay display = new PvDisplay();
		PwIntegralLine ws = workshop(new PwIntegralLine(), es, display);
		PwIntegralLine_IP ip = (PwIntegralLine_IP)ws.newInspector("_IP");
		display.pick(es, new PdVector(0.1, 0.5, 0.));
		// A pick before pick mode is on makes no line.
		assertNull("no line before pick mode", ws.m_line);
		ip.actionPerformed(new ActionEvent(ip.m_initialPick, ActionEvent.ACTION_PERFORMED, ""));
		// Pressing the initial-pick control switches the display to major mode 6.
		assertEquals(6, display.getMajorMode());
		display.pick(es, new PdVector(0.1, 0.5, 0.));
		PgPolygon line = ws.m_line;
		assertTrue(java.util.Arrays.asList(display.getGeometries()).contains(line));
		// The line runs from x = 0.1 to the border at 1 in steps of 0.01: 90 steps, 91 vertices.
		assertEquals(91, line.getNumVertices());
		for (int i = 0; i < line.getNumVertices(); i++) {
			assertEquals(0.5, line.getVertex(i).getEntry(1), 1.e-12);
			assertEquals(0.1+0.01*i, line.getVertex(i).getEntry(0), 1.e-9);
		}
	}

	@Test
	public void elementFieldStopsAfterNumberOfStepsAndBlocksIgnoreDirection() {
		PgElementSet es = square(4);
		addField(es, false, PgVectorField.ELEMENT_BASED);
		PvDisplay display = new PvDisplay();
		PwIntegralLine ws = workshop(new PwIntegralLine(), es, display);
		PwIntegralLine_IP ip = (PwIntegralLine_IP)ws.newInspector("_IP");
		ws.m_stepsize.setValue(0.05);
		ws.m_numSteps.setValue(4);
		// Ignoring directions is offered only for vertex-based fields.
		assertFalse(ip.m_cNoDirection.isEnabled());
		display.setMajorMode(6);
		display.pick(es, new PdVector(0.3, 0.2, 0.4));
		// Four steps of 0.05 from x = 0.3 give 5 vertices ending at 0.5. The picked z of 0.4 does
		// not carry into the line, which ends in the plane z = 0.
		assertEquals(5, ws.m_line.getNumVertices());
		assertEquals(0.5, ws.m_line.getVertex(4).getEntry(0), 1.e-12);
		assertEquals(0., ws.m_line.getVertex(4).getEntry(2), 1.e-12);
	}

	@Test
	public void lineOfRotationFieldStaysNearItsCircle() {
		PgElementSet es = disc(8, 24);
		addField(es, true, PgVectorField.VERTEX_BASED);
		PvDisplay display = new PvDisplay();
		PwIntegralLine ws = workshop(new PwIntegralLine(), es, display);
		ws.m_numSteps.setValue(700);
		display.setMajorMode(6);
		display.pick(es, new PdVector(0.5, 0.1, 0.));
		// The circle through the picked point has radius hypot(0.5, 0.1), about 0.51.
		double r = Math.hypot(0.5, 0.1);
		// 700 steps give 701 vertices, each within 0.001 of that radius.
		assertEquals(701, ws.m_line.getNumVertices());
		for (int i = 0; i < 701; i++)
			assertEquals(r, Math.hypot(ws.m_line.getVertex(i).getEntry(0), ws.m_line.getVertex(i).getEntry(1)), 1.e-3);
		// one Euler step per step drifts outward
		ws.setFast(true);
		display.pick(es, new PdVector(0.5, 0.1, 0.));
		// In fast mode the last vertex ends more than 0.01 outside the circle.
		assertTrue(Math.hypot(ws.m_line.getVertex(700).getEntry(0), ws.m_line.getVertex(700).getEntry(1)) > r+0.01);
	}

	@Test
	public void ignoreDirectionTurnsVectorsToPreviousDirection() {
		PgElementSet es = square(10);
		addField(es, false, PgVectorField.VERTEX_BASED);
		PgVectorField vf = es.getVectorField(0);
		// Vectors 0, 3, 6, ... now point along -x.
		for (int i = 0; i < vf.getNumVectors(); i += 3)
			vf.getVector(i).multScalar(-1.);
		PvDisplay display = new PvDisplay();
		PwIntegralLine ws = workshop(new PwIntegralLine(), es, display);
		PwIntegralLine_IP ip = (PwIntegralLine_IP)ws.newInspector("_IP");
		assertTrue(ip.m_cNoDirection.isEnabled());
		ip.m_cNoDirection.setState(true);
		ip.itemStateChanged(new java.awt.event.ItemEvent(ip.m_cNoDirection, 0, null, java.awt.event.ItemEvent.SELECTED));
		assertTrue(ws.getIgnoreDirection());
		display.setMajorMode(6);
		display.pick(es, new PdVector(0.13, 0.47, 0.));
		PdVector end = ws.m_line.getVertex(ws.m_line.getNumVertices()-1);
		// The end is at x = 0 or x = 1, so |x-0.5| is 0.5, and the line never leaves the row y =
		// 0.47.
		assertEquals(0.5, Math.abs(end.getEntry(0)-0.5), 1.e-9);
		assertEquals(0.47, end.getEntry(1), 1.e-9);
	}
}
