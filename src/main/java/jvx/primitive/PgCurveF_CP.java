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
  Class PgCurveF_CP is the Control Panel for class PgCurveF.
  */

public class PgCurveF_CP extends PsPanel implements ActionListener {

	protected PgCurveF	 m_curve;
	protected PsPanel	 m_pConfig;
	protected PsPanel	 m_pFunction;
	protected PsPanel	 m_pInterval;
	protected Button     m_bReset;
	protected Panel	     m_pBottomButtons;

	// Constructor.
	public PgCurveF_CP() {
		// Runs init only for an exact PgCurveF_CP; subclasses call it themselves.
		if(getClass() == PgCurveF_CP.class) init(); // init for derived class
	}

	public void init() {
		super.init();
		setBorderType(3);
		addTitle(""); 
		m_pConfig = new PsPanel();
		add(m_pConfig);
		// add buttons
		m_pBottomButtons = new Panel(new FlowLayout(FlowLayout.CENTER));
		m_bReset  = new Button(PsConfig.getMessage(54015)); // Reset Button
		m_bReset.addActionListener(this);
		m_pBottomButtons.add(m_bReset);
	}

	// Set the object.
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The parent must be a PgCurveF, or this cast fails.
		m_curve = (PgCurveF)parent;

		// Clearing first keeps repeated calls from stacking duplicate panels.
		m_pConfig.removeAll();
		// The function and interval panels are kept, so update can refresh them when the curve
		// changes.
		m_pFunction = m_curve.m_function.getInfoPanel();
		m_pConfig.add(m_pFunction);
		m_pInterval = m_curve.m_intervalDescr.getInfoPanel();
		m_pConfig.add(m_pInterval);

		// show global parameter
		Enumeration param = m_curve.m_function.getParameters();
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
		// An update before setParent only warns, since the stored panels do not exist yet.
		if (m_curve == null) {
			PsDebug.warning("missing curve"); // Internal error, better exit gracefully.
			return true;
		}

		if(event == m_curve) {
			setTitle(PsConfig.getMessage(51054) + " " + m_curve.getName());
			// Refreshes the stored panels, for example after a reset replaced the function and
			// interval.
			m_pFunction.update(m_curve.m_function);
			m_pInterval.update(m_curve.m_intervalDescr);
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
		if (m_curve == null) return;
		if (event.getSource() == m_bReset) {
			m_curve.init();
			// Notifying the curve with itself as the event makes it resample from the
			// reinitialized interval and function.
			m_curve.update(m_curve);
		}
	}
}
