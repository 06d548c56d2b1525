/*
 * Shows each entry of a vector in its own text field and writes a typed value back into that same
 * vector object. The caller's vector therefore changes directly, before the parent is told.
 */
package jv.number;

import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.vecmath.PdVector;

/**
 * Panel editing a live vector with a text field per entry. Enter in a field sets the entry
 * and calls parent.update(this).
 */
public class PdVector_IP extends PsPanel implements ActionListener {
	protected PdVector		m_vector;
	/** Row of the text fields, added below the title on the first setVector. */
	protected Panel			m_fields;
	protected TextField[]	m_text;

	public PdVector_IP() {
		if (getClass() == PdVector_IP.class) init();
	}
	/** Edit the given vector in place. */
	public void setVector(PdVector vector) {
		m_vector = vector;
		// The field row is added only once; later calls reuse it, and removeAll drops the fields
		// of the previous vector, so a vector of another size gets a matching row.
		if (m_fields == null) {
			m_fields = new Panel(new GridLayout(1, 0));
			add(m_fields);
		}
		m_fields.removeAll();
		m_text = new TextField[vector.getSize()];
		for (int i = 0; i < m_text.length; i++) {
			m_text[i] = new TextField(String.valueOf(vector.getEntry(i)), 6);
			m_text[i].addActionListener(this);
			m_fields.add(m_text[i]);
		}
		validate();
	}
	/** Set the edited entry and inform the parent. */
	public void actionPerformed(ActionEvent e) {
		for (int i = 0; i < m_text.length; i++) {
			if (e.getSource() != m_text[i])
				continue;
			try {
				m_vector.setEntry(i, Double.parseDouble(m_text[i].getText().trim()));
			} catch (NumberFormatException ex) {
				PsDebug.warning("not a number: " + m_text[i].getText());
				// On bad input the field shows the stored entry again, and the parent is not
				// updated.
				m_text[i].setText(String.valueOf(m_vector.getEntry(i)));
				return;
			}
			if (m_parent != null)
				m_parent.update(this);
		}
	}
}
