package jvx.vector;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.project.PvDisplayIf;

import jvx.project.PjWorkshop_IP;

/**
 * Interactive plug-in for adjusting the parameters of a single integral line
 * and for picking its initial point.
 */

public class PwIntegralLine_IP extends PjWorkshop_IP
						    implements ItemListener {

	protected PwIntegralLine	m_project;

	protected PsPanel			m_pParams;
	protected Checkbox          m_cFast;
	protected Button            m_initialPick;
	protected Checkbox          m_cNoDirection;
	

	public PwIntegralLine_IP() {
		setTitle(PsConfig.getMessage(54198));
		m_pParams = new PsPanel();
		this.add(m_pParams);
		
		m_cFast = new Checkbox(PsConfig.getMessage(54115));
		m_cFast.addItemListener(this);

		m_initialPick = new Button(PsConfig.getMessage(54330));
		m_initialPick.addActionListener(this);

		m_cNoDirection = new Checkbox(PsConfig.getMessage(54303));
		m_cNoDirection.addItemListener(this);
		
		validate();	
		// Subclasses must call init() themselves.
		if(getClass() == PwIntegralLine_IP.class)
			init();
     }

	/** gets notice text to be shown in plug. */
   	public String getNotice() {
		return PsConfig.getMessage(54199);
	}

    /** Set parent of plug-in, the integral line project. */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_project = (PwIntegralLine)parent;
		// Only the fast box is synced here. The direction box follows the project in update().
		m_cFast.setState( m_project.getFast());

		m_pParams.removeAll();
		m_pParams.add(m_cNoDirection);
		m_pParams.add(m_cFast);
		if(m_project.m_vfIndex!=null)
			m_pParams.add(m_project.m_vfIndex.assureInspector("Info", "_IP"));
		if(m_project.m_stepsize!=null)
			m_pParams.add(m_project.m_stepsize.assureInspector("Info", "_IP"));
		if(m_project.m_numSteps!=null)
			m_pParams.add(m_project.m_numSteps.assureInspector("Info", "_IP"));
		Panel p=new Panel();
		p.add(m_initialPick);
		m_pParams.add(p);

    }
    
	/** Updates this object if notification of a source object is received.
	 * @param event update event.
	 */
	public boolean update(Object event) {
		// Null events go straight to the superclass.
		if(event == null) {
			return super.update(event);
		} else if(event == m_project) {
			// With a negative index, the method returns true without calling the superclass, and
			// both the enabled state and the checkbox state stay unchanged.
			if (m_project.getVectorFieldIndex()<0) {
				// no vector field selected
				return true;
			}
            // The direction box is enabled only when the field is vertex based. The cast
            // expects the geometry to be a PgElementSet.
            if (((PgElementSet)m_project.getGeometry()).getVectorField(
								m_project.getVectorFieldIndex()).getBasedOn()== PgVectorField.VERTEX_BASED) {
				m_cNoDirection.setEnabled(true);
			} else {
				m_cNoDirection.setEnabled(false);
			}
			// The state is set only when it differs from the project.
			if ((m_cNoDirection.getState())!=m_project.getIgnoreDirection()) 
				m_cNoDirection.setState(m_project.getIgnoreDirection());
			// The project event is handled here, so the superclass receives null.
			event=null;
		}
		return super.update(event);
	}

	/**  Called on item events. */
	public void itemStateChanged(ItemEvent e) {
		// Item events are ignored until a parent is set.
		if(m_project == null)
			return;
		if(e.getSource() == m_cFast) {
				m_project.setFast(m_cFast.getState());
			}
		else if(e.getSource() == m_cNoDirection) {
				m_project.setIgnoreDirection(m_cNoDirection.getState());
			}
	}

    /**  Called on action events */
	public void actionPerformed(ActionEvent e) { 
		if(m_project==null)
			return;
		if(e.getSource() == m_initialPick) {
				// Without a display the pick button does nothing.
				if (m_project.getDisplay()!=null) {
					m_project.getDisplay().setMajorMode(PvDisplayIf.MODE_INITIAL_PICK);
				}
			}
		else {
				super.actionPerformed(e);
			}
	}
}
