/*
 * Checks that PwCleanMesh.joinPolygons joins two-vertex segments into longer polygons: the four
 * square sides, given in mixed directions, become one closed loop, while the three segments
 * meeting at vertex 4 stay three separate polygons.
 */
package jvx.geom;

import static org.junit.Assert.*;

import org.junit.Test;

import jv.geom.PgPolygonSet;
import jv.vecmath.PiVector;

public class PwCleanMeshTest {
	@Test
	public void joinPolygonsClosesLoopsAndStopsAtBranches() {
		PgPolygonSet ps = new PgPolygonSet(3);
		ps.setNumVertices(8);
		// square 0-1-2-3 given in mixed directions, and a star of three edges at vertex 4
		int[][] seg = {{0, 1}, {2, 1}, {2, 3}, {0, 3}, {4, 5}, {6, 4}, {4, 7}};
		for (int i = 0; i < seg.length; i++)
			ps.addPolygon(new PiVector(seg[i]));
		PwCleanMesh.joinPolygons(ps);
		assertEquals(4, ps.getNumPolygons());
		int[] loop = ps.getPolygon(0).m_data;
		assertEquals(5, loop.length);
		assertTrue(ps.isClosed(0));
		for (int i = 0; i < 4; i++)
			assertEquals(1, Math.abs(loop[i+1]-loop[i])%2);
	}
}
