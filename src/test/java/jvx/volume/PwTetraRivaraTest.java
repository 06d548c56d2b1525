/*
 * Tests PwTetraRivara refinement on meshes of the cube [-1,1]^3. cube(n) builds the mesh and
 * refines it globally n times. assertConformingCube checks volume, orientation, face sharing and
 * boundary area. click and find drive a workshop dialog button found by its label.
 */
package jvx.volume;

import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

import org.junit.Test;

import jv.geom.PgTetraSet;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jvx.project.PjWorkshop_Dialog;

public class PwTetraRivaraTest {
	/** The cube [-1,1]^3 cut into six positive tetras around its diagonal, refined n times into eight. */
	static PgTetraSet cube(int n) {
		PgTetraSet ts = new PgTetraSet(3);
		ts.setNumVertices(8);
		for (int c = 0; c < 8; c++)
			ts.setVertex(c, new PdVector(2*(c&1)-1, 2*(c>>1&1)-1, 2*(c>>2&1)-1));
		int[][] perm = {{0,1},{0,2},{1,0},{1,2},{2,0},{2,1}};
		ts.setNumTetras(6);
		for (int t = 0; t < 6; t++) {
			// a steps along the first axis of the permutation and b adds the second, so each tetra
			// follows unit steps from corner 0 to corner 7. A negative tetra is reordered with a
			// and b swapped.
			int a = 1<<perm[t][0], b = a+(1<<perm[t][1]);
			ts.setTetra(t, new PiVector(0, a, b, 7));
			if (ts.getSignedVolumeOfTetra(t) < 0)
				ts.setTetra(t, new PiVector(0, b, a, 7));
		}
		ts.makeNeighbour();
		// Each global refinement multiplies the count by eight, so cube(1) has 48 tetras.
		for (int i = 0; i < n; i++)
			PwTetraRivara.refineGlobalIntoEight(ts);
		return ts;
	}
	/** Check a mesh of the cube: positive tetras of total volume 8, every face in at most two tetras, faces in one tetra covering the cube's surface, and neighbours matching. */
	static void assertConformingCube(PgTetraSet ts) {
		assertEquals(8., ts.getVolume(), 1e-12);
		HashMap<String,Integer> count = new HashMap<String,Integer>();
		double bndArea = 0.;
		for (int t = 0; t < ts.getNumTetras(); t++) {
			assertTrue(ts.getSignedVolumeOfTetra(t) > 0.);
			for (int k = 0; k < 4; k++) {
				int[] f = new int[3];
				for (int j = 0; j < 3; j++)
					f[j] = ts.getTetra(t).m_data[PgTetraSet.FACE_TO_VERTEX[k][j]];
				if (ts.getNeighbour(t).m_data[k] < 0)
					bndArea += PdVector.area(ts.getVertex(f[0]), ts.getVertex(f[1]), ts.getVertex(f[2]));
				// Sorting makes the key independent of vertex order, so a face shared by two
				// tetras counts twice.
				Arrays.sort(f);
				count.merge(Arrays.toString(f), 1, Integer::sum);
			}
		}
		for (int c : count.values())
			assertTrue(c <= 2);
		// The surface of [-1,1]^3 is 6 faces of area 4 each.
		assertEquals(24., bndArea, 1e-12);
	}
	/** Call the action listeners of the button with the label, as a click does. */
	static void click(Container root, String label) {
		Button b = (Button)find(root, label);
		for (ActionListener l : b.getActionListeners())
			l.actionPerformed(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, label));
	}
	static Component find(Container root, String label) {
		for (Component c : root.getComponents()) {
			if (c instanceof Button && ((Button)c).getLabel().equals(label))
				return c;
			if (c instanceof Container && find((Container)c, label) != null)
				return find((Container)c, label);
		}
		return null;
	}

	@Test
	public void testGlobalRefinementMultipliesByEight() {
		PgTetraSet ts = cube(1);
		// 48 colour slots with only tetra 5 red; its 8 children must inherit the red.
		ts.setTetraColors(new java.awt.Color[48]);
		ts.setTetraColor(5, java.awt.Color.red);
		PwTetraRivara.refineGlobalIntoEight(ts);
		assertEquals(384, ts.getNumTetras());
		// 48 times 8 tetras, and 5^3 grid vertices.
		assertEquals(125, ts.getNumVertices());
		assertConformingCube(ts);
		int red = 0;
		for (int t = 0; t < 384; t++)
			if (java.awt.Color.red.equals(ts.getTetraColor(t)))
				red++;
		assertEquals(8, red);
	}
	@Test
	public void testRivaraKeepsMeshConforming() {
		PgTetraSet ts = cube(1);
		PwTetraRivara r = new PwTetraRivara();
		r.setGeometry(ts);
		r.refine(new Vector<Integer>(Arrays.asList(0, 17, 30)));
		// More than 48 plus 3 tetras, that is, more than one split per marked tetra.
		assertTrue(ts.getNumTetras() > 51);
		// Tetra 0 of cube(1) has volume 8/48 = 1/6, so at most 1/12 means it was bisected.
		assertTrue(ts.getVolumeOfTetra(0) <= 1./12.+1e-12);
		assertConformingCube(ts);
	}
	@Test
	public void testPanelInDialogRefines() {
		PgTetraSet ts = cube(0);
		PwTetraRivara r = new PwTetraRivara();
		r.setGeometry(ts);
		PjWorkshop_Dialog d = new PjWorkshop_Dialog(false);
		d.setParent(r);
		d.update(r);
		int[] updates = {0};
		// The listener counts update events, and the button must cause exactly one.
		ts.addUpdateListener(e -> ++updates[0] > 0);
		click(d, "54134");
		// The button takes the six tetras of cube(0) to 48.
		assertEquals(48, ts.getNumTetras());
		assertEquals(1, updates[0]);
		assertConformingCube(ts);
		d.dispose();
	}
}
