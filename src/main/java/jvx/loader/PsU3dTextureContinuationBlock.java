/*
 * Writes one continuation image: its name, an image index, and the raw bytes of m_imageData copied
 * unchanged after the header.
 */
package jvx.loader;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

class PsU3dTextureContinuationBlock extends PsU3dBlock {

	public String m_name;
	public int m_continuationImageIndex;
	public byte[] m_imageData;

	public PsU3dTextureContinuationBlock() {

		m_blockType = 0xFFFFFF5C;
	}

	public void computeSize()
	{

		m_dataSize = m_name.length() + 2 + 4;
		m_dataSize += m_imageData.length;
		m_metaDataSize = 0;
	}



	public void write(DataOutputStream dOut)
	{

		super.write(dOut);

		int padding = writeString(dOut,m_name);

		writeUInt32(dOut,m_continuationImageIndex);

		try{
			dOut.write(m_imageData);
		}
		catch(IOException e)
		{
			// write declares no checked exceptions, so the IOException is wrapped and rethrown
			// unchecked.
			throw new UncheckedIOException(e);
		}

		// The image length counts toward padding as well as the name; a name padding value of 2
		// with 5 image bytes gives 7 % 4 = 3.
		writePaddingBytes(dOut,(padding + m_imageData.length) % 4);
	}

}
