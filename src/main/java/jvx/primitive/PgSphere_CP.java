/*
 * Builds a two-tab control panel for a PgSphere. One tab holds the domain descriptor's info panel;
 * the other holds a centre-point inspector, the radius info panel and a reset button. init creates
 * the components and setParent fills the tabs from the sphere, so init must run first. Edits made
 * in the centre inspector come back through update, which recomputes the sphere and notifies it.
 * Events from the sphere refresh the title and the inspector's vector.
 */
package jvx.primitive;

import java.awt.Button;
import java.awt.FlowLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.number.PdVector_IP;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.objectGui.PsTabPanel;

/**
* PgSphere_CP is panel for configuration of a Sphere.
*
* <BR>
*/
public class PgSphere_CP extends PsPanel implements ActionListener {
 
/** 
 *	Keeps trackof current PgSphere
 */
protected PgSphere m_sphere;

/** 
 *	Panel for configuration of geometry via tabs.
 */
protected PsTabPanel m_tabPanel;

/** 
 *	Panel to show and modify sphere parameters.
 */
protected PsPanel m_pConfig;

/** 
 *	Point inspector for base point.
 */
protected PdVector_IP m_pBase;

/** 
 *	Button to reset sphere function to initial state.
 */
protected Button m_bReset;

/** 
 *	Panel for bottom buttons.
 */
protected Panel m_pBottomButtons;

/**
 * Default constructor.
 */
public PgSphere_CP() {
	// Check if this instance is member of super class or derived class.
	if (getClass() == PgSphere_CP.class)
	init();
}

/** 
 * Initialize all components.
 */
public void init() {
	super.init();
	
	setBorderType(3);
	addTitle("");
	// add tab panel for function description.
	m_tabPanel = new PsTabPanel();
	add(m_tabPanel);

	// create config panel.
	m_pConfig = new PsPanel();

	// create base point panel.
	m_pBase = new PdVector_IP();
	m_pBase.setTitle(PsConfig.getMessage(true, 54000, "Midpoint"));
	// With this panel as parent, changes in the centre inspector are reported to this panel's
	// update as m_pBase events.
	m_pBase.setParent(this);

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
	m_sphere = (PgSphere)parent;

	// add domain parameter panels.
	m_tabPanel.init();
	// generate domain panel
	PsPanel pPanel;
	pPanel = m_sphere.m_domainDescr.getInfoPanel();
	m_tabPanel.addPanel(PsConfig.getMessage(true, 51000, "Domain"), pPanel);

	// add sphere parameter inspectors.
	m_pConfig.removeAll();
	
	// add base point panel.
	m_pBase.setVector(m_sphere.m_base);
	m_pConfig.add(m_pBase);
	
	// generate sphere parameter panel
	pPanel = m_sphere.m_radius.getInfoPanel();
	m_pConfig.add(pPanel);
	
	// add bottom buttons.
	m_pConfig.add(m_pBottomButtons);

	// add config panel.
	m_tabPanel.addPanel(PsConfig.getMessage(true, 51000, "Sphere"), m_pConfig);
	
	// make tab panel visible.
	m_tabPanel.setVisible(PsConfig.getMessage(true, 51000, "Sphere"));
	m_tabPanel.validate();
}

/** 
 * Whenever one of the objects parent of the panel changes its state,
 * this method is called to update the panel GUI content.
 * @param event  Object which notices an event and parent of the panel.
 */
public boolean  update(Object event) {
	if (m_sphere == null) {
		PsDebug.warning("missing sphere");
		return true;
	}

	if (event == m_sphere) {
		setTitle(PsConfig.getMessage(51054) +" "+ m_sphere.getName());
		// Re-binds the inspector so it shows the centre after a reset or another change of the
		// sphere.
		m_pBase.setVector(m_sphere.m_base);
	} else if (event == m_pBase) {
		m_sphere.compute();
		// The panel itself is passed as the event, which PgSphere.update hands straight to its
		// superclass, so compute is not run a second time.
		return m_sphere.update(this);	// this sphere PgSphere_CP is initiator.
	} else return super.update(event);
	return true;
}

/** 
 * Event processing
 */
 public void actionPerformed(ActionEvent event) {
 	if (m_sphere == null) return;
 	if (event.getSource() == m_bReset) {
		// reset the sphere function content to its initial value.
		m_sphere.init();
 		// Passing the sphere as the event takes its compute branch, so the mesh is rebuilt from
 		// the restored centre and radius.
 		m_sphere.update(m_sphere);
	} 
 }

/** 
 * Allow to trigger display of a particular panel.
 */
public boolean setVisible(String commandStr) {
	// commandStr is passed to the tab panel as the name of the tab to show; the method always
	// reports true.
	m_tabPanel.setVisible(commandStr);
	return true;
}

} // PgSphere_CP
