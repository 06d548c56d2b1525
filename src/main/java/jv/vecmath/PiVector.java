/*
 * Integer vector holding index lists such as elements, neighbours and polygons, with a bit set of
 * tags; resizing replaces the array just as in PdVector.
 */
package jv.vecmath;

/**
 * Vector of integers of any size with tags; the array m_data always has the length of the vector.
 * Tag 1 marks a vector, tag 2 marks it for deletion.
 */
public class PiVector implements Cloneable {
	/** Entries of the vector. */
	public int[]	m_data;
	/** Bits of tags set on this vector. */
	protected int	m_tag;

	public PiVector() {
		m_data = new int[0];
	}
	/** Zero vector of given size. */
	public PiVector(int size) {
		m_data = new int[size];
	}
	/** Vector holding the given array. */
	public PiVector(int[] data) {
		m_data = data;
	}
	public PiVector(int i, int j) {
		m_data = new int[] {i, j};
	}
	public PiVector(int i, int j, int k) {
		m_data = new int[] {i, j, k};
	}
	public PiVector(int i, int j, int k, int l) {
		m_data = new int[] {i, j, k, l};
	}
	public Object clone() {
		try {
			PiVector v = (PiVector)super.clone();
			v.m_data = m_data.clone();
			return v;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
	}
	/** New copy of a vector, or null. */
	public static PiVector copyNew(PiVector v) {
		return v == null ? null : (PiVector)v.clone();
	}
	/**
	 * Return an array of num vectors of given size. Vectors of the old array are kept and
	 * resized; where the old array is long enough, its null slots are filled in place.
	 */
	public static PiVector[] realloc(PiVector[] old, int num, int size) {
		// When old has at least num slots the same array is returned and its slots past num stay
		// as they were; e.g. old of length 5 and num 3 returns old itself with its first three
		// vectors resized.
		PiVector[] arr = old != null && old.length >= num ? old : new PiVector[num];
		for (int i = 0; i < num; i++) {
			if (old != null && i < old.length && old[i] != null) {
				arr[i] = old[i];
				arr[i].setSize(size);
			} else
				arr[i] = new PiVector(size);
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
	public int getEntry(int i) {
		return m_data[i];
	}
	public void setEntry(int i, int value) {
		m_data[i] = value;
	}
	public int[] getEntries() {
		return m_data;
	}
	public void set(int i, int j, int k) {
		// A shorter vector grows to 3; entries after the third are kept as they were.
		if (m_data.length < 3)
			setSize(3);
		m_data[0] = i;
		m_data[1] = j;
		m_data[2] = k;
	}
	public void setConstant(int value) {
		java.util.Arrays.fill(m_data, value);
	}
	/** First position of value, or -1. */
	public int getIndexOf(int value) {
		// The first match wins, so duplicates further on are never reported.
		for (int i = 0; i < m_data.length; i++)
			if (m_data[i] == value)
				return i;
		return -1;
	}
	public void setTag(int tag) {
		// Each tag is one bit of m_tag; e.g. setTag(1) then setTag(2) gives 6, and clearTag(1)
		// leaves 4. Java uses only the low five bits of the shift count, so tag 32 acts like tag
		// 0.
		m_tag |= 1 << tag;
	}
	public void clearTag(int tag) {
		m_tag &= ~(1 << tag);
	}
	public boolean hasTag(int tag) {
		return (m_tag & (1 << tag)) != 0;
	}
	public String toString() {
		return java.util.Arrays.toString(m_data);
	}
}
