/*
 * Forms the core of the update protocol. An object keeps its registered panels and one parent, and
 * update(event) refreshes the panels with the object and then passes update(this) to the parent,
 * unless the parent sent the event. Panels are built by reflection from the class name plus a
 * suffix and cached by name in m_inspectors, and PsPanel.setParent registers each new panel as a
 * listener. Tags are bits of a long, name and parent survive init, and a clone starts with no
 * panels or inspectors.
 */
package jv.object;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Base class of all objects with a name, tags, a parent and panels. A call of update(event)
 * handles the event, informs the registered panels and then the parent with parent.update(this).
 * Panels are found by the name of the class plus a suffix, walking up the superclass chain.
 */
public class PsObject implements PsUpdateIf, Cloneable {
	/** Name of the object. */
	protected String					m_name;
	/** Bits of tags set on this object. */
	protected long						m_tag;
	/** Parent informed of changes. */
	protected PsUpdateIf				m_parent;
	/** Panels registered with this object, updated with it. */
	protected Vector<PsUpdateIf>		m_panels = new Vector<PsUpdateIf>();
	/** Inspectors kept under their name. */
	protected Hashtable<String,PsPanel>	m_inspectors = new Hashtable<String,PsPanel>();

	/** Constructor. */
	public PsObject() {
		// init waits for the constructor of the exact class, because the field initializers of a
		// subclass run only after this constructor returns.
		if (getClass() == PsObject.class) init();
	}
	/** Reset the state of the object; keeps name and parent. */
	public void init() {
	}
	public String getName() {
		return m_name;
	}
	public void setName(String name) {
		m_name = name;
	}
	/** Set a tag, an integer from 0 to 63. */
	public void setTag(int tag) {
		// Each tag is one bit of a long, so tag 3 sets the bit of value 8.
		m_tag |= 1L << tag;
	}
	public void clearTag(int tag) {
		m_tag &= ~(1L << tag);
	}
	public boolean hasTag(int tag) {
		return (m_tag & (1L << tag)) != 0;
	}
	/** Set the parent which receives update(this) after a change. */
	public void setParent(PsUpdateIf parent) {
		m_parent = parent;
	}
	/**
	 * Handle an event, then update all panels and the parent with this object.
	 * @param event changed object or null
	 */
	public boolean update(Object event) {
		updatePanels(this);
		// Skipping the parent when it is the event stops an echo: if the parent calls
		// child.update(parent), the child refreshes its panels but does not call
		// parent.update(child) back.
		if (m_parent != null && m_parent != event)
			return m_parent.update(this);
		return true;
	}
	/** Call update(event) on every registered panel. */
	public void updatePanels(Object event) {
		// Iterating over a copied array lets a panel add or remove listeners while it is being
		// updated.
		Object[] panels = m_panels.toArray();
		for (int i = 0; i < panels.length; i++)
			((PsUpdateIf)panels[i]).update(event);
	}
	/** Register a panel which is updated with this object. */
	public void addUpdateListener(PsUpdateIf panel) {
		// Null and duplicate panels are ignored, so each panel is updated at most once per call.
		if (panel != null && !m_panels.contains(panel))
			m_panels.addElement(panel);
	}
	public void removeUpdateListener(PsUpdateIf panel) {
		m_panels.removeElement(panel);
	}
	/**
	 * Create a new panel of the class named by the class of this object plus suffix,
	 * or of the first superclass that has such a panel, and set this object as its parent.
	 * @return the panel or null if no such class exists
	 */
	public PsPanel newInspector(String suffix) {
		// For a PuInteger and the suffix _IP, the search tries jv.number.PuInteger_IP, then
		// jv.object.PsObject_IP, then java.lang.Object_IP. A class that exists but is not a
		// PsPanel is skipped.
		for (Class<?> c = getClass(); c != null; c = c.getSuperclass()) {
			Class<?> panelClass;
			try {
				panelClass = Class.forName(c.getName() + suffix);
			} catch (ClassNotFoundException e) {
				continue;
			}
			if (!PsPanel.class.isAssignableFrom(panelClass))
				continue;
			try {
				// The panel class needs a no-argument constructor that can be accessed; setParent
				// then registers the panel with this object.
				PsPanel panel = (PsPanel)panelClass.getDeclaredConstructor().newInstance();
				panel.setParent(this);
				return panel;
			} catch (ReflectiveOperationException e) {
				PsDebug.error("cannot create panel " + panelClass.getName() + ": " + e, this);
				return null;
			}
		}
		PsDebug.warning("no panel " + getClass().getName() + suffix);
		return null;
	}
	/** Return the inspector kept under name, creating it with newInspector(suffix) first. */
	public PsPanel assureInspector(String name, String suffix) {
		PsPanel panel = m_inspectors.get(name);
		if (panel == null) {
			panel = newInspector(suffix);
			// A failed creation is not cached, so the next call tries again.
			if (panel != null)
				m_inspectors.put(name, panel);
		}
		return panel;
	}
	/** Inspector kept under name, or null. */
	public PsPanel getInspector(String name) {
		return m_inspectors.get(name);
	}
	/** Default info panel, the inspector with suffix "_IP". */
	public PsPanel getInfoPanel() {
		return assureInspector("Info", "_IP");
	}
	/** Field-wise copy without the panels of this object. */
	public Object clone() {
		try {
			PsObject obj = (PsObject)super.clone();
			// super.clone copies references, so without these fresh containers the clone would
			// share and update the panels of this object; the parent reference is still shared.
			obj.m_panels = new Vector<PsUpdateIf>();
			obj.m_inspectors = new Hashtable<String,PsPanel>();
			return obj;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
	}
	/** Copy the tags of another object; the object keeps its own name. */
	public void copy(PsObject object) {
		m_tag = object.m_tag;
	}
	public String toString() {
		return getClass().getName() + "[name=" + m_name + ", tag=" + Long.toBinaryString(m_tag) + "]";
	}
}
