/*
 * Base class for tools that work on a geometry and report their results. A workshop holds its
 * geometry and a display, lets listeners subscribe to its actions, and turns an update with itself
 * into an update of the geometry so that the displays redraw. PjWorkshop_Dialog calls its ok and
 * close.
 */
package jvx.project;

import java.awt.AWTEventMulticaster;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import jv.object.PsObject;
import jv.project.PgGeometry;
import jv.project.PvDisplayIf;

/**
 * Base class of workshops: a workshop works on a geometry, shown in a display, and is
 * edited in its panel, found by the name of its class plus "_IP".
 */
public class PjWorkshop extends PsObject {
	/** Geometry worked on. */
	protected PgGeometry	m_geometry;
	/** Display where results are shown, or null. */
	protected PvDisplayIf	m_display;
	/** Listeners told of the actions of the workshop, or null. */
	protected ActionListener	m_actionListener;

	/** Constructor with the name of the workshop. */
	public PjWorkshop(String name) {
		setName(name);
		// Only the exact class initializes here; a subclass calls init itself.
		if (getClass() == PjWorkshop.class) init();
	}
	public PgGeometry getGeometry() {
		return m_geometry;
	}
	/** Set the geometry worked on; without a display, take the first display showing it. */
	public void setGeometry(PgGeometry geometry) {
		m_geometry = geometry;
		// A display that was set earlier is kept; only a workshop without one takes a display of
		// the geometry.
		if (m_display == null && geometry != null) {
			Enumeration<PvDisplayIf> displays = geometry.getDisplays();
			if (displays != null)
				m_display = displays.nextElement();
		}
	}
	public PvDisplayIf getDisplay() {
		return m_display;
	}
	/** Set the display where results are shown. */
	public void setDisplay(PvDisplayIf display) {
		m_display = display;
	}
	/** An update of the workshop with itself is handed on to its geometry, so its displays show the result. */
	public boolean update(Object event) {
		if (event == this && m_geometry != null)
			m_geometry.update(m_geometry);
		// The event is still handed to PsObject.update for its own handling.
		return super.update(event);
	}
	/** Finish the work; the default does nothing. */
	public void ok() {
	}
	/** Register a listener of the actions of this workshop. */
	public void addActionListener(ActionListener listener) {
		// AWTEventMulticaster chains listeners; adding to null returns the listener itself, so a
		// single listener needs no multicaster.
		m_actionListener = AWTEventMulticaster.add(m_actionListener, listener);
	}
	/** Send an action of this workshop, such as "compute", to its listeners. */
	public void fireAction(ActionEvent e) {
		// With no listener registered, the action is dropped.
		if (m_actionListener != null)
			m_actionListener.actionPerformed(e);
	}
	/** Close the workshop; the default does nothing. */
	public void close() {
	}
}
