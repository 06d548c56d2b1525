package jvx.loader;

import java.io.DataOutputStream;

import jv.object.PsConfig;

class PsU3dHeaderBlock extends PsU3dBlock {

	// file data
	public int			m_version = 0;
	public int			m_profileIdentifier = 0;
	public int			m_declarationSize = 0;
	public long			m_fileSize = 0;
	public int			m_characterEncoding = 106;

	// optional unit scaling factor
	// only defined if profile identifier high bit has value 0x8
	public double		m_unitsScalingFactor = 1.0;

	// data for write mode
	// static members required for computation of file size
	private static boolean m_bWriteMetaData = true;
	/**
	 * This key and value are the only metadata pair; their lengths feed computeSize.
	 */
	String				cbKey = "cb";
	String				cb = 
			"Created by JavaView (version "+PsConfig.getVersion()+
			"). Authors: "+PsConfig.getAuthors()+" (www.javaview.de).";

    public PsU3dHeaderBlock(){
		super();
		m_blockType = 0x00443355;
	}

	public void computeSize() {
		// 24 = version, profile and declaration size (4 each) + file size (8) + encoding (4).
		m_dataSize = 24;

		// The bit test must match the one in write(), or the stored size and the written bytes
		// differ by 8.
		if ((m_profileIdentifier & 0x00000008)==0x00000008)
			m_dataSize += 8;

		// 8 covers the pair count and byte-total words; each string adds a 2-byte length. Example:
		// key "cb" takes 4 bytes.
		if (m_bWriteMetaData) {
			// includes size of metadata size + key-value size 
			// + cb + padding bytes
			m_metaDataSize = 8 + cbKey.length() + 2 + cb.length() + 2;
		} else
			m_metaDataSize = 0;
	}

	/**
     * Writes this data structure.
     */
	public void write(DataOutputStream dos) {
		super.write(dos);

	    writeUInt32(dos, m_version);
		writeUInt32(dos, m_profileIdentifier);
		writeUInt32(dos, m_declarationSize);
		writeUInt64(dos, m_fileSize);
		writeUInt32(dos, m_characterEncoding);

		if ((m_profileIdentifier & 0x00000008)==0x00000008)
			writeFloat64(dos, m_unitsScalingFactor);

		// write metadata
		if (m_bWriteMetaData) {
			// write number of strings
			writeUInt32(dos, 1);
			// write total bytes of keys and value strings (to allow skip)
			writeUInt32(dos, 0);	// will be ignored by reader
			// now write string of key and value
			int nBytes = writeString(dos, cbKey);
			nBytes += writeString(dos, cb);
			// write padding to block boundary
			writePaddingBytes(dos, nBytes%4);
		}
	}
}
