/*
 * Provides an AWT dialog base that can build a row holding a Close button and that disposes itself
 * when that button is pressed or its window is closed. init registers the dialog as its own window
 * listener, so a subclass that overrides init must call super.init for closing to work.
 */
package jv.object;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

/**
 * Base class of dialogs with a row of buttons at the bottom. Its Close button and the
 * closing of its window dispose the dialog.
 */
public class PsDialog extends Dialog implements ActionListener, WindowListener {
	/** Bit of getBottomButtons for a Close button. */
	public static final int	BUTTON_CLOSE	= 16;
	/** Close button, or null. */
	protected Button		m_bClose;

	public PsDialog(Frame frame, String title, boolean modal) {
		super(frame, title, modal);
		if (getClass() == PsDialog.class) init();
	}
	/** Listen to the events of the window. */
	public void init() {
		addWindowListener(this);
	}
	/**
	 * Row of buttons chosen by the bits of mask; the bit BUTTON_CLOSE adds m_bClose.
	 */
	public Panel getBottomButtons(int mask) {
		Panel buttons = new Panel(new FlowLayout(FlowLayout.CENTER));
		// Only the BUTTON_CLOSE bit is tested: a mask of 16 yields a row with one Close button,
		// and a mask of 0 yields an empty row.
		if ((mask & BUTTON_CLOSE) != 0) {
			// Calling this again replaces m_bClose, so only the newest Close button disposes the
			// dialog.
			m_bClose = new Button("Close");
			m_bClose.addActionListener(this);
			buttons.add(m_bClose);
		}
		return buttons;
	}
	/** The Close button disposes the dialog. */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == m_bClose)
			dispose();
	}
	/** Closing the window disposes the dialog. */
	public void windowClosing(WindowEvent e) {
		dispose();
	}
	/**
	 * These empty handlers exist because WindowListener requires them.
	 */
	public void windowOpened(WindowEvent e) {
	}
	public void windowClosed(WindowEvent e) {
	}
	public void windowIconified(WindowEvent e) {
	}
	public void windowDeiconified(WindowEvent e) {
	}
	public void windowActivated(WindowEvent e) {
	}
	public void windowDeactivated(WindowEvent e) {
	}
}
