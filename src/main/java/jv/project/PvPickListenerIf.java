package jv.project;

import jv.vecmath.PdVector;

/**
 * Interface of objects which a display hands the points picked on its geometries.
 */
public interface PvPickListenerIf {
	/**
	 * Receive a point picked on a geometry while the display is in the mode of picking an
	 * initial point.
	 * @param geometry picked geometry
	 * @param point picked point on its surface
	 */
	void pickInitial(PgGeometry geometry, PdVector point);
}
