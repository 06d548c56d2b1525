/*
 * Shows one of several named panels at a time in a CardLayout, below a row of buttons in which the
 * button of the shown panel is drawn bold. Each button label also serves as its card name, so a
 * click passes that label to setVisible, which switches the card.
 */
package jv.objectGui;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.object.PsPanel;

/**
 * Panel with tabs: a row of buttons, one per named panel, above the panel shown.
 * A click on a button shows its panel.
 */
public class PsTabPanel extends PsPanel implements ActionListener {
	/** Row of tab buttons. */
	protected Panel			m_tabs;
	/** Panels, one card each, named as their tab. */
	protected Panel			m_cards;
	protected CardLayout	m_cardLayout;

	public PsTabPanel() {
		super(new BorderLayout());
		m_tabs			= new Panel(new FlowLayout(FlowLayout.LEFT));
		m_cardLayout	= new CardLayout();
		m_cards			= new Panel(m_cardLayout);
		add(m_tabs, BorderLayout.NORTH);
		add(m_cards, BorderLayout.CENTER);
		// The containers are built before init, which only empties them; calling init again later
		// removes all tabs.
		if (getClass() == PsTabPanel.class) init();
	}
	/** Remove all tabs. */
	public void init() {
		super.init();
		m_tabs.removeAll();
		m_cards.removeAll();
	}
	/** Add a tab of given name showing the panel; the first tab is shown. */
	public void addPanel(String name, PsPanel panel) {
		Button tab = new Button(name);
		tab.addActionListener(this);
		m_tabs.add(tab);
		m_cards.add(panel, name);
		// Only the first tab added selects itself; later tabs stay hidden until they are clicked
		// or named in setVisible.
		if (m_tabs.getComponentCount() == 1)
			setVisible(name);
	}
	/**
	 * Show the panel of the named tab; its button is drawn bold.
	 * @return false if there is no such tab
	 */
	public boolean setVisible(String name) {
		boolean found = false;
		Component[] tabs = m_tabs.getComponents();
		for (int i = 0; i < tabs.length; i++) {
			// For an unknown name every button becomes plain while the card on show stays the
			// same.
			boolean bSelected = ((Button)tabs[i]).getLabel().equals(name);
			tabs[i].setFont(new Font("Dialog", bSelected ? Font.BOLD : Font.PLAIN, 12));
			found |= bSelected;
		}
		if (found)
			m_cardLayout.show(m_cards, name);
		return found;
	}
	/** A click on a tab shows its panel. */
	public void actionPerformed(ActionEvent e) {
		setVisible(((Button)e.getSource()).getLabel());
	}
}
