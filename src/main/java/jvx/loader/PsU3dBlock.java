/*
 * Base for the blocks of a U3D file, with the little-endian writers that the blocks share. A
 * subclass sets m_blockType and fills in the sizes in computeSize. It then calls write for the
 * header and writes its own payload with the static helpers, ending each section with
 * writePaddingBytes. getSize gives the number of bytes the block takes, so a file writer can add
 * up block sizes before writing anything.
 */
package jvx.loader;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Block of a U3D file (ECMA-363). A block is the 12-byte header of block type, data size and
 * metadata size, then the data, zero bytes up to a 4-byte boundary, the metadata and again zero
 * bytes. All values are little-endian. A subclass computes its sizes in computeSize and writes its
 * data and padding after the header written by write.
 */
abstract class PsU3dBlock {

	/** Type of the block, written first. */
	int		m_blockType;
	/** Number of bytes of the data, without its padding. */
	int		m_dataSize;
	/** Number of bytes of the metadata, without its padding. */
	int		m_metaDataSize;

	/** Compute m_dataSize and m_metaDataSize. Must run before write and getSize. */
	public abstract void computeSize();

	/**
	 * Size of the block on disk: header, data, metadata and their padding.
	 */
	public int getSize() {
		// Each padding term is 0 to 3. For m_dataSize = 10, (4-10%4)%4 = 2, while a size of 8
		// gives (4-0)%4 = 0 rather than 4.
		return 12 + m_dataSize + (4-m_dataSize%4)%4 + m_metaDataSize + (4-m_metaDataSize%4)%4;
	}

	/**
	 * Writes the block header: block type, data size and metadata size.
	 */
	public void write(DataOutputStream dos) {
		writeUInt32(dos, m_blockType);
		writeUInt32(dos, m_dataSize);
		writeUInt32(dos, m_metaDataSize);
	}

	/**
	 * Writes a U3D string: its length as U16, then one byte per character, where characters
	 * outside ASCII are written as '?'.
	 * @return number of bytes written
	 */
	static int writeString(DataOutputStream dos, String s) {
		// The length written is the number of chars, which equals the number of bytes written
		// because each char becomes exactly one byte.
		writeUInt16(dos, s.length());
		for (int i=0; i<s.length(); i++)
			writeUInt8(dos, s.charAt(i) < 128 ? s.charAt(i) : '?');
		// The 2 counts the U16 length prefix, so callers can add the result straight into their
		// size sums.
		return s.length()+2;
	}

	/**
	 * Writes (4 - num%4)%4 zero bytes, where num is the number of bytes written off the 4-byte grid.
	 */
	static void writePaddingBytes(DataOutputStream dos, int num) {
		// This uses the same formula as getSize: a num of 6 writes 2 zero bytes, and a multiple of
		// 4 writes none.
		writeLittleEndian(dos, 0L, (4-num%4)%4);
	}

	static void writeUInt8(DataOutputStream dos, int value) {
		writeLittleEndian(dos, value, 1);
	}
	static void writeUInt16(DataOutputStream dos, int value) {
		writeLittleEndian(dos, value, 2);
	}
	static void writeUInt32(DataOutputStream dos, int value) {
		writeLittleEndian(dos, value, 4);
	}
	static void writeUInt64(DataOutputStream dos, long value) {
		writeLittleEndian(dos, value, 8);
	}
	static void writeFloat32(DataOutputStream dos, float value) {
		// The IEEE bit pattern of the float is written, not its value converted to an integer.
		writeLittleEndian(dos, Float.floatToIntBits(value), 4);
	}
	static void writeFloat64(DataOutputStream dos, double value) {
		writeLittleEndian(dos, Double.doubleToLongBits(value), 8);
	}

	/** Writes the lowest numBytes bytes of value, lowest byte first. */
	private static void writeLittleEndian(DataOutputStream dos, long value, int numBytes) {
		try {
			for (int i=0; i<numBytes; i++)
				dos.write((int)(value >>> 8*i));
		} catch (IOException e) {
			// The IOException is wrapped unchecked so that the writers can be called without
			// throws clauses.
			throw new UncheckedIOException(e);
		}
	}
}
