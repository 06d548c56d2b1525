/*
 * Writes a model node: its name, a list of parent nodes each with a 4x4 transform, the name of the
 * resource it uses, and a visibility value. Call setNumParents before filling in the parent names
 * and transforms, because it sets the count that computeSize and write loop over and sizes both
 * arrays to match. Padding from each string is summed and emitted once at the end.
 */
package jvx.loader;

import java.io.DataOutputStream;

class PsU3dModelNodeBlock extends PsU3dBlock{

	public String m_name;

	public int m_parentNodeCount;
	public String[] m_parentNodeName;
	public float[][][] m_parentNodeTransform;

	public String m_resourceName;
	public int m_modelVisibility;

	public PsU3dModelNodeBlock() {

		// Visibility defaults to 0x03 unless it is overwritten.
		m_modelVisibility = 0x03;
		m_blockType = 0xFFFFFF22;
	}

	public void setNumParents(int numParents)
	{
		m_parentNodeCount = numParents;
		// Each call creates new arrays, so any parents stored earlier are dropped.
		m_parentNodeTransform = new float[numParents][4][4];
		m_parentNodeName = new String[numParents];
	}

	public void computeSize()
	{
		// For name "A", resource "R" and one parent "P", this gives 1+2+1+2+8 = 14, plus 1+2+64 =
		// 67 for the parent, for 81 bytes.
		m_dataSize = m_name.length() + 2 + m_resourceName.length() + 2 + 2*4;
		for(int i = 0; i < m_parentNodeCount; i++){
			m_dataSize += (m_parentNodeName[i].length() + 2 + 4*4*4);
		}
		m_metaDataSize = 0;
	}


	public void write(DataOutputStream dOut)
	{

		super.write(dOut);
		int padding;
		int paddingSum = 0;

		padding = writeString(dOut,m_name);
		paddingSum += padding;

		writeUInt32(dOut,m_parentNodeCount);

		for(int i = 0; i < m_parentNodeCount; i++){

			padding = writeString(dOut,m_parentNodeName[i]);
			paddingSum += padding;

			for (int k = 0; k < 4; k++)
			{
				for (int l = 0; l < 4; l++)
				{
					// Each transform is written row-major: [k] is the row and [l] the column.
					writeFloat32(dOut,m_parentNodeTransform[i][k][l]);
				}
			}

		}

		padding = writeString(dOut,m_resourceName);
		paddingSum += padding;

		writeUInt32(dOut,m_modelVisibility);

		writePaddingBytes(dOut,paddingSum % 4);
	}
}
