/*
 * Writes a shading modifier: name, chain index, attributes, and a list of shader lists, each with
 * a count and that many shader names. m_shaderCount needs m_shaderListCount entries and
 * m_shaderName[i] needs m_shaderCount[i] names, since both methods walk the same nesting.
 */
package jvx.loader;

import java.io.DataOutputStream;

class PsU3dShadingModifierBlock extends PsU3dBlock {

	public String m_name;
	public int m_chainIndex;
	public int m_attributes = 0;
	public int m_shaderListCount;
	public int[] m_shaderCount;
	public String[][] m_shaderName;

	public PsU3dShadingModifierBlock() {

		m_blockType = 0xFFFFFF45;

	}

	public void computeSize()
	{

		// 3*4 covers chain index, attributes and list count; a name "M" gives 1+2+12 = 15.
		m_dataSize = m_name.length() + 2 + 3*4;
		for (int i = 0; i < m_shaderListCount; i++){
			// Each list adds its 4-byte count plus each name with a 2-byte prefix; one list
			// holding "S1" and "S2" adds 4+4+4 = 12.
			m_dataSize += 4;
			for (int j = 0; j < m_shaderCount[i]; j++){
				m_dataSize += (m_shaderName[i][j].length() + 2);
			}
		}
		m_metaDataSize = 0;
	}


	public void write(DataOutputStream dOut)
	{
		super.write(dOut);
		int padding;
		int paddingSum = 0;

		padding = writeString(dOut,m_name);
		paddingSum+=padding;

		writeUInt32(dOut,m_chainIndex);
		writeUInt32(dOut,m_attributes);
		writeUInt32(dOut,m_shaderListCount);

		for(int i = 0; i < m_shaderListCount; i++){

			writeUInt32(dOut,m_shaderCount[i]);

			for(int j = 0; j < m_shaderCount[i]; j++){

				padding = writeString(dOut,m_shaderName[i][j]);
				paddingSum+=padding;

			}
		}

		writePaddingBytes(dOut,paddingSum%4);
	}

}
