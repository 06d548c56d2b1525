/*
 * Traces integral lines of a vector field across a triangulated surface, starting from points
 * picked in the display. A pick enters through pickInitial. There, findElement picks the
 * containing triangle and moves the point into its plane, and trace then walks the line step by
 * step. Each step gets its vector from getVector and crosses triangle edges using the barycentric
 * coordinates of getBary and the unnormalized normals of getNormal. The points fill one reused
 * polygon, which is added to the display. The workshop listens to picks from setDisplay until
 * close.
 */
package jvx.vector;

import java.util.Vector;

import jv.geom.PgElementSet;
import jv.geom.PgPolygon;
import jv.geom.PgVectorField;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsPanel;
import jv.project.PgGeometry;
import jv.project.PvDisplayIf;
import jv.project.PvPickListenerIf;
import jv.vecmath.PdVector;

import jvx.project.PjWorkshop;

/**
 * Workshop tracing an integral line of a vector field on a triangulated surface from a point
 * picked in the display. A step moves by the step size times the vector, from element to
 * element within the surface; the line ends after the number of steps or at the boundary.
 */
public class PwIntegralLine extends PjWorkshop implements PvPickListenerIf {
	/** Index of the vector field of the geometry. */
	protected PuInteger		m_vfIndex;
	/** Step size, the factor of the vector in a step. */
	protected PuDouble		m_stepsize;
	/** Maximal number of steps of a line. */
	protected PuInteger		m_numSteps;
	/** Fast trace: one evaluation of the field per step instead of two at start and midpoint. */
	protected boolean		m_bFast;
	/** Turn the vectors to the previous direction; used for fields on vertices only. */
	protected boolean		m_bIgnoreDirection;
	/** Line traced from the picked point, or null. */
	protected PgPolygon		m_line;

