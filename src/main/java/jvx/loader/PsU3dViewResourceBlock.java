/*
 * Writes a view resource: a name and a list of render passes. Each pass names a root node and
 * carries render attributes, a fog mode, an RGBA fog colour, and near and far fog values. Every
 * per-pass array needs at least m_passCount entries, since both methods index all of them up to
 * that count.
 */
package jvx.loader;

import java.io.DataOutputStream;

class PsU3dViewResourceBlock extends PsU3dBlock {

	public String m_name;
	public int m_passCount;
	public String[] m_rootNodeName;
	public int[] m_renderAttributes;
	public int[] m_fogMode;
	public float[] m_fogColorRed;
	public float[] m_fogColorGreen;
	public float[] m_fogColorBlue;
	public float[] m_fogColorAlpha;
	public float[] m_fogNearValue;
	public float[] m_fogFarValue;

	public PsU3dViewResourceBlock(){

		m_blockType = 0xFFFFFF52;
	}

	public void computeSize()
	{
		m_dataSize = m_name.length() + 2 + 4;

		for (int i = 0; i < m_passCount; i++){
			// Each pass adds its root name, a 2-byte prefix and eight 4-byte values (two ints, six
			// floats); a root "R" adds 35 bytes.
			m_dataSize += (m_rootNodeName[i].length() + 2 + 8*4);
		}
		m_metaDataSize = 0;
	}


	public void write(DataOutputStream dOut)
	{
		super.write(dOut);

		int paddingSum = 0;
		int padding = writeString(dOut,m_name);
		paddingSum += padding;

		writeUInt32(dOut,m_passCount);

		for(int i = 0; i < m_passCount; i++){

			padding = writeString(dOut, m_rootNodeName[i]);
			paddingSum += padding;

			writeUInt32(dOut,m_renderAttributes[i]);
			writeUInt32(dOut,m_fogMode[i]);
			writeFloat32(dOut,m_fogColorRed[i]);
			writeFloat32(dOut,m_fogColorGreen[i]);
			writeFloat32(dOut,m_fogColorBlue[i]);
			writeFloat32(dOut,m_fogColorAlpha[i]);
			writeFloat32(dOut,m_fogNearValue[i]);
			writeFloat32(dOut,m_fogFarValue[i]);

		}

		// Padding from the name and every root name is summed, then reduced mod 4.
		writePaddingBytes(dOut,paddingSum % 4);
	}
}
