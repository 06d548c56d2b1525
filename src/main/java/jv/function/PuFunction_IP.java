/*
 * Shows one text field per component of the function given as parent, each in a row labelled f0,
 * f1 and so on. setParent builds the rows and update fills them from the function's current
 * expressions. A field's Enter goes through actionPerformed to applyExpression, which changes only
 * the current expression, not the default that init restores.
 */
package jv.function;

import java.awt.BorderLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * Panel of a PuFunction with a text field per component. Enter in a field applies the expression
 * and calls update on the function, which informs its parent; an expression with a syntax error
 * is reported and not applied.
 */
public class PuFunction_IP extends PsPanel implements ActionListener {
	protected PuFunction	m_function;
	protected TextField[]	m_text	= new TextField[0];

	public PuFunction_IP() {
		// As in PuFunction, only the exact class runs init here, so subclasses initialise
		// themselves.
		if (getClass() == PuFunction_IP.class) init();
	}
	public void init() {
		super.init();
		addTitle("");
	}
	/** Set the function and make a text field for each component. */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_function = (PuFunction)parent;
		setTitle(m_function.getName());
		// Old rows are removed through the parent of each field, its row panel, so a second
		// setParent replaces the rows instead of adding more.
		for (int i = 0; i < m_text.length; i++)
			remove(m_text[i].getParent());
		m_text = new TextField[m_function.getNumFunctions()];
		for (int i = 0; i < m_text.length; i++) {
			Panel row = new Panel(new BorderLayout());
			row.add(new Label("f" + i + " ="), BorderLayout.WEST);
			m_text[i] = new TextField(20);
			m_text[i].addActionListener(this);
			row.add(m_text[i], BorderLayout.CENTER);
			add(row);
		}
		update(m_function);
	}
	/** Show the current expressions. */
	public boolean update(Object event) {
		// Events from anything but the function go to the base panel.
		if (event != m_function || m_function == null)
			return super.update(event);
		for (int i = 0; i < m_text.length; i++)
			m_text[i].setText(m_function.getExpression(i));
		return true;
	}
	/** Apply the edited expression and update the function. */
	public void actionPerformed(ActionEvent e) {
		for (int i = 0; i < m_text.length; i++) {
			if (e.getSource() != m_text[i])
				continue;
			// On failure the fields are filled again from the function, so the rejected text is
			// replaced by the expression still in use.
			if (m_function.applyExpression(i, m_text[i].getText()))
				m_function.update(m_function);
			else
				update(m_function);
		}
	}
}