	public PwIntegralLine() {
		super("Integral Line");
		m_vfIndex	= new PuInteger("Vector Field", this);
		m_vfIndex.setDefBounds(0, 0, 1, 1);
		m_stepsize	= new PuDouble("Step Size", this);
		m_stepsize.setDefBounds(0.001, 1., 0.001, 0.01);
		m_stepsize.setDefValue(0.01);
		m_numSteps	= new PuInteger("Number of Steps", this);
		m_numSteps.setDefBounds(1, 1000, 1, 10);
		m_numSteps.setDefValue(100);
		// Init runs here only for this exact class; a subclass calls it from its own constructor,
		// after creating the fields its init needs.
		if (getClass() == PwIntegralLine.class) init();
	}
	/** Restore the default parameters. */
	public void init() {
		super.init();
		m_vfIndex.init();
		m_stepsize.init();
		m_numSteps.init();
		m_bFast				= false;
		m_bIgnoreDirection	= false;
		update(this);
	}
	/** New panel of this workshop, which shows its state at once. */
	public PsPanel newInspector(String suffix) {
		PsPanel panel = super.newInspector(suffix);
		update(this);
		return panel;
	}
	/** Set the element set carrying the vector fields; the field index ranges over its fields. */
	public void setGeometry(PgGeometry geometry) {
		super.setGeometry(geometry);
		// Any other geometry counts as having no fields. With none, the bounds become 0..0, and
		// getVectorFieldIndex then reports -1, because 0 is not below a count of zero.
		int num = geometry instanceof PgElementSet ? ((PgElementSet)geometry).getNumVectorFields() : 0;
		m_vfIndex.setDefBounds(0, Math.max(0, num-1), 1, 1);
		m_vfIndex.init();
		// Registers the pick listener again on the current display; setDisplay removes it before
		// adding, so it is not added twice.
		setDisplay(m_display);
		update(this);
	}
	/** Set the display where lines are shown and whose picked points start a line. */
	public void setDisplay(PvDisplayIf display) {
		// The old display drops this listener first, or picks there would still start lines.
		if (m_display != null)
			m_display.removePickListener(this);
		super.setDisplay(display);
		if (display != null)
			display.addPickListener(this);
	}
	/** Stop listening to picks in the display. */
	public void close() {
		if (m_display != null)
			m_display.removePickListener(this);
		super.close();
	}
	public boolean getFast() {
		return m_bFast;
	}
	public void setFast(boolean flag) {
		m_bFast = flag;
	}
	public boolean getIgnoreDirection() {
		return m_bIgnoreDirection;
	}
	public void setIgnoreDirection(boolean flag) {
		m_bIgnoreDirection = flag;
	}
	/** Index of the chosen vector field, or -1 if the geometry has no such field. */
	public int getVectorFieldIndex() {
		// Example: a set with two fields and the index at 2 gives -1; callers stop on any negative
		// result.
		if (!(m_geometry instanceof PgElementSet) ||
			m_vfIndex.getValue() >= ((PgElementSet)m_geometry).getNumVectorFields())
			return -1;
		return m_vfIndex.getValue();
	}
	/** Trace the line from a point picked on the geometry and show it in the display. */
	public void pickInitial(PgGeometry geometry, PdVector point) {
		if (geometry != m_geometry || getVectorFieldIndex() < 0)
			return;
		// A copy is projected and moved, so the point passed in stays as it was.
		PdVector p = PdVector.copyNew(point);
		int elem = findElement(p);
		if (elem < 0)
			return;
		Vector<PdVector> line = trace(elem, p, m_stepsize.getValue(), null, null);
		// The polygon is made once and reused; each later pick replaces its vertices.
		if (m_line == null) {
			m_line = new PgPolygon(3);
			m_line.setName(getName());
		}
		m_line.setNumVertices(line.size());
		for (int i = 0; i < line.size(); i++)
			m_line.setVertex(i, line.elementAt(i));
		show(m_line);
	}
	/** Add a result to the display and show it again. */
	protected void show(PgGeometry result) {
		if (m_display != null)
			m_display.addGeometry(result);
		result.update(result);
	}
	/**
	 * Find the element whose triangle contains the projection of a point, the nearest if several
	 * do, and move the point onto its plane.
	 * @return the element, or -1 if no triangle contains the projection
	 */
	protected int findElement(PdVector p) {
		PgElementSet geom = (PgElementSet)m_geometry;
		int best = -1;
		double bestDist = Double.MAX_VALUE;
		for (int e = 0; e < geom.getNumElements(); e++) {
			double[] b = getBary(e, p);
			// The small negative tolerance keeps points that lie on an edge or a vertex, where
			// rounding can make one coordinate slightly negative.
			if (Math.min(b[0], Math.min(b[1], b[2])) < -1.e-10)
				continue;
			PdVector n = getNormal(e);
			// Distance from p to the triangle's plane: the normal component of the offset from the
			// first corner, divided by the normal's length.
			double dist = Math.abs(PdVector.dotDir(n, geom.getVertex(geom.getElement(e).m_data[0]), p))/n.length();
			if (dist < bestDist) {
				bestDist = dist;
				best = e;
			}
		}
		if (best >= 0) {
			PdVector n = getNormal(best);
			// Moves p along the normal by its offset divided by the squared normal length, which
			// puts p into the plane of the chosen triangle; the squared length is needed because
			// the normal is not normalized.
			p.blendBase(p, -PdVector.dotDir(n, geom.getVertex(geom.getElement(best).m_data[0]), p)/n.sqrLength(), n);
		}
		return best;
	}
	/**
	 * Trace a line from a point of an element.
	 * @param h step size, negative to trace backwards
	 * @param full elements which the line may not enter, or null
	 * @param visited set true at the elements the line runs through, or null
	 * @return the points of the line, starting with the given point
	 */
	protected Vector<PdVector> trace(int elem, PdVector start, double h, boolean[] full, boolean[] visited) {
		PgElementSet geom = (PgElementSet)m_geometry;
		// Neighbours are built on the first trace, since crossing an edge reads them.
		if (geom.getNeighbours() == null)
			geom.makeNeighbour();
		PgVectorField field = geom.getVectorField(getVectorFieldIndex());
		Vector<PdVector> line = new Vector<PdVector>();
		PdVector p = PdVector.copyNew(start);
		// The first point is the start itself, copied so that later moves of p leave it unchanged.
		line.addElement(PdVector.copyNew(p));
		if (visited != null)
			visited[elem] = true;
		PdVector v = null;
		for (int step = 0; step < m_numSteps.getValue(); step++) {
			// Passing the last vector lets ignore direction orient against it; on the first step
			// it is null.
			v = getVector(field, elem, p, v);
			if (!m_bFast)
				v = getVector(field, elem, PdVector.blendNew(1., p, .5*h, v), v);
			// A zero vector, for example at a zero of the field, ends the line early.
			if (v.sqrLength() == 0.)
				break;
			PdVector w = PdVector.copyNew(v);
			// w is the displacement of the whole step; a negative h reverses it.
			w.multScalar(h);
			// Walk the displacement w through the elements, crossing an edge where a
			// barycentric coordinate drops to zero. A walk that keeps circling a vertex ends.
			for (int hops = 0; ; hops++) {
				double[] b = getBary(elem, p);
				double[] bw = getBary(elem, PdVector.blendNew(1., p, 1., w));
				double s = 1.;
				int edge = -1;
				for (int k = 0; k < 3; k++) {
					double db = bw[k]-b[k];
					// Only a coordinate that falls can reach zero, and -b/db is the fraction of w
					// at which it does. Example: b=0.2 falling to -0.3 gives db=-0.5 and s=0.4, so
					// the point stops at 40% of w on that edge. The smallest such fraction wins.
					if (db < -1.e-12 && -b[k]/db < s) {
						// Clamped to zero when p starts slightly outside, where b is already
						// negative.
						s = Math.max(0., -b[k]/db);
						edge = k;
					}
				}
				p.blendBase(p, s, w);
				if (edge < 0)
					break;
				// The neighbour entry with the same index k as the coordinate that reached zero is
				// taken as the element across that edge, which is the edge opposite local vertex
				// k.
				int next = geom.getNeighbours()[elem].m_data[edge];
				// The walk stops at the boundary (-1), before an element marked full, or after
				// more hops than there are elements.
				if (next < 0 || (full != null && full[next]) || hops > geom.getNumElements()) {
					// A line which already ends at the border gets no second point there.
					if (p.dist(line.lastElement()) > 1.e-6*Math.abs(h)*v.length())
						line.addElement(PdVector.copyNew(p));
					return line;
				}
				elem = next;
				if (visited != null)
					visited[elem] = true;
				// The rest of the step is turned into the plane of the next element.
				double len = (1.-s)*w.length();
				// Removing only the normal part would shorten the step where the surface folds;
				// setLength restores the remaining length (1-s)·|w|.
				w.orthogonalize(getNormal(elem));
				w.setLength(len);
			}
			// One point is stored per whole step, after all its crossings; the crossing points
			// themselves are not kept.
			line.addElement(PdVector.copyNew(p));
		}
		return line;
	}
	/**
	 * Vector of the field at a point of an element, in the plane of the element. A vertex field is
	 * interpolated linearly; with ignore direction its vectors are first turned to the previous
	 * direction, or to the first vector of the element.
	 * @param prev vector of the previous evaluation, or null
	 */
	protected PdVector getVector(PgVectorField field, int elem, PdVector p, PdVector prev) {
		int[] ind = ((PgElementSet)m_geometry).getElement(elem).m_data;
		PdVector v;
		if (field.getBasedOn() == PgVectorField.ELEMENT_BASED) {
			// An element field has one constant vector per element; it is copied so that
			// orthogonalize leaves the field unchanged.
			v = PdVector.copyNew(field.getVector(elem));
		} else {
			double[] b = getBary(elem, p);
			if (prev == null)
				prev = field.getVector(ind[0]);
			v = new PdVector(3);
			for (int k = 0; k < 3; k++) {
				PdVector u = field.getVector(ind[k]);
				// Each corner vector is weighted by its barycentric coordinate; the weight is
				// negated when ignore direction is on and the vector points away from prev, that
				// is, when their dot product is negative.
				v.blendBase(v, m_bIgnoreDirection && u.dot(prev) < 0. ? -b[k] : b[k], u);
			}
		}
		// The vector is projected into the triangle's plane, so a step stays in the element.
		v.orthogonalize(getNormal(elem));
		return v;
	}
	/** Barycentric coordinates of the projection of a point into the plane of a triangle. */
	protected double[] getBary(int elem, PdVector p) {
		PgElementSet geom = (PgElementSet)m_geometry;
		int[] ind = geom.getElement(elem).m_data;
		PdVector a = geom.getVertex(ind[0]), b = geom.getVertex(ind[1]), c = geom.getVertex(ind[2]);
		PdVector n = getNormal(elem);
		double nn = n.sqrLength();
		// Each coordinate is the signed area of the sub-triangle opposite a corner over the full
		// area, measured along the normal; for example, p at corner a gives 1, 0, 0. The third
		// coordinate follows from the three summing to 1.
		double ba = PdVector.crossNew(PdVector.subNew(b, p), PdVector.subNew(c, p)).dot(n)/nn;
		double bb = PdVector.crossNew(PdVector.subNew(c, p), PdVector.subNew(a, p)).dot(n)/nn;
		return new double[] {ba, bb, 1.-ba-bb};
	}
	/** Normal of a triangle, not normalized. */
	protected PdVector getNormal(int elem) {
		PgElementSet geom = (PgElementSet)m_geometry;
		int[] ind = geom.getElement(elem).m_data;
		PdVector a = geom.getVertex(ind[0]);
		// Cross product of the two edges leaving the first corner; its length is twice the
		// triangle's area, and its direction follows the corner order.
		return PdVector.crossNew(PdVector.subNew(geom.getVertex(ind[1]), a), PdVector.subNew(geom.getVertex(ind[2]), a));
	}
}
