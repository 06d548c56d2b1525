/*
 * Writes a view node: name, parents with 4x4 transforms, a resource name, attribute flags, near
 * and far clip, one optional projection float, a viewport rectangle, and then two lists of texture
 * placements, backdrops followed by overlays, with identical layouts. setNumParents sizes the
 * parent arrays. The backdrop and overlay arrays are package-visible and must hold at least
 * m_backdropCount and m_overlayCount entries. Bit 2 decides whether a projection float is written
 * at all, and bit 1 decides which value it is; computeSize mirrors only the first choice. Padding
 * from each string is summed and written once at the end.
 */
package jvx.loader;

import java.io.DataOutputStream;

class PsU3dViewNodeBlock extends PsU3dBlock {


	public String m_name;

	public int m_parentNodeCount;
	public String[] m_parentNodeName;
	public float[][][] m_parentNodeTransform;

	public String m_resourceName;
	/**
	 * With the default 0, both bits 1 and 2 are clear, so m_viewProjection is the float written
	 * after the clip values.
	 */
	public int m_viewNodeAttributes = 0x00;
	public float m_viewNearClip;
	public float m_viewFarClip;
	public float m_viewProjection;
	public float m_viewOrthographicHeight;
	public float m_viewPortWidth;
	public float m_viewPortHeight;
	public float m_viewPortHorizontalPos;
	public float m_viewPortVerticalPos;

	public int m_backdropCount;
	/**
	 * These arrays have no modifier, so only code in jvx.loader can set them.
	 */
	String[] m_backdropTextureName;
	float[] m_backdropTextureBlend;
	float[] m_backdropRotation;
	float[] m_backdropLocationX;
	float[] m_backdropLocationY;
	int[] m_backdropRegistrationPointX;
	int[] m_backdropRegistrationPointY;
	float[] m_backdropScaleX;
	float[] m_backdropScaleY;

	public int m_overlayCount;
	String[] m_overlayTextureName;
	float[] m_overlayTextureBlend;
	float[] m_overlayRotation;
	float[] m_overlayLocationX;
	float[] m_overlayLocationY;
	int[] m_overlayRegistrationPointX;
	int[] m_overlayRegistrationPointY;
	float[] m_overlayScaleX;
	float[] m_overlayScaleY;


	public PsU3dViewNodeBlock() {

		m_blockType = 0xFFFFFF24;

	}

	public void setNumParents(int numParents)
	{
		m_parentNodeCount = numParents;
		// Calling this again creates new arrays and drops earlier parents.
		m_parentNodeTransform = new float[numParents][4][4];
		m_parentNodeName = new String[numParents];
	}


	public void computeSize()
	{
		// Both names take a 2-byte prefix, and the 4 is the parent count.
		m_dataSize = m_name.length() + 2 + m_resourceName.length() + 2 + 4;

		for(int i = 0; i < m_parentNodeCount; i++){
			m_dataSize += (m_parentNodeName[i].length() + 2 + 4*4*4);
		}

		// 2*4 is the near and far clip values and 4 is the attributes.
		m_dataSize += 2*4 + 4;
		// projection or orthographic height is only present without bit 2
		if ((m_viewNodeAttributes & 0x04) != 0x04)
			m_dataSize += 4;

		// The four viewport floats, followed at 762 by the 4-byte backdrop count.
		m_dataSize += 4*4;

		m_dataSize += 4;

		for (int i=0; i<m_backdropCount; i++){
			// Each backdrop adds its name and prefix plus eight 4-byte values: blend, rotation,
			// two locations, two registration ints and two scales; overlays below use the same
			// layout.
			m_dataSize += (m_backdropTextureName[i].length() + 2 + 8*4);
		}

		m_dataSize += 4;

		for (int i=0; i<m_overlayCount; i++){
			m_dataSize += (m_overlayTextureName[i].length() + 2 + 8*4);
		}


		// For name "V", resource "R", no parents, attributes 0 and empty lists, the total is
		// 10+12+4+16+4+4 = 50 bytes.
		m_metaDataSize = 0;
	}


	public void write(DataOutputStream dOut)
	{
		super.write(dOut);

		int paddingSum = 0;

		int padding = writeString(dOut,m_name);
		paddingSum += padding;

		writeUInt32(dOut,m_parentNodeCount);

		for(int i = 0; i < m_parentNodeCount; i++){
			padding = writeString(dOut,m_parentNodeName[i]);
			paddingSum += padding;

			for (int k = 0; k < 4; k++)
			{
				for (int l = 0; l < 4; l++)
				{
					writeFloat32(dOut,m_parentNodeTransform[i][k][l]);
				}
			}
		}

		padding =  writeString(dOut,m_resourceName);
		paddingSum += padding;

		writeUInt32(dOut,m_viewNodeAttributes);
		writeFloat32(dOut,m_viewNearClip);
		writeFloat32(dOut,m_viewFarClip);

		// Attributes 0x02 write the orthographic height, 0x00 writes the projection, and 0x04 or
		// 0x06 write neither, because bit 2 overrides bit 1.
		if ((m_viewNodeAttributes & 0x04) != 0x04) {

			if ((m_viewNodeAttributes & 0x02) == 0x02){

				writeFloat32(dOut,m_viewOrthographicHeight);
			}

			else{

				writeFloat32(dOut,m_viewProjection);
			}
		}

		writeFloat32(dOut,m_viewPortWidth);
		writeFloat32(dOut,m_viewPortHeight);
		writeFloat32(dOut,m_viewPortHorizontalPos);
		writeFloat32(dOut,m_viewPortVerticalPos);

		// The counts are written as given, so each backdrop or overlay array must have at least
		// that many entries or indexing throws.
		writeUInt32(dOut,m_backdropCount);

		for(int i = 0; i < m_backdropCount;i++){

			padding = writeString(dOut,m_backdropTextureName[i]);
			paddingSum += padding;
			writeFloat32(dOut,m_backdropTextureBlend[i]);
			writeFloat32(dOut,m_backdropRotation[i]);
			writeFloat32(dOut,m_backdropLocationX[i]);
			writeFloat32(dOut,m_backdropLocationY[i]);
			writeUInt32(dOut,m_backdropRegistrationPointX[i]);
			writeUInt32(dOut,m_backdropRegistrationPointY[i]);
			writeFloat32(dOut,m_backdropScaleX[i]);
			writeFloat32(dOut,m_backdropScaleY[i]);
		}

		writeUInt32(dOut,m_overlayCount);

		for(int i = 0; i < m_overlayCount; i++){

			padding = writeString(dOut,m_overlayTextureName[i]);
			paddingSum += padding;
			writeFloat32(dOut,m_overlayTextureBlend[i]);
			writeFloat32(dOut,m_overlayRotation[i]);
			writeFloat32(dOut,m_overlayLocationX[i]);
			writeFloat32(dOut,m_overlayLocationY[i]);
			writeUInt32(dOut,m_overlayRegistrationPointX[i]);
			writeUInt32(dOut,m_overlayRegistrationPointY[i]);
			writeFloat32(dOut,m_overlayScaleX[i]);
			writeFloat32(dOut,m_overlayScaleY[i]);
		}

		writePaddingBytes(dOut,paddingSum % 4);
	}

}
