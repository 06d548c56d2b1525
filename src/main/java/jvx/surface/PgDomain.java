/*
 * Builds a planar quadrilateral mesh over the parameter rectangle of a PgDomainDescr and rebuilds
 * it when the descriptor changes. The domain is the parent of the descriptor, so slider changes
 * reach update, which calls compute and then updates the domain with itself.
 */
package jvx.surface;

import jv.geom.PgElementSet;
import jv.object.PsObject;

/**
 * Grid of quadrilaterals over the rectangular parameter domain of its descriptor; vertex
 * i*numVLines+j is the grid point (i,j). A change of the descriptor computes the grid again.
 */
public class PgDomain extends PgElementSet {
	protected PgDomainDescr	m_descr;

	public PgDomain(int dim) {
		super(dim);
		// Two parameters, u and v.
		m_descr = new PgDomainDescr(2);
		m_descr.setParent(this);
		m_descr.setName("Domain");
		if (getClass() == PgDomain.class) init();
	}
	/** Make the domain visible and compute the grid of the descriptor's last given values. */
	public void init() {
		super.init();
		m_descr.init();
		compute();
	}
	/** Live descriptor. */
	public PgDomainDescr getDescr() {
		return m_descr;
	}
	/** Compute the grid vertices (u,v) and the quadrilaterals from the descriptor. */
	public void compute() {
		int numU = m_descr.getNumULines();
		int numV = m_descr.getNumVLines();
		// For 10 by 10 lines this gives 100 vertices.
		setNumVertices(numU*numV);
		double[] uv = new double[2];
		for (int i = 0; i < numU; i++) {
			for (int j = 0; j < numV; j++) {
				m_descr.eval(uv, i, j);
				// Point (i,j) is vertex i*numV+j; with numV = 10, point (2,3) is vertex 23.
				m_vertex[i*numV+j].set(uv);
			}
		}
		makeQuadrConn(numU, numV);
	}
	/** A change of the descriptor computes the grid, then the domain is updated. */
	public boolean update(Object event) {
		if (event == m_descr) {
			compute();
			// The domain updates with itself rather than with the descriptor, so its own listeners
			// see a change of the geometry.
			return super.update(this);
		}
		return super.update(event);
	}
	public Object clone() {
		PgDomain domain = (PgDomain)super.clone();
		domain.m_descr = (PgDomainDescr)m_descr.clone();
		// The cloned descriptor reports to the cloned domain, not to the original.
		domain.m_descr.setParent(domain);
		return domain;
	}
	public void copy(PsObject object) {
		super.copy(object);
		m_descr.copy(((PgDomain)object).m_descr);
	}
}
