/*
 * Shows the panel of a workshop in an AWT dialog with Ok and Close buttons. setParent must be
 * called before the dialog is shown, because it fetches the panel, adds the notice and sizes the
 * window. Ok, Close and the window close box all end in close, which closes the workshop before
 * disposing of the dialog.
 */
package jvx.project;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Dialog which shows the panel of a workshop, found by the name of its class plus "_IP",
 * with its notice above and buttons Ok, which runs workshop.ok(), and Close below.
 * Both buttons close the workshop and the dialog.
 */
public class PjWorkshop_Dialog extends Dialog implements ActionListener {
	/** Workshop shown. */
	protected PjWorkshop	m_workshop;
	/** Panel of the workshop. */
	protected PjWorkshop_IP	m_panel;
	protected Button		m_bOk;
	protected Button		m_bClose;

	public PjWorkshop_Dialog(boolean modal) {
		// The dialog has no owner frame.
		super((Frame)null, modal);
		setLayout(new BorderLayout());
		Panel buttons = new Panel(new FlowLayout(FlowLayout.CENTER));
		m_bOk = new Button("Ok");
		m_bOk.addActionListener(this);
		buttons.add(m_bOk);
		m_bClose = new Button("Close");
		m_bClose.addActionListener(this);
		buttons.add(m_bClose);
		add(buttons, BorderLayout.SOUTH);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// Closing the window acts like the Close button, so the workshop is closed as
				// well.
				close();
			}
		});
	}
	/** Show the panel of the workshop and its notice. */
	public void setParent(PjWorkshop workshop) {
		m_workshop = workshop;
		// When the workshop is replaced, the previous panel is removed first so that only one
		// panel sits in the centre.
		if (m_panel != null)
			remove(m_panel);
		// The panel is obtained from the workshop under the "_IP" suffix and must be a
		// PjWorkshop_IP.
		m_panel = (PjWorkshop_IP)workshop.assureInspector("Info", "_IP");
		setTitle(workshop.getName());
		add(m_panel, BorderLayout.CENTER);
		if (m_panel.getNotice() != null)
			add(createNotice(m_panel.getNotice()), BorderLayout.NORTH);
		// pack first sets the preferred size; a size from getDialogSize then overrides it.
		pack();
		Dimension size = m_panel.getDialogSize();
		if (size != null)
			setSize(size);
	}
	/** Panel of the workshop shown. */
	public PjWorkshop_IP getPanel() {
		return m_panel;
	}
	/** Update the panel with the event. */
	public boolean update(Object event) {
		// Without a panel there is nothing to update, and true is returned.
		return m_panel == null || m_panel.update(event);
	}
	/** A component which shows the notice text, wrapped at word boundaries. */
	public static Component createNotice(String text) {
		// Three rows and forty columns, with no scroll bars, and the text cannot be edited.
		TextArea notice = new TextArea(text, 3, 40, TextArea.SCROLLBARS_NONE);
		notice.setEditable(false);
		return notice;
	}
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == m_bOk) {
			// ok runs before close, so the workshop finishes its work before it is closed.
			m_workshop.ok();
			close();
		} else if (e.getSource() == m_bClose) {
			close();
		}
	}
	/** Close the workshop and dispose the dialog. */
	protected void close() {
		if (m_workshop != null)
			m_workshop.close();
		dispose();
	}
}
