/*
 * Holds one mesh continuation block for a U3D file and writes it out: vertex positions, normals,
 * diffuse and specular colors, texture coordinates, and per-face index lists. computeSize adds up
 * the byte count and also runs encode, which packs each face's shading ID and corner indices into
 * m_compressedData. write then emits the name, the seven counts, the float arrays and that packed
 * data. computeSize must therefore run before write, and again after any face or index change;
 * otherwise write has no compressed data or stale data.
 */
package jvx.loader;

import java.io.DataOutputStream;

class PsU3dBaseMeshContinuationBlock extends PsU3dBlock {

	// file data	
	public String	m_name;

    public int		m_chainIndex = 0;
	public int		m_faceCount = 0;
	public int		m_positionCount = 0;
	public int		m_normalCount = 0;
    public int		m_diffuseColorCount = 0;
	public int		m_specularColorCount = 0;
    public int		m_textureCoordCount	= 0;

    /**
     * When true, every face corner also encodes a normal index, and that raises the size
     * computeSize reports.
     */
    public boolean	m_bHasVertexNormals = true;

    public float	m_basePosition[][];
    public float	m_baseNormal[][];
    public float	m_diffuseColor[][];
    public float	m_specularColor[][];
    public float	m_textureCoord[][];

    public int		m_baseShadingID[];
    public int		m_basePositionIndex[][];
    public int		m_baseNormalIndex[][];
    public int		m_baseDiffuseColorIndex[][];
    public int		m_baseSpecularColorIndex[][];
    public int		m_baseTextureCoordIndex[][][];

	/**
	 * These arrays are indexed by a face's shading ID and choose which optional indices each
	 * corner of that face carries. They need an entry for every shading ID used in
	 * m_baseShadingID.
	 */
	public boolean	m_bUseDiffuseColor[];
	public boolean	m_bUseSpecularColor[];
	public int		m_textureLayerCount[];

    private int m_compressedData[];

    public PsU3dBaseMeshContinuationBlock(){
		super();
		m_blockType = 0xFFFFFF3B;
	}

	/**
	 * The size counts the name's characters plus two, and 28 bytes for the seven 32-bit counts. It
	 * adds 12 bytes per three-float position or normal, 16 per four-float color or texture
	 * coordinate, and four bytes per packed word.
	 */
	public void computeSize() {
		// number of bytes for string name
		m_dataSize = m_name.length() + 2;
		// integers
		m_dataSize += 28;
		// one float has 4 bytes
		m_dataSize += 12*m_positionCount;
		m_dataSize += 12*m_normalCount;
		m_dataSize += 16*m_diffuseColorCount;
		m_dataSize += 16*m_specularColorCount;
		m_dataSize += 16*m_textureCoordCount;

		// compute compressed data
		encode();
		m_dataSize += 4*m_compressedData.length;
	}
	
	/**
	 * Computationally intensive encoder method.
	 */
	private void encode() {
		encoder enc = new encoder();
		// Example: with normals on and a shading ID that has diffuse color, no specular color and
		// one texture layer, a face encodes 1 + 3 × (1 + 1 + 1 + 1) = 13 values.
		for (int face=0; face<m_faceCount; ++face) {
			enc.writeCompressedU32(-1, m_baseShadingID[face]);
			for (int vertex=0; vertex<3; ++vertex) {
				enc.writeCompressedU32(m_positionCount, m_basePositionIndex[face][vertex]);
				if (m_bHasVertexNormals)
					enc.writeCompressedU32(m_normalCount, m_baseNormalIndex[face][vertex]);
				if (m_bUseDiffuseColor[m_baseShadingID[face]])
					enc.writeCompressedU32(m_diffuseColorCount, m_baseDiffuseColorIndex[face][vertex]);
				if (m_bUseSpecularColor[m_baseShadingID[face]])
					enc.writeCompressedU32(m_specularColorCount, m_baseSpecularColorIndex[face][vertex]);
				for (int i=0; i<m_textureLayerCount[m_baseShadingID[face]]; ++i)
					enc.writeCompressedU32(m_textureCoordCount, m_baseTextureCoordIndex[face][vertex][i]);
			}
		}
		enc.finalize();
		m_compressedData = enc.getCompressedData();
	}

	/**
     * Writes this data structure.
     */
	public void write(DataOutputStream dos) {
		super.write(dos);

		int nBytes = writeString(dos, m_name);

        writeUInt32(dos, m_chainIndex);
	    writeUInt32(dos, m_faceCount);
	    writeUInt32(dos, m_positionCount);
        writeUInt32(dos, m_normalCount);
        writeUInt32(dos, m_diffuseColorCount);
	    writeUInt32(dos, m_specularColorCount);
	    writeUInt32(dos, m_textureCoordCount);

	    for (int i=0; i<m_positionCount; ++i) {
		    for (int j=0; j<3; ++j) {
			    writeFloat32(dos, m_basePosition[i][j]);
		    }
	    }

	    for (int i=0; i<m_normalCount; ++i) {
		    for (int j=0; j<3; ++j) {
			    writeFloat32(dos, m_baseNormal[i][j]);
            }
        }

        for (int i=0; i<m_diffuseColorCount; ++i) {
		    for (int j=0; j<4; ++j) {
			    writeFloat32(dos, m_diffuseColor[i][j]);
            }
        }

        for (int i=0; i<m_specularColorCount; ++i) {
		    for (int j=0; j<4; ++j) {
			    writeFloat32(dos, m_specularColor[i][j]);
            }
        }

        // Each texture coordinate is written as four floats, which matches the 16 bytes
        // computeSize counts for it.
        for (int i=0; i<m_textureCoordCount; ++i) {
		    for (int j=0; j<4; ++j) {
			    writeFloat32(dos, m_textureCoord[i][j]);
            }
        }

		// write encoded data
		for (int i=0; i<m_compressedData.length; ++i) {
			writeUInt32(dos, m_compressedData[i]);
		}

		writePaddingBytes(dos, nBytes);
	}
}
