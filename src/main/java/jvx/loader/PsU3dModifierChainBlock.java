/*
 * Writes a modifier chain: name, type, attribute flags, an optional bounding sphere and box chosen
 * by those flags, then a count and each nested modifier block written in full. setNumModifiers
 * creates the array, and the caller must fill every slot before computeSize or write, because both
 * use each entry.
 */
package jvx.loader;

import java.io.DataOutputStream;

/* modifier_chains*/

class PsU3dModifierChainBlock extends PsU3dBlock {

	public String m_name;
	public int m_type;
	public int m_attributes = 0;
	public float[] m_boundingSphere = new float[4];
	public float[] m_boundingBox = new float[6];

	public int m_modifierCount;
	public PsU3dBlock[] m_modifierDeclaration;

	public PsU3dModifierChainBlock() {
		m_blockType = 0xFFFFFF14;

	}

	/**
	 * The new array holds nulls; an unfilled slot makes computeSize or write throw a
	 * NullPointerException.
	 */
	public void setNumModifiers(int num)
	{
		m_modifierCount = num;
		m_modifierDeclaration = new PsU3dBlock[m_modifierCount];
	}

	/**
	 * For a 3-character name, 3+2 = 5 bytes round up to 8, and 3*4 for type, attributes and
	 * modifier count brings the total to 20 before bounds and modifiers.
	 */
	public void computeSize()
	{
		// the name is padded to a 4 byte boundary since padding follows the bounds
		m_dataSize = 4* ((m_name.length()+2 + 3)/4) + 3*4;
		// Bit 0 adds the 4-float sphere and bit 1 adds the 6-float box; with attributes 0x03, 40
		// bytes are added.
		if ((0x01 & m_attributes) == 0x01){
			m_dataSize+= 4*4;
		}
		if ((0x02 & m_attributes) == 0x02){
			m_dataSize+= 6*4;
		}

		for(int i = 0; i < m_modifierCount; i++){
			m_dataSize+= m_modifierDeclaration[i].getSize();
		}
		m_metaDataSize = 0;
	}


	public void write(DataOutputStream dOut)
	{
		super.write(dOut);
		int paddingSum=0;

		int padding = writeString(dOut,m_name);
		paddingSum+=padding;

		writeUInt32(dOut,m_type);
		writeUInt32(dOut,m_attributes);

		// These flag checks match computeSize, so the bytes written agree with the counted size.
		if ((0x01 & m_attributes) == 0x01){

			for (int i = 0; i<4; i++)
				writeFloat32(dOut,m_boundingSphere[i]);
		}

		if ((0x02 & m_attributes) == 0x02)
		{
			for (int i = 0; i<6;i++)
				writeFloat32(dOut,m_boundingBox[i]);
		}

		// Padding goes after the bounds and before the modifier count, so the nested blocks start
		// after it.
		writePaddingBytes(dOut,paddingSum);

		writeUInt32(dOut,m_modifierCount);

		for (int i = 0; i<m_modifierCount;i++){
			// Each nested block writes its own header and body through its own write method.
			m_modifierDeclaration[i].write(dOut);
		}
	}

}
