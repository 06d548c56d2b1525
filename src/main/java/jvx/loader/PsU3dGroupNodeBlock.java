/*
 * Describes a group node for a U3D file: its name and, for each parent, a parent name and a 4×4
 * float transform. setNumParents allocates the parallel arrays. computeSize counts each string as
 * its characters plus two and each transform as 64 bytes, and write emits the fields in that same
 * order.
 */
package jvx.loader;

import java.io.DataOutputStream;

class PsU3dGroupNodeBlock extends PsU3dBlock {

	// file data
	public String	m_name;

    public int		m_parentNodeCount;

    public String	m_parentNodeName[];
    public float	m_parentNodeTransform[][][];

    public PsU3dGroupNodeBlock(){
		super();
		m_blockType = 0xFFFFFF21;
	}

	public void setNumParents(int numParents) {
		m_parentNodeCount = numParents;
		m_parentNodeTransform = new float[numParents][4][4];
		m_parentNodeName = new String[numParents];
	}

	public void computeSize() {
		// number of bytes for string name
		m_dataSize = m_name.length() + 2;
		// integer
		m_dataSize += 4;
		for (int i=0; i<m_parentNodeCount; ++i) {
			m_dataSize += m_parentNodeName[i].length() + 2;
			m_dataSize += 64;	// transformation
		}
		m_metaDataSize = 0;
	}

	/**
     * Writes this data structure.
     */
	public void write(DataOutputStream dos) {
		super.write(dos);

		int nBytes = writeString(dos, m_name);

	    writeUInt32(dos, m_parentNodeCount);

	    for (int i=0; i<m_parentNodeCount; ++i) {
			// write data
			nBytes += writeString(dos, m_parentNodeName[i]);
			for (int j=0; j<4; ++j) {
				for (int k=0; k<4; ++k) {
					writeFloat32(dos, m_parentNodeTransform[i][j][k]);
				}
			}
	    }

		// Only the string bytes can leave the length off a multiple of four, so their summed count
		// modulo 4 sets the padding.
		writePaddingBytes(dos, nBytes%4);
	}
}
