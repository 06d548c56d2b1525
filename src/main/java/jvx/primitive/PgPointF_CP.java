/*
 * Builds the control panel for a PgPointF. init creates an empty config panel and a reset button
 * row. setParent then fills the config panel with the info panel of the point's m_baseF, one
 * inspector per global parameter of that function, and the button row, so init has to run before
 * setParent. update only refreshes the title when the point itself is the event. The reset button
 * re-initialises the point and notifies it so it recomputes.
 */
package jvx.primitive;

import java.awt.Button;
import java.awt.FlowLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
* PgPointF_CP is panel for configuration of an point with 
*	trigonometric expressions
*
*/
public class PgPointF_CP extends PsPanel implements ActionListener {
 
/** 
 *	Keeps trackof current PgPointF
 */
protected PgPointF m_point;

/** 
 *	Panel to show and modify point parameters.
 */
protected PsPanel m_pConfig;

/** 
 *	Button to reset point function to initial state.
 */
protected Button m_bReset;

/** 
 *	Panel for bottom buttons.
 */
protected Panel m_pBottomButtons;

/**
 * Default constructor.
 */
public PgPointF_CP() {
	// Check if this instance is member of super class or derived class.
	if (getClass() == PgPointF_CP.class)
	init();
}

/** 
 * Initialize all components.
 */
public void init() {
	super.init();
	
	setBorderType(3);
	addTitle("");
	// add config panel.
	m_pConfig = new PsPanel();
	add(m_pConfig);

	// add bottom buttons.
	m_pBottomButtons = new Panel(new FlowLayout(FlowLayout.CENTER));
	m_bReset = new Button(PsConfig.getMessage(54015));
	m_bReset.addActionListener(this);
	m_pBottomButtons.add(m_bReset);

}

/** 
 * Set parent object and assigns inspector objects.
 */
public void setParent(PsUpdateIf parent) {
	super.setParent(parent);	// sets m_parent
	// The cast assumes the parent is a PgPointF; any other parent type makes this throw
	// ClassCastException.
	m_point = (PgPointF)parent;

	// add point parameter inspectors.
	m_pConfig.removeAll();
	
	// generate point info panel
	PsPanel pPanel = m_point.m_baseF.getInfoPanel();
	// The config panel was cleared just above, so calling setParent again replaces the previous
	// point's panels instead of stacking them.
	m_pConfig.add(pPanel);
	
	// generate panel of global function variables.
	Enumeration params = m_point.m_baseF.getParameters();
	// A null enumeration means no subtitle and no parameter inspectors are added, only the info
	// panel and the buttons.
	if (params != null) {
		m_pConfig.addSubTitle("Global Parameter");
		// Add parameter inspectors to the panel
		while (params.hasMoreElements()) {
			PsObject param = (PsObject) params.nextElement();
			m_pConfig.add(param.newInspector("_IP"));
		}
	}
	
	// add bottom buttons.
	m_pConfig.add(m_pBottomButtons);
	m_pConfig.validate();
}

/** 
 * Whenever one of the objects parent of the panel changes its state,
 * this method is called to update the panel GUI content.
 * @param event  Object which notices an event and parent of the panel.
 */
public boolean  update(Object event) {
	if (m_point == null) {
		PsDebug.warning("missing point");
		return true;
	}

	if (event == m_point) {
		setTitle(PsConfig.getMessage(51054) +" "+ m_point.getName());
	} else {
		return super.update(event);
	}
	return true;
}

/** 
 * Event processing
 */
 public void actionPerformed(ActionEvent event) {
 	// Ignores button presses that arrive before setParent has given the panel a point.
 	if (m_point == null) return;
 	if (event.getSource() == m_bReset) {
		// reset the point function content to its initial value.
		m_point.init();
 		m_point.update(m_point);
	} 
 }

} // PgPointF_CP
