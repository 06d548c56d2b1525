/*
 * Finds by bisection, along a straight segment, a point where the first component of a function
 * crosses a given value.
 */
package jvx.numeric;

import jv.function.PuFunction;

/**
 * Static methods to find where a function takes a value.
 */
public class PnRootFinder {
	/**
	 * Point on the segment from p0 to p1 where the first component of the function takes
	 * the given value, found by bisection; the function values at p0 and p1 must lie on
	 * different sides of the value.
	 * @return new array with the coordinates of the point
	 */
	public static double[] findValue(PuFunction f, double[] p0, double[] p1, double value) {
		double[] p = new double[p0.length];
		double t0 = 0., t1 = 1.;
		// The side of p0 is fixed once: t0 always stays on that side and t1 on the other.
		boolean below0 = f.eval(0, p0) < value;
		// Halve the interval until it no longer shrinks in double precision.
		for (int iter = 0; iter < 64; iter++) {
			double t = .5*(t0+t1);
			// Once the midpoint equals one of the ends, the interval spans adjacent doubles and
			// cannot shrink any further.
			if (t <= t0 || t >= t1)
				break;
			for (int i = 0; i < p.length; i++)
				p[i] = (1.-t)*p0[i] + t*p1[i];
			// A function value equal to the target counts as not below it, so in that case t1
			// moves.
			if ((f.eval(0, p) < value) == below0)
				t0 = t;
			else
				t1 = t;
		}
		double t = .5*(t0+t1);
		for (int i = 0; i < p.length; i++)
			p[i] = (1.-t)*p0[i] + t*p1[i];
		return p;
	}
}
