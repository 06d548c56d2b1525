/*
 * Builds an AWT panel that edits the options of an integral line set and starts its computation.
 * The constructor creates four checkboxes and Compute and Reset buttons. setParent casts the
 * parent to the set project, lays the checkboxes out in a 2x2 grid and appends inspectors for
 * whichever project parameters exist. Checkbox changes flow through itemStateChanged into the
 * project's setters, and update copies the project's state back into the checkboxes when the
 * project itself is the event. Button presses go through actionPerformed, which either computes
 * the lines or re-initialises the project.
 */
package jvx.vector;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/**
 * Interactive plug to select integral line parameters.
 */
public class PwIntegralLineSet_IP extends PjWorkshop_IP 
								  implements ItemListener {

	/**
	 * Set by setParent; while it is null, update, actionPerformed and itemStateChanged do no
	 * project work.
	 */
	protected PwIntegralLineSet 	m_project;

	protected PsPanel				m_pParams;
	protected Button				m_bCompute;
	protected Button				m_bReset;
	protected Checkbox				m_cFast;
	protected Checkbox              m_cForwardBackward;
	protected Checkbox              m_cLimitNumLinesPerElement;
	protected Checkbox              m_cIgnoreDir;

	public PwIntegralLineSet_IP() {
		setTitle(PsConfig.getMessage(48007));
		// Left empty here and filled in setParent, because its contents depend on which parameter
		// objects the parent project holds.
		m_pParams = new PsPanel();
		this.add(m_pParams);

		m_bCompute = new Button(PsConfig.getMessage(54100));
		m_bCompute.addActionListener(this);
		m_bReset = new Button(PsConfig.getMessage(54015));
		m_bReset.addActionListener(this);

		// All four checkboxes start unchecked; update later overwrites them with the project's
		// state.
		m_cFast = new Checkbox(PsConfig.getMessage(54115), false);
		m_cFast.addItemListener(this);
		m_cForwardBackward = new Checkbox(PsConfig.getMessage(54301), false);
		m_cForwardBackward.addItemListener(this);
		m_cLimitNumLinesPerElement = new Checkbox(PsConfig.getMessage(54302), false);
		m_cLimitNumLinesPerElement.addItemListener(this);
		m_cIgnoreDir = new Checkbox(PsConfig.getMessage(54303), false);
		m_cIgnoreDir.addItemListener(this);

		Panel pButtons = new Panel();
		pButtons.add(m_bCompute);
		pButtons.add(m_bReset);
		this.add(pButtons);

		validate();	
		// init runs here only for an instance of exactly this class, so a subclass constructor is
		// not preempted by it.
		if(getClass() == PwIntegralLineSet_IP.class)
			init();
     }

	/** gets notice text to be shown in plug. */
   	public String getNotice() {
		return PsConfig.getMessage(54101);
	}

    /** Set parent of plug-in, the integral line set project. */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_project = (PwIntegralLineSet)parent;
		// Cleared first so that a repeated setParent call does not add the controls and inspectors
		// a second time.
		m_pParams.removeAll();
		Panel p=new Panel(new GridLayout(2, 2));
		p.add(m_cForwardBackward);
		p.add(m_cLimitNumLinesPerElement);
		p.add(m_cIgnoreDir);
		p.add(m_cFast);
		m_pParams.add(p);
		// Each parameter inspector is added only if that parameter object exists on the project.
		if(m_project.m_vfIndex!=null)
			m_pParams.add(m_project.m_vfIndex.assureInspector("Info", "_IP"));
		if(m_project.m_stepsize!=null)
			m_pParams.add(m_project.m_stepsize.assureInspector("Info", "_IP"));
		if(m_project.m_numSteps!=null)
			m_pParams.add(m_project.m_numSteps.assureInspector("Info", "_IP"));
		if(m_project.m_whichElements!=null)
			m_pParams.add(m_project.m_whichElements.assureInspector("Info", "_IP"));
		if(m_project.m_maxNumLinesPerElement!=null)
			m_pParams.add(m_project.m_maxNumLinesPerElement.assureInspector("Info", "_IP"));
    }
    
	/** Updates this object if notification of a source object is received.
	 * @param event update event.
	 */
	public boolean update(Object event) {
		if(m_project == null)
			return super.update(event);
		// Only events from the project refresh the controls, and such an event is replaced by null
		// before it reaches the superclass update.
		if(event == m_project) {
			m_cFast.setState( m_project.getFast());
			m_cForwardBackward.setState(m_project.getBackwardIntegration());
			m_cLimitNumLinesPerElement.setState(m_project.getLimitNumLinesPerElement());
			// The maximum-lines inspector is editable only while the limit option is on.
			if(m_project.m_maxNumLinesPerElement!=null)
				m_project.m_maxNumLinesPerElement.setEnabled(m_project.getLimitNumLinesPerElement());
			m_cIgnoreDir.setState(m_project.getIgnoreDirection());
            // The ignore-direction box is enabled only for an existing geometry, a non-negative
            // field index and a vertex-based field. Short-circuiting means getVectorField is
            // reached only with a geometry and a valid index, and the cast expects that geometry
            // to be a PgElementSet.
            if ((m_project.getGeometry()==null) ||
                (m_project.getVectorFieldIndex()<0) ||
                ((PgElementSet)m_project.getGeometry()).getVectorField(m_project.getVectorFieldIndex()).getBasedOn()!= PgVectorField.VERTEX_BASED)
            {
                m_cIgnoreDir.setEnabled(false);
            } else {
                m_cIgnoreDir.setEnabled(true);
            }
			event = null;
		}
		return super.update(event);
	}

    /**  Called on action events */
	public void actionPerformed(ActionEvent e) { 
		Object o = e.getSource();
		if(m_project==null)
			return;
		if(o == m_bCompute) { 
				// makeIntegralLines runs synchronously inside this handler, so the button is
				// disabled and shown red for its duration, then restored with its saved colour.
				m_bCompute.setEnabled(false);
				Color col=m_bCompute.getBackground();
				m_bCompute.setBackground(Color.red);
				m_project.makeIntegralLines(); 
				m_bCompute.setEnabled(true);
				m_bCompute.setBackground(col);
				// Listeners of the project receive an action event whose source is the project and
				// whose command is "compute".
				m_project.fireAction(new ActionEvent(m_project, ActionEvent.ACTION_PERFORMED, "compute"));
			}
		else if(o == m_bReset) { 
				m_project.init(); 
			}
		else {
				// Events from any other source are left to the superclass.
				super.actionPerformed(e);
			}
	}

	public void itemStateChanged(ItemEvent e) {
		if(m_project == null)
			return;
		// Each checkbox writes its new state to the matching project setter, and events from other
		// sources are ignored.
		if(e.getSource() == m_cFast) {
				m_project.setFast(m_cFast.getState());
			}
		else if(e.getSource() == m_cForwardBackward) {
				m_project.setBackwardIntegration(m_cForwardBackward.getState());
			}
		else if(e.getSource() == m_cLimitNumLinesPerElement) {
				m_project.setLimitNumLinesPerElement(m_cLimitNumLinesPerElement.getState());
			}
		else if(e.getSource() == m_cIgnoreDir) {
				m_project.setIgnoreDirection(m_cIgnoreDir.getState());
			}
	}
}
