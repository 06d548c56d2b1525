/*
 * Builds the panel of a domain descriptor: once the parent is set, it is titled with the
 * descriptor's name and shows the panels of the four interval bounds and then the two line counts.
 */
package jvx.surface;

import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * Panel of a PgDomainDescr: the sliders of the interval bounds and the numbers of lines.
 * A slider edit updates the descriptor, which informs its parent.
 */
public class PgDomainDescr_IP extends PsPanel {
	public PgDomainDescr_IP() {
		// The guard runs init only for this exact class, so a subclass calls init itself once its
		// own constructor has finished.
		if (getClass() == PgDomainDescr_IP.class) init();
	}
	public void init() {
		super.init();
		addTitle("");
	}
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		PgDomainDescr descr = (PgDomainDescr)parent;
		setTitle(descr.getName());
		add(descr.m_uMin.getInfoPanel());
		add(descr.m_uMax.getInfoPanel());
		add(descr.m_vMin.getInfoPanel());
		add(descr.m_vMax.getInfoPanel());
		add(descr.m_numULines.getInfoPanel());
		add(descr.m_numVLines.getInfoPanel());
	}
}
