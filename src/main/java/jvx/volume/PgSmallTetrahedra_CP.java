package jvx.volume;

import java.awt.Button;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsPanel;
import jv.object.PsUpdateIf;

public class PgSmallTetrahedra_CP extends PsPanel 
								   implements ItemListener{
	// Parameters
	/** Reference to the small tetrahedra geometry. */
	protected PgSmallTetrahedra m_smallTetrahedra;
	/** Panel holding the tetrahedron size control. */
	protected PsPanel	m_pSC;
	protected Button m_bReset;

	// Constructors
	/** Constructor */
	public PgSmallTetrahedra_CP() {
		// init() runs only for this exact class; subclasses call it after their own setup.
		if (getClass() == PgSmallTetrahedra_CP.class)
			init();
	}
	public void init() {
		super.init();
		setInsetSize(4);
		PsPanel titlePanel = new PsPanel(new GridLayout(1, 1));
		titlePanel.addTitle("Small Tetrahedra");
		add(titlePanel);
		m_pSC = new PsPanel();
		add(m_pSC);
	}
	// Management
	/**	Set geometry to be small tetrahedra. */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The parent must be a PgSmallTetrahedra, or this cast throws.
		m_smallTetrahedra = (PgSmallTetrahedra)parent;
		// Clears earlier content so repeated setParent calls do not stack size panels.
		m_pSC.removeAll();
		m_pSC.add(m_smallTetrahedra.m_tetraSize.getInfoPanel());
		validate();
	}

	// Update
	/** Notification of changes.
	* @param event object with changed information.
	*/
	public boolean update(Object event) {
		if (event == m_smallTetrahedra) {
			// Updates from the geometry are consumed here and not passed on to super.
			return true;
		}
		// Check for all higher level updates whether your update request is relevant to this module.
		return super.update(event);	
	}

	// Actions
	/** Item event. */
	public void itemStateChanged(ItemEvent event) {
		if (event.getSource()==null || m_smallTetrahedra == null)
			return;
	}
}
