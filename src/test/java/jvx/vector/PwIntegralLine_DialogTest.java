/*
 * PwIntegralLine_Dialog is built from a single-line workshop and a line-set workshop. Both its
 * Close button and a window-closing event must close both workshops and dispose the dialog. The
 * set is an anonymous subclass whose close only counts calls. The line workshop's close shows in a
 * pick in mode 6 that no longer creates m_line.
 */
package jvx.vector;

import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.vecmath.PdVector;
import jvstub.PvDisplay;

import org.junit.Test;

/** The dialog with a tab per workshop, which closes both workshops. */
public class PwIntegralLine_DialogTest {
	PvDisplay			m_display	= new PvDisplay();
	PgElementSet		m_square	= PwIntegralLineTest.square(4);
	PwIntegralLine		m_line		= new PwIntegralLine();
	int					m_numSetClosed;
	/**
	 * Overrides close to count calls in m_numSetClosed, for the check that the dialog closes the
	 * set exactly once.
	 */
	PwIntegralLineSet	m_set		= new PwIntegralLineSet() {
		public void close() {
			m_numSetClosed++;
		}
	};

	PwIntegralLine_Dialog dialog() {
		PwIntegralLineTest.addField(m_square, false, PgVectorField.VERTEX_BASED);
		PwIntegralLineTest.workshop(m_line, m_square, m_display);
		// Mode 6 makes a pick trace a line while the line workshop still listens, so the null
		// m_line after the pick in assertClosed shows that it stopped.
		m_display.setMajorMode(6);
		return new PwIntegralLine_Dialog(m_line, m_set);
	}
	/** Assert that both workshops are closed: the line no longer listens to picks. */
	void assertClosed(PwIntegralLine_Dialog d) {
		m_display.pick(m_square, new PdVector(0.1, 0.5, 0.));
		assertNull(m_line.m_line);
		assertEquals(1, m_numSetClosed);
		// A disposed dialog is no longer displayable.
		assertFalse(d.isDisplayable());
	}
	static Button find(Container c, String label) {
		for (Component comp : c.getComponents()) {
			if (comp instanceof Button && label.equals(((Button)comp).getLabel()))
				return (Button)comp;
			// Searches depth first and returns the first button with that label, or null if there
			// is none.
			Button b = comp instanceof Container ? find((Container)comp, label) : null;
			if (b != null)
				return b;
		}
		return null;
	}

	@Test
	public void closeButtonClosesBothWorkshops() {
		PwIntegralLine_Dialog d = dialog();
		assertFalse(d.isModal());
		assertTrue(d.m_tabPanel.setVisible("54396") && d.m_tabPanel.setVisible("54397"));
		d.setVisible(true);
		d.actionPerformed(new ActionEvent(find(d, "Close"), ActionEvent.ACTION_PERFORMED, ""));
		assertClosed(d);
	}

	@Test
	public void closingTheWindowClosesBothWorkshops() {
		PwIntegralLine_Dialog d = dialog();
		d.setVisible(true);
		d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING));
		assertClosed(d);
	}
}
