/*
 * Declares what may be asked of a display: manage and select its geometries, switch interaction
 * modes such as MODE_INITIAL_PICK, and register pick listeners. PgGeometry calls update(this) on
 * every display it knows after each of its changes.
 */
package jv.project;

/**
 * Interface of a 3D display that shows geometries. The display itself is a renderer
 * that is not part of this library; callers hand in an implementation.
 */
public interface PvDisplayIf {
	/** Major mode: a point picked on a geometry is handed to the pick listeners. */
	int		MODE_INITIAL_PICK	= 6;
	/** Add a geometry to the display. */
	boolean addGeometry(PgGeometry geometry);
	/** Remove a geometry from the display. */
	boolean removeGeometry(PgGeometry geometry);
	/** Make a geometry the current one. */
	void selectGeometry(PgGeometry geometry);
	/** All geometries shown in the display. */
	PgGeometry[] getGeometries();
	/** Set the interaction mode of the display, for example a pick mode. */
	void setMajorMode(int mode);
	/** Register an object which receives the picked points. */
	void addPickListener(PvPickListenerIf listener);
	void removePickListener(PvPickListenerIf listener);
	/** Show the changed object again. */
	boolean update(Object event);
}
