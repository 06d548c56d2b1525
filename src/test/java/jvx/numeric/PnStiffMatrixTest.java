/*
 * These tests cover getIndex on a row whose slots are filled in by hand: m_snoe gives the slot
 * count and m_sindx the column of each slot, with -1 in a slot that is still free. A column
 * already present returns its slot; an unknown one claims the free slot, after which it is found
 * there. A full row throws IllegalStateException.
 */
package jvx.numeric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import jv.geom.PgElementSet;
import jv.vecmath.PiVector;

public class PnStiffMatrixTest {
	/** Matrix with one row of two slots, column 3 already in slot 0. */
	private static PnStiffMatrix matrix() {
		PgElementSet es = new PgElementSet(3);
		es.setNumVertices(4);
		PnStiffMatrix m = new PnStiffMatrix(es);
		m.m_snoe.m_data[0] = 2;
		m.m_sindx[0] = new PiVector(3, -1);
		return m;
	}
	@Test
	public void getIndexFindsOrClaims() {
		PnStiffMatrix m = matrix();
		assertEquals(0, m.getIndex(0, 3));
		assertEquals(1, m.getIndex(0, 2));		// claims the free slot
		assertEquals(2, m.m_sindx[0].m_data[1]);
		assertEquals(1, m.getIndex(0, 2));		// found afterwards
	}
	@Test
	public void getIndexOfFullRowThrows() {
		PnStiffMatrix m = matrix();
		m.getIndex(0, 2);
		try {
			m.getIndex(0, 1);
			fail();
		} catch (IllegalStateException e) {
		}
		// The failed claim leaves both stored columns as they were.
		assertEquals(3, m.m_sindx[0].m_data[0]);
		assertEquals(2, m.m_sindx[0].m_data[1]);
	}
}
