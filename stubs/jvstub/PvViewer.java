/*
 * Returns the constructor's display unchanged; showPanel only records its argument.
 */
package jvstub;

import jv.project.PvDisplayIf;
import jv.project.PvViewerIf;

/**
 * Stand-in for the viewer, an application frame outside this library. It shows nothing:
 * it hands out its display and keeps the id of the panel last asked for.
 */
public class PvViewer implements PvViewerIf {
	protected PvDisplayIf	m_display;
	protected int			m_panel	= -1;

	public PvViewer(PvDisplayIf display) {
		m_display = display;
	}
	public PvDisplayIf getDisplay() {
		return m_display;
	}
	public void showPanel(int panel) {
		m_panel = panel;
	}
	/** Id of the panel last shown, or -1. */
	public int getPanel() {
		return m_panel;
	}
}
