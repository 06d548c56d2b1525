/*
 * Provides an AWT panel base that stacks its children in one column when no constraints are given,
 * edits one parent object, and manages an optional title, insets and preferred size. setParent
 * keeps the listener registration with a PsObject parent in step with m_parent, so updates of that
 * object reach update(event) here, which subclasses override.
 */
package jv.object;

import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.LayoutManager;
import java.awt.Panel;

/**
 * Base class of all panels. Without a layout given, children are stacked vertically.
 * A panel whose parent is a PsObject is registered with it and updated with it.
 */
public class PsPanel extends Panel implements PsUpdateIf {
	/** Object edited by this panel. */
	protected PsUpdateIf	m_parent;
	/** Title label, or null. */
	protected Label			m_title;
	/** Type of the border. */
	protected int			m_borderType;
	/** Horizontal and vertical insets. */
	protected int			m_insetSizeHor;
	protected int			m_insetSizeVer;

	/** Constructor with a vertical layout. */
	public PsPanel() {
		// The GridBagLayout is what lets addImpl supply the one-column constraints.
		this(new GridBagLayout());
	}
	/** Constructor with the given layout. */
	public PsPanel(LayoutManager layout) {
		super(layout);
		if (getClass() == PsPanel.class) init();
	}
	/** Initialize the panel. */
	public void init() {
	}
	/** Children of a vertical layout fill the width, one under the other. */
	protected void addImpl(Component comp, Object constraints, int index) {
		// Explicit constraints, or any other layout, pass through unchanged; otherwise each child
		// goes to column 0 in the next row and is stretched to the full width.
		if (constraints == null && getLayout() instanceof GridBagLayout) {
			GridBagConstraints c = new GridBagConstraints();
			c.gridx		= 0;
			c.gridy		= GridBagConstraints.RELATIVE;
			c.fill		= GridBagConstraints.HORIZONTAL;
			c.weightx	= 1.;
			constraints	= c;
		}
		super.addImpl(comp, constraints, index);
	}
	/** Set the edited object; a PsObject updates this panel with itself. */
	public void setParent(PsUpdateIf parent) {
		// Deregistering from the old parent first means a panel receives updates only from the
		// parent set last through this method; setParent(null) just detaches it.
		if (m_parent instanceof PsObject)
			((PsObject)m_parent).removeUpdateListener(this);
		m_parent = parent;
		if (parent instanceof PsObject)
			((PsObject)parent).addUpdateListener(this);
	}
	/** Default handling of an update; does nothing. */
	public boolean update(Object event) {
		return true;
	}
	/** Add a title label at the current position. */
	public void addTitle(String title) {
		// Each call adds a new label; an earlier title stays in the panel but is no longer
		// referenced by m_title.
		m_title = new Label(title);
		m_title.setFont(new Font("Dialog", Font.BOLD, 14));
		add(m_title);
	}
	/** Set the text of the title, adding the title if missing. */
	public void setTitle(String title) {
		if (m_title == null)
			addTitle(title);
		else
			m_title.setText(title);
	}
	public void removeTitle() {
		if (m_title != null)
			remove(m_title);
		m_title = null;
	}
	/** Add a sub-heading label. */
	public void addSubTitle(String title) {
		Label label = new Label(title);
		label.setFont(new Font("Dialog", Font.BOLD, 12));
		add(label);
	}
	public void setBorderType(int type) {
		m_borderType = type;
	}
	/** Set the insets on every side. */
	public void setInsetSize(int size) {
		m_insetSizeHor = size;
		m_insetSizeVer = size;
	}
	public Insets getInsets() {
		// For example, setInsetSize(5) yields insets of 5 on all four sides; they default to 0.
		return new Insets(m_insetSizeVer, m_insetSizeHor, m_insetSizeVer, m_insetSizeHor);
	}
	public void setPreferredSize(int width, int height) {
		setPreferredSize(new Dimension(width, height));
	}
	/** Set the state of a checkbox if it differs. */
	public static void setState(Checkbox checkbox, boolean state) {
		// The comparison avoids calling setState when the checkbox already has that state.
		if (checkbox.getState() != state)
			checkbox.setState(state);
	}
}
