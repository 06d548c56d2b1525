/*
 * Carries a single 4-byte priority value after the block header, so the data size is fixed at 4
 * and no padding is written.
 */
package jvx.loader;

import java.io.DataOutputStream;

class PsU3dPriorityUpdateBlock extends PsU3dBlock {


	public int m_newPriority;

	public PsU3dPriorityUpdateBlock() {

		m_blockType = 0xFFFFFF15;
	}

	public void computeSize()
	{
		m_dataSize = 4;
		m_metaDataSize = 0;
	}


	public void write(DataOutputStream dOut)
	{
		super.write(dOut);

		writeUInt32(dOut,m_newPriority);
	}

}
