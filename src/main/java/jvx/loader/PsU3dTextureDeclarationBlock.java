/*
 * Declares a texture's height, width, image type and continuation images. Bit 0 of each image's
 * attributes chooses whether the image is described by a list of URLs or by a byte count, and
 * computeSize and write branch on that same bit. The per-image arrays need
 * m_continuationImageCount entries; m_imageUrlCount and m_imageUrl are read only where the bit is
 * set, and m_imageDataByteCount only where it is clear.
 */
package jvx.loader;

import java.io.DataOutputStream;

class PsU3dTextureDeclarationBlock extends PsU3dBlock
{
	public String m_name;
	public int m_textureHeight;
	public int m_textureWidth;
	public int m_textureImageType;
	public int m_continuationImageCount;
	public int[] m_compressionType;
	public int[] m_textureImageChannels;
	public int[] m_continuationImageAttributes;
	public int[] m_imageDataByteCount;
	public int[] m_imageUrlCount;
	public String[][] m_imageUrl;

	public PsU3dTextureDeclarationBlock() {
		m_blockType = 0xFFFFFF55;

	}



	public void computeSize()
	{
		// 3*4 covers height, width and image count, and the trailing 1 is the image-type byte.
		m_dataSize = m_name.length() + 2 + 3*4 + 1;
		for (int i=0; i<m_continuationImageCount; i++){

			// Compression type and channel count are one byte each, and the attributes take 2
			// bytes.
			m_dataSize+=2*1+2;

			// bit 0: image is referenced by URLs instead of embedded data
			if ((m_continuationImageAttributes[i] & 0x01) == 0x01){
				// This 4 is the URL count, and each URL then adds its length plus a 2-byte prefix.
				m_dataSize += 4;
				for (int j=0; j<m_imageUrlCount[i];j++){
				  m_dataSize+= (m_imageUrl[i][j].length() + 2);
				}
			}
			else{
				m_dataSize+=4;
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

		writeUInt32(dOut,m_textureHeight);
		writeUInt32(dOut,m_textureWidth);
		writeUInt8(dOut,m_textureImageType);
		// The odd image-type byte is counted along with the string padding so the final padding
		// accounts for it.
		paddingSum+=1;
		writeUInt32(dOut,m_continuationImageCount);

		for(int i = 0; i<m_continuationImageCount;i++){

			writeUInt8(dOut,m_compressionType[i]);
			writeUInt8(dOut,m_textureImageChannels[i]);
			writeUInt16(dOut,m_continuationImageAttributes[i]);

			if ((m_continuationImageAttributes[i] & 0x01) == 0x01){

				writeUInt32(dOut,m_imageUrlCount[i]);

				for(int j = 0; j<m_imageUrlCount[i]; j++){

					padding = writeString(dOut,m_imageUrl[i][j]);
					paddingSum+=padding;

				}
			}
			else{

				writeUInt32(dOut,m_imageDataByteCount[i]);
			}


		}

		// The sum covers the image-type byte and every string's padding, reduced mod 4.
		writePaddingBytes(dOut,paddingSum%4);

	}

}
