/*
 * Builds 3x3 rotation matrices from an axis and an angle in degrees, using the cosine term on the
 * diagonal, the outer product of the unit axis and the sine terms off the diagonal.
 */
package jv.vecmath;

/**
 * Static helpers for rotations and reflections of 3-space.
 */
public class PuReflect {
	/**
	 * Fill a 3x3 matrix with the rotation about an axis through the origin, counter-clockwise
	 * when looking against the axis.
	 * @param angle rotation angle in degrees, as returned by PdVector.angleWithOrientation
	 */
	public static void makeRotation(PdMatrix rot, PdVector axis, double angle) {
		// The axis is normalized on a copy so the caller's vector is left unchanged; a zero axis
		// stays zero, which leaves cosine times the identity.
		PdVector n = PdVector.copyNew(axis);
		n.normalize();
		double c = Math.cos(Math.toRadians(angle)), s = Math.sin(Math.toRadians(angle));
		double[] a = n.m_data;
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 3; j++)
				rot.m_data[i][j] = (1.-c)*a[i]*a[j] + (i == j ? c : 0.);
		// Example: axis (0, 0, 1) and angle 90 give c 0 and s 1, so entry (0, 1) becomes -1 and
		// (1, 0) becomes 1, mapping (1, 0, 0) to (0, 1, 0).
		rot.m_data[0][1] -= s*a[2];
		rot.m_data[1][0] += s*a[2];
		rot.m_data[0][2] += s*a[1];
		rot.m_data[2][0] -= s*a[1];
		rot.m_data[1][2] -= s*a[0];
		rot.m_data[2][1] += s*a[0];
	}
}
