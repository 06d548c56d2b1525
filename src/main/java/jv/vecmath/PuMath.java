/*
 * Holds a sign function that maps NaN to 0, since both of its comparisons fail for NaN.
 */
package jv.vecmath;

/**
 * Static numeric helpers.
 */
public class PuMath {
	/** Sign of a value: -1, 0 or 1. */
	public static int sign(double value) {
		return value > 0. ? 1 : (value < 0. ? -1 : 0);
	}
}
