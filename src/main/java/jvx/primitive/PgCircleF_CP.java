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
  Class PgCircleF_CP is the Control Panel for class PgCircleF.
  */

public class PgCircleF_CP extends PsPanel implements ActionListener {

	protected PgCircleF	 m_circle;
	protected PsPanel	 m_pConfig;
	protected Button     m_bReset;
	protected Panel	     m_pBottomButtons;

	// Constructor
	public PgCircleF_CP() {
		// Runs init only for an exact PgCircleF_CP. Subclasses call it after their own setup.
		if(getClass() == PgCircleF_CP.class) init(); // init for derived class
	}

	public void init() {
		super.init();
		setBorderType(3);
		addTitle(""); 
		m_pConfig = new PsPanel();
		add(m_pConfig);
		// add buttons
		m_pBottomButtons = new Panel(new FlowLayout(FlowLayout.CENTER));
		// The buttons are added to the layout only in setParent, after the inspector panels.
		m_bReset  = new Button(PsConfig.getMessage(54015)); // Reset Button
		m_bReset.addActionListener(this);
		m_pBottomButtons.add(m_bReset);
	}

	// Set the object.
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The parent must be a PgCircleF, or this cast fails.
		m_circle = (PgCircleF)parent;

		// Clearing first keeps repeated calls from stacking duplicate panels.
		m_pConfig.removeAll();
		PsPanel control = m_circle.m_baseF.getInfoPanel();
		m_pConfig.add(control);
		control = m_circle.m_radiusF.getInfoPanel();
		m_pConfig.add(control);

		// show global parameter
		Enumeration param = m_circle.m_baseF.getParameters();
		if(param != null) {
			m_pConfig.addSubTitle("Global Parameter");
			while(param.hasMoreElements()) {
				PsObject objectFP = (PsObject)param.nextElement();
				m_pConfig.add(objectFP.newInspector("_IP"));
			}
		}

		m_pConfig.add(m_pBottomButtons);
		// Lays the panel out again after its children were replaced.
		m_pConfig.validate();
	}

	/**
	  External Event Handling. External event come from dependent
	  objects.
	  */
	public boolean update(Object event) {
		// An update before setParent only warns.
		if (m_circle == null) {
			PsDebug.warning("missing circle"); // Internal error, better exit gracefully.
			return true;
		}

		if(event == m_circle) {
			setTitle(PsConfig.getMessage(51054) + " " + m_circle.getName());
			return true;
		} else {
			return super.update(event);
		}
	}

	/** 
	 * Intern Event Handling. Intern events come from changes in selection 
	 * or panel. 
	 *
	 * @param event class ActionEvent.
	 */
	public void actionPerformed(ActionEvent event) {
		if (m_circle == null) return;
		if (event.getSource() == m_bReset) {
			m_circle.init();
			// Notifying the circle with itself as the event makes PgCircleF recompute its vertices
			// after the reset.
			m_circle.update(m_circle);
		}
	}
}
