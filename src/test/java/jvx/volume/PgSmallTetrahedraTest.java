/*
 * Tests that a PgSmallTetrahedra attached to a tetra set with setTetraSet rebuilds itself whenever
 * the set is updated. For each source tetra it produces four vertices and four outward triangles,
 * all in that tetra's colour. twoTetras builds the fixture shared with other tests, and
 * assertSmall checks the result at a given scale. findTextField and enter drive the control
 * panel's text field the way a user would. Each test calls ts.update after setTetraSet and before
 * checking.
 */
package jvx.volume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.junit.Test;

import jv.geom.PgTetraSet;
import jv.object.PsPanel;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

public class PgSmallTetrahedraTest {
	/** Two positive tetras sharing the face 1,2,3, of volumes 1/6 and 1/3, coloured red and blue. */
	static PgTetraSet twoTetras() {
		PgTetraSet ts = new PgTetraSet(3);
		ts.setName("two");
		ts.setNumVertices(5);
		ts.setVertex(0, new PdVector(0, 0, 0));
		ts.setVertex(1, new PdVector(1, 0, 0));
		ts.setVertex(2, new PdVector(0, 1, 0));
		ts.setVertex(3, new PdVector(0, 0, 1));
		ts.setVertex(4, new PdVector(1, 1, 1));
		ts.setNumTetras(2);
		ts.setTetra(0, new PiVector(0, 1, 2, 3));
		ts.setTetra(1, new PiVector(1, 2, 3, 4));
		ts.setTetraColors(new Color[] {Color.red, Color.blue});
		return ts;
	}
	/** Check 4 outward triangles per tetra, in its colour, at scale s toward its centre. */
	static void assertSmall(PgSmallTetrahedra sm, PgTetraSet ts, double s) {
		assertEquals(4*ts.getNumTetras(), sm.getNumElements());
		for (int t = 0; t < ts.getNumTetras(); t++) {
			// Centre c of tetra t. Each expected corner is blended from c toward the original
			// vertex, so at s = 0.5 vertex (1,0,0) of tetra 0, whose centre is (0.25,0.25,0.25),
			// is expected at (0.625,0.125,0.125).
			PdVector c = PgTetraSet.getCenterOfElement(null, ts.getVertices(), ts.getTetra(t).m_data);
			for (int j = 0; j < 4; j++) {
				PdVector v = PdVector.blendNew(1-s, c, s, ts.getVertex(ts.getTetra(t).getEntry(j)));
				// Corner j of tetra t is expected at vertex index 4*t+j, and its triangle at
				// element index 4*t+j.
				assertEquals(0., v.dist(sm.getVertex(4*t+j)), 1e-12);
				int[] f = sm.getElement(4*t+j).m_data;
				assertEquals(3, f.length);
				PdVector fc = PgTetraSet.getCenterOfElement(null, sm.getVertices(), f);
				// fc becomes the vector from the tetra centre to the triangle centre, so a
				// positive dot product with the normal means the face points away from the inside.
				fc.sub(c);
				assertTrue("outward", sm.getElementNormal(4*t+j).dot(fc) > 0.);
				assertEquals(ts.getTetraColor(t), sm.getElementColor(4*t+j));
			}
		}
	}
	/**
	 * Depth-first search for the first TextField in the component tree, returning null if there is
	 * none.
	 */
	static TextField findTextField(Container c) {
		for (Component comp : c.getComponents()) {
			if (comp instanceof TextField)
				return (TextField)comp;
			if (comp instanceof Container && findTextField((Container)comp) != null)
				return findTextField((Container)comp);
		}
		return null;
	}
	/**
	 * setText fires no action, so every registered listener is called directly, as pressing Enter
	 * would do.
	 */
	static void enter(TextField text, String value) {
		text.setText(value);
		for (ActionListener l : text.getActionListeners())
			l.actionPerformed(new ActionEvent(text, ActionEvent.ACTION_PERFORMED, ""));
	}
	@Test
	public void shrinksTetrasAndFollowsSetAndSlider() {
		PgTetraSet ts = twoTetras();
		PgSmallTetrahedra sm = new PgSmallTetrahedra(3);
		sm.setTetraSet(ts);
		ts.update(ts);
		assertSmall(sm, ts, 0.5);
		// the set changes
		ts.getVertex(4).set(2, 2, 2);
		ts.update(ts);
		assertSmall(sm, ts, 0.5);
		// the Tetrahedron Size slider of the control panel
		PsPanel cp = sm.newInspector("_CP");
		assertTrue(cp instanceof PgSmallTetrahedra_CP);
		TextField text = findTextField(cp);
		enter(text, "0.25");
		assertSmall(sm, ts, 0.25);
		// a value typed past the bound 1 comes back clamped
		enter(text, "1.5");
		assertEquals("1.0", text.getText());
		assertSmall(sm, ts, 1.);
	}
	@Test
	public void cloneFollowsTheSet() {
		PgTetraSet ts = twoTetras();
		PgSmallTetrahedra sm = new PgSmallTetrahedra(3);
		sm.setTetraSet(ts);
		// The clone is taken before the first update, so the check shows that the clone also
		// rebuilds from the set.
		PgSmallTetrahedra clone = (PgSmallTetrahedra)sm.clone();
		ts.update(ts);
		assertSmall(clone, ts, 0.5);
	}
	@Test
	public void emptySetEmptiesTheTetrahedra() {
		PgTetraSet ts = twoTetras();
		PgSmallTetrahedra sm = new PgSmallTetrahedra(3);
		sm.setTetraSet(ts);
		ts.update(ts);
		// With no tetras left, the update must empty both the elements and the vertices.
		ts.setNumTetras(0);
		ts.update(ts);
		assertEquals(0, sm.getNumElements());
		assertEquals(0, sm.getNumVertices());
	}
}
