/*
 * Builds the control panel of a domain: once the parent is set, the panel is titled with the
 * domain's name and shows the panel of its descriptor.
 */
package jvx.surface;

import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * Control panel of a PgDomain: the panel of its descriptor.
 */
public class PgDomain_CP extends PsPanel {
	public PgDomain_CP() {
		if (getClass() == PgDomain_CP.class) init();
	}
	public void init() {
		super.init();
		addTitle("");
	}
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		PgDomain domain = (PgDomain)parent;
		setTitle(domain.getName());
		add(domain.getDescr().getInfoPanel());
	}
}
