package jvx.project;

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

	/** Constructor with the name of the workshop. */
	public PjWorkshop(String name) {
		setName(name);
		if (getClass() == PjWorkshop.class) init();
	}
	public PgGeometry getGeometry() {
		return m_geometry;
	}
	/** Set the geometry worked on. */
	public void setGeometry(PgGeometry geometry) {
		m_geometry = geometry;
	}
	public PvDisplayIf getDisplay() {
		return m_display;
	}
	/** Set the display where results are shown. */
	public void setDisplay(PvDisplayIf display) {
		m_display = display;
	}
	/** Finish the work; the default does nothing. */
	public void ok() {
	}
	/** Close the workshop; the default does nothing. */
	public void close() {
	}
}
