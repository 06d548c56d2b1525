/*
 * Builds the base menus of a point set's commands from numbered messages and registers itself as a
 * listener for updates of its geometry. PgPointSet.newMenu creates it by name, sets the viewer and
 * then calls init, and update accepts every change without doing any work.
 */
package jv.geom;

import jv.object.PsConfig;
import jv.object.PsObject;
import jv.object.PsUpdateIf;
import jv.objectGui.PsMethodMenu;
import jv.project.PvViewerIf;

/**
 * Menus of the commands of a point set, made by PgPointSet.newMenu. init makes the base menus,
 * which subclasses fill with the commands of their geometry, and registers the menu with the
 * geometry so that it is updated with it.
 */
public class PgPointSet_Menu extends PsMethodMenu implements PsUpdateIf {
	/** Viewer of the geometry, or null. */
	protected PvViewerIf	m_viewer;

	/**
	 * Make the base menus, in this order: print and compute, show, mark, remove, colour,
	 * tessellation and material (messages 21048 to 21054).
	 * @param obj geometry of the menu
	 */
	public void init(PsObject obj) {
		for (int id = 21048; id <= 21054; id++)
			addMenu(PsConfig.getMessage(id));
		obj.addUpdateListener(this);
	}
	/** Viewer of the geometry, or null. */
	public PvViewerIf getViewer() {
		return m_viewer;
	}
	/** The geometry has changed; the base menus hold no state. */
	public boolean update(Object event) {
		return true;
	}
}
