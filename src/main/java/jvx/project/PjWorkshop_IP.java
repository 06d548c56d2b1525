/*
 * Base class for workshop panels: it supplies defaults for the dialog size and the notice, an
 * empty action handler, and a helper that adds labelled text fields. PjWorkshop_Dialog asks for
 * getNotice and getDialogSize when it shows the panel, so a subclass overrides them to change the
 * layout.
 */
package jvx.project;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.object.PsPanel;

/**
 * Base class of the panels of workshops, shown by PjWorkshop_Dialog. A subclass adds its
 * widgets in init() and handles their actions in actionPerformed.
 */
public class PjWorkshop_IP extends PsPanel implements ActionListener {

	/** Constructor; a subclass calls init() itself. */
	public PjWorkshop_IP() {
		// Only the exact class initializes here; a subclass calls init itself.
		if (getClass() == PjWorkshop_IP.class) init();
	}
	/** Default handling of widget actions; does nothing. */
	public void actionPerformed(ActionEvent e) {
	}
	/** Size of the dialog showing this panel, or null for its preferred size. */
	public Dimension getDialogSize() {
		return null;
	}
	/** Text that explains the workshop, shown above the panel, or null. */
	public String getNotice() {
		return null;
	}
	/**
	 * Add a row with a label and a text field.
	 * @return the text field
	 */
	public TextField addTextField(String label, int columns) {
		// Each row puts the label on the left and lets the field take the rest of the width.
		Panel row = new Panel(new BorderLayout());
		row.add(new Label(label), BorderLayout.WEST);
		TextField field = new TextField(columns);
		row.add(field, BorderLayout.CENTER);
		add(row);
		// The field is returned so that the caller can read its text or listen to it.
		return field;
	}
}
