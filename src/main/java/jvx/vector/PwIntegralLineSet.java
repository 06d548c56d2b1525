/*
 * Traces a whole set of integral lines with the single-line tracing of its parent workshop,
 * seeding from element centres instead of picks. makeIntegralLines collects the points of each
 * line and counts how many lines pass each element. With the limit on, it marks elements at the
 * maximum as full, so later lines neither start in them nor enter them. Finally all points go into
 * one polygon set, one polygon per line.
 */
package jvx.vector;

import java.util.Vector;

import jv.geom.PgElementSet;
import jv.geom.PgPolygonSet;
import jv.number.PuInteger;
import jv.project.PgGeometry;
import jv.project.PvDisplayIf;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Workshop tracing integral lines from the centres of every n-th element of a surface,
 * forward and optionally backward, optionally with at most a given number of lines running
 * through an element. The lines are shown as one polygon set.
 */
public class PwIntegralLineSet extends PwIntegralLine {
	/** Lines start in the elements whose index is a multiple of this value. */
	protected PuInteger		m_whichElements;
	/** Maximal number of lines running through an element, if limited. */
	protected PuInteger		m_maxNumLinesPerElement;
	/** Trace each line backward from its seed too. */
	protected boolean		m_bBackward;
	/** Limit the number of lines per element. */
	protected boolean		m_bLimitNumLinesPerElement;
	/** Lines computed last, or null. */
	protected PgPolygonSet	m_lines;

	public PwIntegralLineSet() {
		setName("Integral Line Set");
		m_whichElements	= new PuInteger("Which Elements", this);
		m_whichElements.setDefBounds(1, 100, 1, 10);
		m_whichElements.setDefValue(1);
		m_maxNumLinesPerElement	= new PuInteger("Max Lines per Element", this);
		m_maxNumLinesPerElement.setDefBounds(1, 10, 1, 2);
		m_maxNumLinesPerElement.setDefValue(1);
		// The guard skips init for subclasses; init runs here, after the fields of this class
		// exist, because init needs them.
		if (getClass() == PwIntegralLineSet.class) init();
	}
	/** Restore the default parameters. */
	public void init() {
		m_whichElements.init();
		m_maxNumLinesPerElement.init();
		m_bBackward					= false;
		m_bLimitNumLinesPerElement	= false;
		// The parent's init comes last, so its closing update already sees these defaults.
		super.init();
	}
	/** Set the display where the lines are shown; the set does not listen to picks. */
	public void setDisplay(PvDisplayIf display) {
		// Only the display is stored; the parent's version is not called, so no pick listener is
		// registered.
		m_display = display;
	}
	public boolean getBackwardIntegration() {
		return m_bBackward;
	}
	public void setBackwardIntegration(boolean flag) {
		m_bBackward = flag;
	}
	public boolean getLimitNumLinesPerElement() {
		return m_bLimitNumLinesPerElement;
	}
	public void setLimitNumLinesPerElement(boolean flag) {
		m_bLimitNumLinesPerElement = flag;
		update(this);
	}
	/**
	 * Trace the lines from the centres of the chosen elements and show them in the display.
	 * With the limit on, a line does not start in or enter an element which already has the
	 * maximal number of lines.
	 */
	public void makeIntegralLines() {
		if (getVectorFieldIndex() < 0)
			return;
		PgElementSet geom = (PgElementSet)m_geometry;
		if (m_lines == null) {
			m_lines = new PgPolygonSet(3);
			m_lines.setName(getName());
		}
		// The reused set is emptied with init before each build, so earlier lines are replaced.
		m_lines.init();
		int numElements = geom.getNumElements();
		// Counts are kept even without the limit; full then stays null and nothing is ever marked.
		int[] numLines = new int[numElements];
		boolean[] full = m_bLimitNumLinesPerElement ? new boolean[numElements] : null;
		double h = m_stepsize.getValue();
		Vector<Vector<PdVector>> lines = new Vector<Vector<PdVector>>();
		int numVertices = 0;
		// Example: a step of 3 over 10 elements seeds elements 0, 3, 6 and 9.
		for (int e = 0; e < numElements; e += m_whichElements.getValue()) {
			if (full != null && full[e])
				continue;
			// A fresh visited array per line means each line counts once per element, however
			// often it passes through.
			boolean[] visited = new boolean[numElements];
			PdVector seed = PgGeometry.getCenterOfElement(null, geom.getVertices(), geom.getElement(e).m_data);
			Vector<PdVector> line = trace(e, seed, h, full, visited);
			if (m_bBackward) {
				// The backward trace shares visited, so both halves count as one line.
				Vector<PdVector> back = trace(e, seed, -h, full, visited);
				for (int i = 1; i < back.size(); i++)
					line.insertElementAt(back.elementAt(i), 0);
			}
			lines.addElement(line);
			numVertices += line.size();
			for (int k = 0; k < numElements; k++) {
				// Example with a maximum of 1: the first line through an element raises its count
				// to 1 and marks it full. Marking happens only after the whole line, so a line may
				// re-enter elements it has passed itself.
				if (visited[k] && ++numLines[k] >= m_maxNumLinesPerElement.getValue() && full != null)
					full[k] = true;
			}
		}
		// Second pass: the counted total sizes the set, and each line takes consecutive vertex
		// indices; lines of 3 and 2 points give polygons 0,1,2 and 3,4.
		m_lines.setNumVertices(numVertices);
		m_lines.setNumPolygons(lines.size());
		numVertices = 0;
		for (int l = 0; l < lines.size(); l++) {
			Vector<PdVector> line = lines.elementAt(l);
			PiVector polygon = new PiVector(line.size());
			for (int i = 0; i < line.size(); i++) {
				m_lines.setVertex(numVertices, line.elementAt(i));
				polygon.m_data[i] = numVertices++;
			}
			m_lines.setPolygon(l, polygon);
		}
		show(m_lines);
	}
}
