/*
 * Declares a mesh's element counts, its per-shading texture layers, and its resolution, quality
 * and quantisation settings, and writes them as one block. computeSize and write walk the same
 * shading list. So m_shadingAttributes, m_textureLayerCount and m_originalShadingID need
 * m_shadingCount entries, and m_textureCoordDimensions[i] needs m_textureLayerCount[i] entries.
 * Fields left unset keep their declared zero values and are still written.
 */
package jvx.loader;

import java.io.DataOutputStream;

class PsU3dMeshDeclarationBlock extends PsU3dBlock {

	public String m_name;
	public int m_chainIndex = 0;
	public int m_meshAttributes = 0;
	public int m_faceCount = 0;
	public int m_positionCount = 0;
	public int m_normalCount = 0;
	public int m_diffuseColorCount = 0;
	public int m_specularColorCount = 0;
	public int m_textureCoordCount = 0;
	public int m_shadingCount = 0;
	public int[] m_shadingAttributes;
	public int[] m_textureLayerCount;
	public int[][] m_textureCoordDimensions;
	public int[] m_originalShadingID;
	public int m_minimumResolution;
	public int m_maximumResolution;
	public int m_positionQualityFactor;
	public int m_normalQualityFactor;
	public int m_textureCoordQualityFactor;
	public float m_positionInverseQuant;
	public float m_normalInverseQuant;
	public float m_textureCoordInverseQuant;
	public float m_diffuseColorInverseQuant;
	public float m_specularColorInverseQuant;
	public float m_normalCreaseParameter;
	public float m_normalUpdateParameter;
	public float m_normalToleranceParameter;
	public int m_boneCount = 0;
	//UArray m_bones - not implemented

	public PsU3dMeshDeclarationBlock() {

		m_blockType = 0xFFFFFF31;

	}

	public void computeSize()
	{
		// 15*4 covers the nine counts written before the shading list, the five resolution and
		// quality ints, and the bone count; 8*4 covers the eight floats written after the list.
		m_dataSize = m_name.length() + 2 + 15*4 + 8 * 4;
		for (int i = 0; i < m_shadingCount; i++){

			// Each shading entry adds its attributes, layer count and original ID (3*4 bytes) plus
			// 4 bytes per layer dimension; an entry with 2 layers adds 20 bytes.
			m_dataSize +=  3*4 + m_textureLayerCount[i] * 4;
		}
		m_metaDataSize = 0;
	}


	public void write(DataOutputStream dOut)
	{
		super.write(dOut);

		int contDataSum = 0;
		int padding = writeString(dOut,m_name);
		contDataSum += padding;

		writeUInt32(dOut,m_chainIndex);
		writeUInt32(dOut,m_meshAttributes);
		writeUInt32(dOut,m_faceCount);
		writeUInt32(dOut,m_positionCount);
		writeUInt32(dOut,m_normalCount);
		writeUInt32(dOut,m_diffuseColorCount);
		writeUInt32(dOut,m_specularColorCount);
		writeUInt32(dOut,m_textureCoordCount);
		writeUInt32(dOut,m_shadingCount);

		for (int i = 0; i < m_shadingCount; i++){

			writeUInt32(dOut,m_shadingAttributes[i]);
			writeUInt32(dOut,m_textureLayerCount[i]);

			// The inner loop length comes from m_textureLayerCount[i], so a count of 0 writes no
			// dimensions for that entry.
			for (int j = 0; j < m_textureLayerCount[i]; j++){
				writeUInt32(dOut,m_textureCoordDimensions[i][j]);
			}

			writeUInt32(dOut,m_originalShadingID[i]);

		}

		writeUInt32(dOut,m_minimumResolution);
		writeUInt32(dOut,m_maximumResolution);
		writeUInt32(dOut,m_positionQualityFactor);
		writeUInt32(dOut,m_normalQualityFactor);
		writeUInt32(dOut,m_textureCoordQualityFactor);
		writeFloat32(dOut,m_positionInverseQuant);
		writeFloat32(dOut,m_normalInverseQuant);
		writeFloat32(dOut,m_textureCoordInverseQuant);
		writeFloat32(dOut,m_diffuseColorInverseQuant);
		writeFloat32(dOut,m_specularColorInverseQuant);
		writeFloat32(dOut,m_normalCreaseParameter);
		writeFloat32(dOut,m_normalUpdateParameter);
		writeFloat32(dOut,m_normalToleranceParameter);
		writeUInt32(dOut,m_boneCount);

		// Only the name contributes to contDataSum, so it equals the single padding value from
		// writeString.
		writePaddingBytes(dOut,contDataSum);
	}

}
