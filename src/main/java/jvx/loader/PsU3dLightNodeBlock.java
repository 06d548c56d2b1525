/*
 * Describes a light node for a U3D file: its name, parent names with 4×4 transforms, and then the
 * name of the light resource it uses. After setNumParents sizes the arrays, callers must fill
 * every parent entry, because computeSize and write read all of them.
 */
package jvx.loader;

import java.io.DataOutputStream;

class PsU3dLightNodeBlock extends PsU3dBlock {

	// file data	
	public String	m_name;

    public int		m_parentNodeCount;

    public String	m_parentNodeName[];
    public float	m_parentNodeTransform[][][];

    public String	m_resourceName;

    public PsU3dLightNodeBlock(int nodeType){
		super();
		m_blockType = 0xFFFFFF23;
	}

	public void setNumParents(int numParents) {
		m_parentNodeCount = numParents;
		m_parentNodeTransform = new float[numParents][4][4];
		m_parentNodeName = new String[numParents];
	}

	/**
	 * Both strings count as their characters plus two. The block adds four bytes for the parent
	 * count and 64 bytes per parent for its sixteen floats.
	 */
	public void computeSize() {
		// number of bytes for string name
		m_dataSize = m_name.length() + 2 + m_resourceName.length() + 2;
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
		// write resource name
		nBytes += writeString(dos, m_resourceName);

		// The resource name's bytes are included in the sum, so the padding accounts for them too.
		writePaddingBytes(dos, nBytes%4);
	}
}
