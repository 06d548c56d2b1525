/*
 * Stores a material's name, its attribute flags, ambient, diffuse, specular and emissive RGB
 * colours, reflectivity and opacity, and writes them after the base block header in exactly that
 * order; computeSize counts the name with a 2-byte prefix, 4 bytes of attributes and fourteen
 * 4-byte floats.
 */
package jvx.loader;

import java.io.DataOutputStream;

class PsU3dMaterialResourceBlock extends PsU3dBlock {

	public String m_name;
	public int m_attributes;

	public float m_ambientRed;
	public float m_ambientGreen;
	public float m_ambientBlue;

	public float m_diffuseRed;
	public float m_diffuseGreen;
	public float m_diffuseBlue;

	public float m_specularRed;
	public float m_specularGreen;
	public float m_specularBlue;

	public float m_emissiveRed;
	public float m_emissiveGreen;
	public float m_emissiveBlue;

	public float m_reflectivity;
	public float m_opacity;


	public PsU3dMaterialResourceBlock() {

		// 63 sets the low six attribute bits.
		m_attributes = 63;
		m_blockType = 0xFFFFFF54;

	}

	public void computeSize()
	{
		// For a name "Mat" this gives 3 + 2 + 4 + 56 = 65 bytes.
		m_dataSize = m_name.length() + 2 + 4 + 14*4;
		m_metaDataSize = 0;
	}


	public void write(DataOutputStream dOut)
	{
		super.write(dOut);

		int padding = writeString(dOut,m_name);

		writeUInt32(dOut,m_attributes);

		writeFloat32(dOut,m_ambientRed);
		writeFloat32(dOut,m_ambientGreen);
		writeFloat32(dOut,m_ambientBlue);

		writeFloat32(dOut,m_diffuseRed);
		writeFloat32(dOut,m_diffuseGreen);
		writeFloat32(dOut,m_diffuseBlue);

		writeFloat32(dOut,m_specularRed);
		writeFloat32(dOut,m_specularGreen);
		writeFloat32(dOut,m_specularBlue);

		writeFloat32(dOut,m_emissiveRed);
		writeFloat32(dOut,m_emissiveGreen);
		writeFloat32(dOut,m_emissiveBlue);

		writeFloat32(dOut,m_reflectivity);
		writeFloat32(dOut,m_opacity);

		// Only one string is written, so its padding value is passed on directly without summing.
		writePaddingBytes(dOut,padding);
	}

}
