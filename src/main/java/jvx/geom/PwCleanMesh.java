/*
 * Merges open polylines of a polygon set pairwise at shared end vertices. It works on copies: it
 * first records, per vertex, the open polylines ending there, then at each vertex with exactly two
 * ends it reverses as needed and appends one to the other, and at last writes the surviving
 * polylines back, compacted in their old order.
 */
package jvx.geom;

import java.util.Vector;

import jv.geom.PgPolygonSet;
import jv.vecmath.PiVector;

/**
 * Tools to clean up meshes.
 */
public class PwCleanMesh {
	/**
	 * Join polygons into longer polylines wherever exactly two open polylines end at the same
	 * vertex. A polyline whose ends meet becomes closed, its last vertex equal to its first.
	 */
	public static void joinPolygons(PgPolygonSet polySet) {
		int nP = polySet.getNumPolygons();
		PiVector[] poly = new PiVector[nP];
		// indices of the open polylines ending at each vertex
		Vector[] ends = new Vector[polySet.getNumVertices()];
		for (int i = 0; i < nP; i++) {
			// Closed and too short polygons are still copied, so they are written back unchanged,
			// but they register no ends.
			poly[i] = PiVector.copyNew(polySet.getPolygon(i));
			int n = poly[i].getSize();
			if (n < 2 || polySet.isClosed(i))
				continue;
			for (int e = 0; e < 2; e++) {
				// A polyline starting and ending at one vertex is listed twice there.
				int v = poly[i].m_data[e == 0 ? 0 : n-1];
				if (ends[v] == null)
					ends[v] = new Vector();
				ends[v].addElement(Integer.valueOf(i));
			}
		}
		for (int v = 0; v < ends.length; v++) {
			// Vertices with one end or with three or more are left alone, so branch points are
			// never joined.
			if (ends[v] == null || ends[v].size() != 2)
				continue;
			int a = ((Integer)ends[v].elementAt(0)).intValue();
			int b = ((Integer)ends[v].elementAt(1)).intValue();
			// Both ends belonging to one polyline means it already forms a loop, e.g. after
			// earlier joins, so there is nothing to append.
			if (a == b)
				continue;
			// let a end at v and b start at v, then append b to a
			if (poly[a].m_data[0] == v)
				reverse(poly[a]);
			int nb = poly[b].getSize();
			if (poly[b].m_data[nb-1] == v)
				reverse(poly[b]);
			// Example: a = [3, 5] and b = [7, 5] meet at 5; b is reversed to [5, 7], a grows from
			// 2 to 3 entries and gets 7, giving [3, 5, 7], since b's first vertex repeats a's
			// last.
			int na = poly[a].getSize();
			poly[a].setSize(na+nb-1);
			System.arraycopy(poly[b].m_data, 1, poly[a].m_data, na, nb-1);
			// The far end of b now belongs to a, so its entry is redirected; a later join at that
			// vertex then extends a instead of the dropped b.
			Vector other = ends[poly[b].m_data[nb-1]];
			other.setElementAt(Integer.valueOf(a), other.indexOf(Integer.valueOf(b)));
			poly[b] = null;
			ends[v] = null;
		}
		// Surviving polygons move to the front in their old order, and the count is cut down to
		// them.
		int n = 0;
		for (int i = 0; i < nP; i++)
			if (poly[i] != null)
				polySet.setPolygon(n++, poly[i]);
		polySet.setNumPolygons(n);
	}
	/**
	 * Swaps entries pairwise from both ends; an odd middle entry stays in place.
	 */
	private static void reverse(PiVector p) {
		int n = p.getSize();
		for (int i = 0; i < n/2; i++) {
			int tmp = p.m_data[i];
			p.m_data[i] = p.m_data[n-1-i];
			p.m_data[n-1-i] = tmp;
		}
	}
}
