/*
 * Builds the inspector panel of an interval descriptor from the info panels of its three sliders.
 */
package jvx.primitive;

import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * Panel of a PuIntervalDescr: the sliders of the interval bounds and of the number of samples.
 * A slider edit updates the descriptor, which informs its parent.
 */
public class PuIntervalDescr_IP extends PsPanel {
	public PuIntervalDescr_IP() {
		if (getClass() == PuIntervalDescr_IP.class) init();
	}
	public void init() {
		super.init();
		// The title starts empty; setParent replaces it with the name of the descriptor.
		addTitle("");
	}
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The parent must be a PuIntervalDescr, or the cast fails.
		PuIntervalDescr descr = (PuIntervalDescr)parent;
		setTitle(descr.getName());
		add(descr.m_min.getInfoPanel());
		add(descr.m_max.getInfoPanel());
		add(descr.m_discr.getInfoPanel());
	}
}
