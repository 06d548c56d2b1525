/*
 * Holds the settings of a lit texture shader and writes them as one block after the base header.
 * computeSize derives m_activeTextureCount from m_shaderChannels and totals the data size. write
 * emits the fixed fields, then one record for each active texture. Call computeSize first: write
 * loops up to m_activeTextureCount, which stays 0 without that call, so no texture records would
 * be written. Every per-texture array needs at least m_activeTextureCount entries, and the padding
 * values returned by each writeString are summed and written once at the end.
 */
package jvx.loader;

import java.io.DataOutputStream;

class PsU3dLitTextureShaderBlock extends PsU3dBlock {

	public String m_name;
	public int m_attributes;
	public float m_alphaTestReference;
	public int m_alphaTestFunction;
	public int m_colorBlendFunction;
	public int m_renderPassFlags;
	public int m_shaderChannels;
	public int m_alphaTextureChannels;
	public String m_materialName;

	//zur Berechnung
	public int m_activeTextureCount;
	public String[] m_textureName;
	public float[] m_textureIntensity;
	public int[] m_blendFunction;
	public int[] m_blendSource;
	public float[] m_blendConstant;
	public int[] m_textureMode;
	public float[][][] m_textureTransformMatrix;
	public float[][][] m_textureWrapMatrix;
	public int[] m_textureRepeat;

	/**
	 * These defaults are written as they are unless a caller overwrites the public fields before
	 * write.
	 */
	public PsU3dLitTextureShaderBlock() {

		m_attributes = 0x01;
		m_alphaTestReference = 0.0f;
		m_alphaTestFunction = 0x617;
		m_colorBlendFunction = 0x606;
		m_renderPassFlags = 0x01;
		m_shaderChannels = 0;
		m_alphaTextureChannels = 0;
		m_blockType = 0xFFFFFF53;

		}

	public void computeSize()
	{
		m_dataSize = m_name.length() + m_materialName.length() + 4 + 7*4;

		// one active texture per set bit in the shader channels
		m_activeTextureCount = 0;
		// Only the low 8 bits are examined. For example, m_shaderChannels = 0x05 gives a count of
		// 2, and those textures are then read from array indices 0 and 1, not from the bit
		// positions 0 and 2.
		for (int i = 0; i < 8; i++){
			if ( ((m_shaderChannels >>> i) & 0x01) == 1){
				m_activeTextureCount++;
			}
		}

		for (int i = 0; i < m_activeTextureCount;i++){
			// Each texture adds its name length plus its fixed fields, including two 4x4 float
			// matrices of 64 bytes each.
			m_dataSize  +=  m_textureName[i].length() + 2 + 4 + 2*1 +
			4 + 1 + 4*4*4 + 4*4*4 + 1;
		}
		m_metaDataSize = 0;
	}


	public void write(DataOutputStream dOut)
	{
		super.write(dOut);

		int paddingSum = 0;
		int padding = writeString(dOut,m_name);
		paddingSum += padding;

		writeUInt32(dOut,m_attributes);
		writeFloat32(dOut,m_alphaTestReference);
		writeUInt32(dOut,m_alphaTestFunction);
		writeUInt32(dOut,m_colorBlendFunction);
		writeUInt32(dOut,m_renderPassFlags);
		writeUInt32(dOut,m_shaderChannels);
		writeUInt32(dOut,m_alphaTextureChannels);

		padding = writeString(dOut,m_materialName);
		paddingSum += padding;

		for (int i = 0; i < m_activeTextureCount;i++){

			padding = writeString(dOut,m_textureName[i]);
			paddingSum += padding;

			writeFloat32(dOut,m_textureIntensity[i]);
			writeUInt8(dOut,m_blendFunction[i]);
			writeUInt8(dOut,m_blendSource[i]);
			writeFloat32(dOut,m_blendConstant[i]);
			writeUInt8(dOut,m_textureMode[i]);

			// Matrices are written row by row, with [k] as the row and [l] as the column, and the
			// wrap matrix follows the same order.
			for (int k = 0; k < 4; k++)
			{
				for (int l = 0; l < 4; l++)
				{
					writeFloat32(dOut,m_textureTransformMatrix [i] [k] [l]);
				}
			}

			for (int k = 0; k < 4; k++)
			{
				for (int l = 0; l < 4; l++)
				{
					writeFloat32(dOut,m_textureWrapMatrix [i] [k] [l]);
				}
			}

			writeUInt8(dOut,m_textureRepeat[i]);

		}

		// Reducing the summed padding mod 4 keeps the padding count between 0 and 3.
		writePaddingBytes(dOut,paddingSum % 4);

	}

}
