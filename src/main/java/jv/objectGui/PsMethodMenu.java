/*
 * Keeps a list of AWT menus identified by label and builds plain and check box items in them,
 * creating a menu the first time its label is used. Every item made here reports to this object,
 * and both the action event and the item event end in applyMethod with the item's label. A
 * subclass therefore handles a choice by overriding applyMethod and comparing labels. Menus are
 * kept in the order they were added, and this class places them in no menu bar.
 */
package jv.objectGui;

import java.awt.CheckboxMenuItem;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

/**
 * Menus of the methods of an object, as java.awt menus found by their labels. Choosing an item
 * calls applyMethod with the label of the item, which a subclass maps to its method.
 */
public class PsMethodMenu implements ActionListener, ItemListener {
	/** Menus in the order they were added. */
	protected Vector<Menu>	m_menus	= new Vector<Menu>();

	/**
	 * Position of a method in a list of labels.
	 * @return index of the label equal to method, or -1
	 */
	public static int getIndexOfMethod(String[] methods, String method) {
		// Labels are compared with equals, so matching is exact and case-sensitive; the first
		// match wins, and a null entry in methods throws NullPointerException.
		for (int i = 0; i < methods.length; i++)
			if (methods[i].equals(method))
				return i;
		return -1;
	}
	/** Add a menu with the given label at the end, unless it exists. @return the menu */
	public Menu addMenu(String menu) {
		// Looking the label up first keeps labels unique: a second addMenu("File") returns the
		// existing menu.
		Menu m = getMenu(menu);
		if (m == null) {
			m = new Menu(menu);
			m_menus.addElement(m);
		}
		return m;
	}
	/** Menu with the given label, or null. */
	public Menu getMenu(String menu) {
		for (int i = 0; i < m_menus.size(); i++)
			if (m_menus.elementAt(i).getLabel().equals(menu))
				return m_menus.elementAt(i);
		return null;
	}
	public boolean hasMenu(String menu) {
		return getMenu(menu) != null;
	}
	/** Item with the given label in a menu, or null. */
	public MenuItem getMenuItem(String menu, String label) {
		Menu m = getMenu(menu);
		for (int i = 0; m != null && i < m.getItemCount(); i++)
			if (m.getItem(i).getLabel().equals(label))
				return m.getItem(i);
		return null;
	}
	/** Append an item to a menu, which is added if missing. */
	public MenuItem addMenuItem(String menu, String label) {
		return addMenuItem(menu, label, null);
	}
	/** Append an item with a shortcut, or null, to a menu, which is added if missing. */
	public MenuItem addMenuItem(String menu, String label, MenuShortcut shortcut) {
		// The position is the current item count of the menu, so the new item lands at the end,
		// and a new menu starts at 0.
		return insertMenuItem(addMenu(menu).getItemCount(), menu, label, shortcut);
	}
	/** Append a check box item in the given state to a menu, which is added if missing. */
	public MenuItem addMenuItem(String menu, String label, boolean state) {
		CheckboxMenuItem item = new CheckboxMenuItem(label, state);
		// A check box item reports through ItemListener rather than ActionListener, so
		// itemStateChanged handles it.
		item.addItemListener(this);
		addMenu(menu).add(item);
		return item;
	}
	/** Insert an item at a position of a menu, which is added if missing; beyond the end it is appended. */
	public MenuItem insertMenuItem(int pos, String menu, String label, MenuShortcut shortcut) {
		MenuItem item = new MenuItem(label, shortcut);
		item.addActionListener(this);
		addMenu(menu).insert(item, pos);
		return item;
	}
	/**
	 * Run the method of the given label.
	 * @return true if the method was handled; this class has none
	 */
	public boolean applyMethod(String method) {
		return false;
	}
	/** A plain item was chosen. */
	public void actionPerformed(ActionEvent event) {
		// The result of applyMethod is ignored here.
		applyMethod(((MenuItem)event.getSource()).getLabel());
	}
	/** A check box item was toggled. */
	public void itemStateChanged(ItemEvent event) {
		applyMethod(((MenuItem)event.getSource()).getLabel());
	}
}
