/*
 * Describes a light resource for a U3D file: a name, an attribute word, a one-byte light type, an
 * RGB color, a reserved value, and floats for attenuation, spot angle and intensity. write emits
 * them in a fixed order that matches the byte count from computeSize.
 */
package jvx.loader;

import java.io.DataOutputStream;

class PsU3dLightResourceBlock extends PsU3dBlock {

	// file data	
	public String	m_name;

	public int		m_attributes = 0;
	public int		m_lightType;
	public float	m_colorRed;
	public float	m_colorGreen;
	public float	m_colorBlue;
	public float	m_lightReservedParameter = 1.0f;
	public float	m_lightAttenuationConstantFactor;
	public float	m_lightAttenuationLinearFactor;
	public float	m_lightAttenuationQuadraticFactor;
	public float	m_lightSpotAngle;
	public float	m_lightIntensity;

    public PsU3dLightResourceBlock(){
		super();
		m_blockType = 0xFFFFFF51;
	}

	public void computeSize() {
		// number of bytes for string name
		m_dataSize = m_name.length() + 2;
		// attributes (4 bytes) + light type (1 byte) + 9 floats (36 bytes) = 41 bytes
		m_dataSize += 41;
		m_metaDataSize = 0;
	}

	/**
     * Writes this data structure.
     */
	public void write(DataOutputStream dos) {
		super.write(dos);

		int nBytes = writeString(dos, m_name);
	    writeUInt32(dos, m_attributes);

		writeUInt8(dos, m_lightType);
		// The type byte is the only non-string field that is not four bytes long, so adding it
		// keeps nBytes%4 correct. For example, a 6-byte name plus this byte gives 7, and 3 is
		// passed to writePaddingBytes.
		nBytes += 1;

		writeFloat32(dos, m_colorRed);
		writeFloat32(dos, m_colorGreen);
		writeFloat32(dos, m_colorBlue);
		
		writeFloat32(dos, m_lightReservedParameter);
	    writeFloat32(dos, m_lightAttenuationConstantFactor);
		writeFloat32(dos, m_lightAttenuationLinearFactor);
		writeFloat32(dos, m_lightAttenuationQuadraticFactor);
		writeFloat32(dos, m_lightSpotAngle);
		writeFloat32(dos, m_lightIntensity);
		
		writePaddingBytes(dos, nBytes%4);
	}
}
