/*
 * Resizable vector of doubles whose methods work in place on m_data, with static ...New helpers
 * that allocate the result instead. Binary operations loop over this vector's length and read the
 * same indices of their arguments, so the arguments must be at least as long. Resizing replaces
 * the array, so an array obtained from getEntries goes stale after setSize, addEntry, a copy from
 * a vector of another length, or leftMultMatrix.
 */
package jv.vecmath;

/**
 * Vector of doubles of any size; the array m_data always has the length of the vector.
 */
public class PdVector implements Cloneable {
	/** Entries of the vector. */
	public double[]	m_data;

	/** Zero vector of given size. */
	public PdVector(int size) {
		m_data = new double[size];
	}
	/** Vector holding the given array. */
	public PdVector(double[] data) {
		// The array is kept, not copied, so later writes through either reference are seen by
		// both.
		m_data = data;
	}
	public PdVector(double x, double y) {
		m_data = new double[] {x, y};
	}
	public PdVector(double x, double y, double z) {
		m_data = new double[] {x, y, z};
	}
	public PdVector(double x, double y, double z, double w) {
		m_data = new double[] {x, y, z, w};
	}
	public Object clone() {
		try {
			PdVector v = (PdVector)super.clone();
			// The array is cloned so the copy's entries are independent of this vector's.
			v.m_data = m_data.clone();
			return v;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
	}
	/** New copy of a vector, or null. */
	public static PdVector copyNew(PdVector v) {
		return v == null ? null : (PdVector)v.clone();
	}
	/**
	 * Return an array of num vectors of size dim, keeping the vectors of the old array
	 * and resizing them.
	 */
	public static PdVector[] realloc(PdVector[] old, int num, int dim) {
		// Old vectors are reused in place, so callers holding them see the new size; the returned
		// array is always new with exactly num slots, e.g. an old array of 2 vectors and num 3
		// keeps both, resized to dim, and adds one zero vector.
		PdVector[] arr = new PdVector[num];
		for (int i = 0; i < num; i++) {
			if (old != null && i < old.length && old[i] != null) {
				arr[i] = old[i];
				arr[i].setSize(dim);
			} else
				arr[i] = new PdVector(dim);
		}
		return arr;
	}
	public int getSize() {
		return m_data.length;
	}
	/** Change the size, keeping the leading entries. */
	public void setSize(int size) {
		if (size != m_data.length)
			m_data = java.util.Arrays.copyOf(m_data, size);
	}
	/** Append an entry, the size grows by one. */
	public void addEntry(double value) {
		// Each call copies the whole array through setSize, so appending n entries one by one
		// costs time quadratic in n.
		setSize(m_data.length+1);
		m_data[m_data.length-1] = value;
	}
	public double getEntry(int i) {
		return m_data[i];
	}
	public void setEntry(int i, double value) {
		m_data[i] = value;
	}
	public double getFirstEntry() {
		return m_data[0];
	}
	public double[] getEntries() {
		return m_data;
	}
	/** Copy the entries of v, taking its size. */
	public void copy(PdVector v) {
		// A new array is allocated only on a length mismatch, so copying from a vector of equal
		// length keeps this vector's array.
		if (v.m_data.length != m_data.length)
			m_data = new double[v.m_data.length];
		System.arraycopy(v.m_data, 0, m_data, 0, m_data.length);
	}
	/** Copy len entries of src from srcStart to this vector at dstStart. */
	public void copy(int dstStart, PdVector src, int srcStart, int len) {
		System.arraycopy(src.m_data, srcStart, m_data, dstStart, len);
	}
	/** Copy the leading entries of v that fit, keeping the size. */
	public void copyArray(PdVector v) {
		System.arraycopy(v.m_data, 0, m_data, 0, Math.min(m_data.length, v.m_data.length));
	}
	/** Set the leading entries to the array, growing if needed. */
	public void set(double[] data) {
		// A shorter array overwrites only the leading entries, e.g. (1, 2, 3) after set(5, 6)
		// becomes (5, 6, 3).
		if (m_data.length < data.length)
			setSize(data.length);
		System.arraycopy(data, 0, m_data, 0, data.length);
	}
	/** Set the first two entries; the size is kept, at least 2. */
	public void set(double x, double y) {
		set(new double[] {x, y});
	}
	public void set(double x, double y, double z) {
		set(new double[] {x, y, z});
	}
	public void set(double x, double y, double z, double w) {
		set(new double[] {x, y, z, w});
	}
	public void setConstant(double value) {
		java.util.Arrays.fill(m_data, value);
	}
	public void add(PdVector v) {
		for (int i = 0; i < m_data.length; i++)
			m_data[i] += v.m_data[i];
	}
	/** this = a + b */
	public void add(PdVector a, PdVector b) {
		for (int i = 0; i < m_data.length; i++)
			m_data[i] = a.m_data[i] + b.m_data[i];
	}
	public void sub(PdVector v) {
		for (int i = 0; i < m_data.length; i++)
			m_data[i] -= v.m_data[i];
	}
	/** this = a - b */
	public void sub(PdVector a, PdVector b) {
		for (int i = 0; i < m_data.length; i++)
			m_data[i] = a.m_data[i] - b.m_data[i];
	}
	/** New vector a - b. */
	public static PdVector subNew(PdVector a, PdVector b) {
		PdVector v = new PdVector(a.m_data.length);
		v.sub(a, b);
		return v;
	}
	public void multScalar(double s) {
		for (int i = 0; i < m_data.length; i++)
			m_data[i] *= s;
	}
	/** this = base + s*dir */
	public void blendBase(PdVector base, double s, PdVector dir) {
		for (int i = 0; i < m_data.length; i++)
			m_data[i] = base.m_data[i] + s*dir.m_data[i];
	}
	/** this = a*u + b*v; u or v may be this vector. */
	public void blend(double a, PdVector u, double b, PdVector v) {
		// Each index is read before it is written, which is what lets u or v be this vector.
		for (int i = 0; i < m_data.length; i++)
			m_data[i] = a*u.m_data[i] + b*v.m_data[i];
	}
	/** New vector a*u + b*v. */
	public static PdVector blendNew(double a, PdVector u, double b, PdVector v) {
		PdVector w = new PdVector(u.m_data.length);
		w.blend(a, u, b, v);
		return w;
	}
	/** New vector a*u + b*v + c*w. */
	public static PdVector blendNew(double a, PdVector u, double b, PdVector v, double c, PdVector w) {
		PdVector r = blendNew(a, u, b, v);
		for (int i = 0; i < r.m_data.length; i++)
			r.m_data[i] += c*w.m_data[i];
		return r;
	}
	public double dot(PdVector v) {
		double s = 0.;
		for (int i = 0; i < m_data.length; i++)
			s += m_data[i]*v.m_data[i];
		return s;
	}
	public static double dot(PdVector a, PdVector b) {
		return a.dot(b);
	}
	/** Dot product v.(q-p). */
	public static double dotDir(PdVector v, PdVector p, PdVector q) {
		double s = 0.;
		for (int i = 0; i < v.m_data.length; i++)
			s += v.m_data[i]*(q.m_data[i]-p.m_data[i]);
		return s;
	}
	public double sqrLength() {
		return dot(this);
	}
	public double length() {
		return Math.sqrt(sqrLength());
	}
	/** Scale to unit length; a zero vector stays zero. @return false for a zero vector */
	public boolean normalize() {
		double len = length();
		// Only an exact zero reports false; a tiny but nonzero vector is still scaled to unit
		// length.
		if (len == 0.)
			return false;
		multScalar(1./len);
		return true;
	}
	/** Scale to the given length. */
	public void setLength(double length) {
		// A zero vector fails normalize and so stays zero whatever length is asked.
		if (normalize())
			multScalar(length);
	}
	public double sqrDist(PdVector v) {
		double s = 0.;
		for (int i = 0; i < m_data.length; i++)
			s += (m_data[i]-v.m_data[i])*(m_data[i]-v.m_data[i]);
		return s;
	}
	public double dist(PdVector v) {
		return Math.sqrt(sqrDist(v));
	}
	public static double dist(PdVector a, PdVector b) {
		return a.dist(b);
	}
	/** Largest absolute value of the entries. */
	public double maxAbs() {
		double m = 0.;
		for (int i = 0; i < m_data.length; i++)
			m = Math.max(m, Math.abs(m_data[i]));
		return m;
	}
	/** Componentwise minimum with v. */
	public void min(PdVector v) {
		for (int i = 0; i < m_data.length; i++)
			m_data[i] = Math.min(m_data[i], v.m_data[i]);
	}
	/** Componentwise maximum with v. */
	public void max(PdVector v) {
		for (int i = 0; i < m_data.length; i++)
			m_data[i] = Math.max(m_data[i], v.m_data[i]);
	}
	/** Remove the component along v. */
	public void orthogonalize(PdVector v) {
		double vv = v.sqrLength();
		if (vv > 0.)
			blend(1., this, -dot(v)/vv, v);
	}
	/** this = a x b of 3-vectors. */
	public void cross(PdVector a, PdVector b) {
		// All three results are computed before any entry is written, so a or b may be this
		// vector.
		double x = a.m_data[1]*b.m_data[2] - a.m_data[2]*b.m_data[1];
		double y = a.m_data[2]*b.m_data[0] - a.m_data[0]*b.m_data[2];
		double z = a.m_data[0]*b.m_data[1] - a.m_data[1]*b.m_data[0];
		m_data[0] = x;
		m_data[1] = y;
		m_data[2] = z;
	}
	public static PdVector crossNew(PdVector a, PdVector b) {
		PdVector v = new PdVector(3);
		v.cross(a, b);
		return v;
	}
	/** Angle between a and b in degrees. */
	public static double angle(PdVector a, PdVector b) {
		double len = a.length()*b.length();
		if (len == 0.)
			return 0.;
		// Rounding can push the cosine slightly past 1 or -1, where acos gives NaN, hence the
		// clamp; e.g. (1, 0, 0) and (0, 1, 0) give cosine 0 and 90 degrees.
		return Math.toDegrees(Math.acos(Math.max(-1., Math.min(1., a.dot(b)/len))));
	}
	/**
	 * Angle in degrees in (-180, 180] from a to b in 3-space, positive if a, b and axis
	 * are right-handed.
	 */
	public static double angleWithOrientation(PdVector a, PdVector b, PdVector axis) {
		// The cross product's length is the sine term and its side of axis gives the sign; e.g. a
		// (1, 0, 0), b (0, 1, 0), axis (0, 0, 1) give atan2(1, 0) = 90, and the axis (0, 0, -1)
		// gives -90.
		PdVector c = crossNew(a, b);
		double s = c.length();
		if (c.dot(axis) < 0.)
			s = -s;
		return Math.toDegrees(Math.atan2(s, a.dot(b)));
	}
	/** Area of the triangle a, b, c in any dimension. */
	public static double area(PdVector a, PdVector b, PdVector c) {
		PdVector u = subNew(b, a), v = subNew(c, a);
		double uu = u.dot(u), vv = v.dot(v), uv = u.dot(v);
		// uu*vv - uv*uv is the squared length of the cross product in any dimension; max with 0
		// drops small negative rounding errors. Example: a at the origin, b (1, 0), c (0, 1) give
		// 1*1 - 0 and area 0.5.
		return .5*Math.sqrt(Math.max(0., uu*vv - uv*uv));
	}
	/** this = M*this */
	public void leftMultMatrix(PdMatrix m) {
		// The product goes into a fresh array because every new entry needs all old entries; for a
		// vector of length n only the leading n by n block of m is read.
		double[] r = new double[m_data.length];
		for (int i = 0; i < r.length; i++)
			for (int j = 0; j < r.length; j++)
				r[i] += m.m_data[i][j]*m_data[j];
		m_data = r;
	}
	public String toString() {
		return java.util.Arrays.toString(m_data);
	}
}
