package jvx.volume;

import java.awt.Button;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.object.PsConfig;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

public class PwTetraRivara_IP extends PjWorkshop_IP 
							  implements ActionListener
{
	/** Access to module. */
	protected	PwTetraRivara	m_pwTetraRivara;

	private		Button			m_bRefine;
	private		Panel			m_bottomButtons;	

	/**
	 * Constructor
	 */
	public PwTetraRivara_IP() {
		setTitle(PsConfig.getMessage(54128));
		// init() runs here only for this exact class. A subclass must call init() itself, after
		// its own constructor has set up its fields.
		if (getClass() == PwTetraRivara_IP.class) {
			init();
		}
	}

	/**
	 * Initialize panel.
	 */
	public void init() {
		super.init();

		m_bottomButtons = new Panel();
		m_bottomButtons.setLayout(new FlowLayout(FlowLayout.CENTER));
		m_bRefine	= new Button(PsConfig.getMessage(54134)); 
		m_bRefine.addActionListener(this);
		m_bottomButtons.add(m_bRefine);
		add(m_bottomButtons);
	}

	/**
	 * Dialog size of info dialog.
	 * @return preferred window size. 
	 */
	public Dimension getDialogSize() {
		return new Dimension(400, 350);
	}

	/**
	 * Return notice string.
	 * @return notice string.
	 */
	public String getNotice() {
		return PsConfig.getMessage(true, 58000,  "Refine tetrahedral mesh using bisection algorithm of Rivara.");
	}

	/**
	 * Set parent of panel.
	 * Override in extending class to add parent justified parts.
	 * @param parent	PsObject to link to this panel.
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The parent must be a PwTetraRivara, or this cast throws ClassCastException.
		m_pwTetraRivara = (PwTetraRivara)parent;
	}

	/**
	 * Check for button events.
	 * @return true if update is done, false else.
	 */
	public boolean update(Object event) {
		// Updates sent by the module itself are consumed here and return true with no further
		// work. All other events go to the superclass.
		if (event == m_pwTetraRivara) {
		} else {
			// process window events:
			return super.update(event);
		}
		return true;
	}

	/**
	 * Check for widget actions.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == m_bRefine) {
			m_pwTetraRivara.refineGlobalIntoEight();
			// After refinement the module is updated with itself as the event, so its dependents
			// can show the refined mesh.
			m_pwTetraRivara.update(m_pwTetraRivara);
		} else  {
			super.actionPerformed(e);
		}
	}
}
