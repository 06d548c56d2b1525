/*
 * Builds the boundary loops of an element set from its neighbour table: each element edge without
 * neighbour becomes a directed boundary edge stored under its start vertex, and loops are traced
 * by following and consuming these edges. Neighbours are made first when missing, since the table
 * drives everything; the loops end up in the set as PgBndPolygon objects.
 */
package jvx.geom;

import java.util.Vector;

import jv.geom.PgBndPolygon;
import jv.geom.PgElementSet;
import jv.vecmath.PiVector;

/**
 * Boundaries of element sets.
 */
public class PwBoundary {
	/**
	 * Make the boundary polygons of an element set, as given by getBoundaries(). The edges
	 * without neighbour element are joined into closed loops, oriented like their elements.
	 * The neighbours are made first if missing.
	 */
	public static void makeBoundary(PgElementSet geom) {
		if (geom.getNeighbours() == null)
			geom.makeNeighbour();
		// end vertices of the boundary edges, by start vertex
		Vector<Vector<Integer>> out = new Vector<Vector<Integer>>();
		for (int i = 0; i < geom.getNumVertices(); i++)
			out.addElement(new Vector<Integer>());
		// Neighbour k is taken to lie across the edge from v[k+1] to v[k+2], kept in the element's
		// direction; e.g. a lone triangle 0, 1, 2 gives the edges 1 to 2, 2 to 0 and 0 to 1.
		for (int e = 0; e < geom.getNumElements(); e++) {
			int[] v = geom.getElement(e).m_data;
			int[] nb = geom.getNeighbour(e).m_data;
			for (int k = 0; k < v.length; k++)
				if (nb[k] < 0)
					out.elementAt(v[(k+1)%v.length]).addElement(Integer.valueOf(v[(k+2)%v.length]));
		}
		Vector<PgBndPolygon> bnd = new Vector<PgBndPolygon>();
		for (int start = 0; start < out.size(); start++) {
			// A vertex can start several boundary edges, so loops keep being traced from it until
			// all of its edges are used.
			while (!out.elementAt(start).isEmpty()) {
				PiVector loop = new PiVector();
				int a = start;
				do {
					// Each step removes the edge it follows, so no edge lands in two loops; the
					// start is not repeated at the end, e.g. the triangle above gives the loop 0,
					// 1, 2.
					loop.setSize(loop.getSize()+1);
					loop.setEntry(loop.getSize()-1, a);
					a = out.elementAt(a).remove(0).intValue();
				} while (a != start && !out.elementAt(a).isEmpty());
				bnd.addElement(new PgBndPolygon(geom, loop));
			}
		}
		geom.setBoundaries(bnd.toArray(new PgBndPolygon[bnd.size()]));
	}
}
