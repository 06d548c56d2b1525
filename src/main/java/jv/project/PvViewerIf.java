package jv.project;

/**
 * Interface of a viewer: the application frame that holds a display and shows the panels
 * of the current geometry. The viewer itself is not part of this library.
 */
public interface PvViewerIf {
	/** Current display of the viewer. */
	PvDisplayIf getDisplay();
	/** Show the panel of the current geometry with the given id. */
	void showPanel(int panel);
}
