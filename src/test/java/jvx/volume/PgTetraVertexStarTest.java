/*
 * Checks PgTetraVertexStar.makeVertexStar on the cube meshes from PwTetraRivaraTest. For each
 * vertex, the star must list every tetra that contains it and the vertex's local index in that
 * tetra. Its neighbour links inside the star must match the set's own neighbours. A vertex used by
 * no tetra gives an empty star that is not closed.
 */
package jvx.volume;

import static org.junit.Assert.*;

import org.junit.Test;

import jv.geom.PgTetraSet;

public class PgTetraVertexStarTest {
	/** Check the star of each vertex of a refined cube against the tetras and their neighbours. */
	@Test
	public void testStarsOfCube() {
		PgTetraSet ts = PwTetraRivaraTest.cube(1);
		PgTetraVertexStar star = new PgTetraVertexStar();
		for (int v = 0; v < ts.getNumVertices(); v++) {
			star.makeVertexStar(ts, v, -1);
			int n = 0;
			for (int t = 0; t < ts.getNumTetras(); t++)
				if (ts.getTetra(t).getIndexOf(v) >= 0)
					n++;
			assertEquals(n, star.getSize());
			// Interior vertices of [-1,1]^3 have every coordinate below 1 in absolute value, and
			// only their stars are closed.
			assertEquals(ts.getVertex(v).maxAbs() < 1., star.isClosed());
			for (int i = 0; i < n; i++) {
				int t = star.getTetIndex().m_data[i], loc = star.getVertexLocInd().m_data[i];
				assertEquals(v, ts.getTetra(t).m_data[loc]);
				for (int k = 0; k < 4; k++) {
					int nb = star.getNeighbourVertexStarInd()[i].m_data[k];
					// The face opposite the centre vertex has no neighbour in the star. For the
					// other faces, star indices are mapped back to tetra indices and compared with
					// getNeighbour.
					int expected = k == loc ? -1 : ts.getNeighbour(t).m_data[k];
					assertEquals(expected, nb < 0 ? -1 : star.getTetIndex().m_data[nb]);
				}
			}
		}
	}
	@Test
	public void testVertexInNoTetra() {
		PgTetraSet ts = PwTetraRivaraTest.cube(0);
		// Vertex 8 is added without belonging to any tetra.
		ts.setNumVertices(9);
		PgTetraVertexStar star = new PgTetraVertexStar();
		star.makeVertexStar(ts, 8, -1);
		assertEquals(0, star.getSize());
		assertFalse(star.isClosed());
	}
}
