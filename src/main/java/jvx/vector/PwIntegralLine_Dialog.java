/*
 * Builds a dialog with two tabs, one holding the inspector of a single integral line project and
 * one holding the inspector of an integral line set, each preceded by its notice text, plus a
 * close button at the bottom. The constructor sizes the dialog by showing each tab in turn and
 * measuring it. Closing through the button or the window closes both projects before the
 * superclass handles the event.
 */
package jvx.vector;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import jv.object.PsConfig;
import jv.object.PsDialog;
import jv.object.PsPanel;
import jv.objectGui.PsTabPanel;

import jvx.project.PjWorkshop_Dialog;
import jvx.project.PjWorkshop_IP;

/**
 * Dialog for showing options for integral line example.
 */
public class PwIntegralLine_Dialog extends PsDialog {

	protected PwIntegralLine	m_pwILSingle;
	protected PwIntegralLineSet m_pwIL;
	protected PsTabPanel		m_tabPanel;

	public PwIntegralLine_Dialog(PwIntegralLine pwILSingle, PwIntegralLineSet pwIL) {
		super(PsConfig.getFrame(), PsConfig.getMessage(51046), false);
		String tabTitleSingle=PsConfig.getMessage(54396);
		String tabTitleSet=PsConfig.getMessage(54397);

		m_pwILSingle = pwILSingle;
		m_pwIL = pwIL;
		this.setLayout(new BorderLayout());

		// create empty tab panel
		m_tabPanel = new PsTabPanel();
		m_tabPanel.init();

		// add single
		PjWorkshop_IP pOptionsSingle;
		// The inspector comes from the project with the suffix "_IP" and is cast to PjWorkshop_IP
		// so that its notice can be read and its own title removed.
		pOptionsSingle = (PjWorkshop_IP)m_pwILSingle.newInspector("_IP");
		pOptionsSingle.removeTitle();	// title shown in tab
		Component pNoticeSingle = PjWorkshop_Dialog.createNotice(pOptionsSingle.getNotice()); 
		PsPanel pSingle = new PsPanel();
		pSingle.add(pNoticeSingle);
		pSingle.add(pOptionsSingle);
		m_tabPanel.addPanel(tabTitleSingle, pSingle);

		// add set
		PjWorkshop_IP pOptionsILS;
		pOptionsILS = (PjWorkshop_IP)m_pwIL.newInspector("_IP");
		pOptionsILS.removeTitle();	// title shown in tab
		Component pNoticeSet = PjWorkshop_Dialog.createNotice(pOptionsILS.getNotice()); 
		PsPanel pSet = new PsPanel();
		pSet.add(pNoticeSet);
		pSet.add(pOptionsILS);
		m_tabPanel.addPanel(tabTitleSet, pSet);

		// add tabpanel to dialog
		this.add(m_tabPanel, BorderLayout.CENTER);

		// add buttons to dialog
		Component pButt = getBottomButtons(BUTTON_CLOSE);
		this.add(pButt, BorderLayout.SOUTH);

		// init runs here only for an instance of exactly this class.
		if(getClass() == PwIntegralLine_Dialog.class)
			init();

		this.pack();
		// The width stays 400, while the height of 400 is provisional and is replaced below by a
		// measured one.
		this.setSize(400,400);
		this.validate();

		// for estimating actual size
		m_tabPanel.setVisible(tabTitleSet);
		int hSet=pNoticeSet.getSize().height+pSet.getSize().height;
		m_tabPanel.setVisible(tabTitleSingle);
		int hSingle=pNoticeSingle.getSize().height+pSingle.getSize().height;

		// resize. Ensures expanded size when first shown.
		this.setSize(this.getSize().width, 
				Math.max(hSingle,hSet)+
					pButt.getSize().height +
					this.getInsets().top + 
					this.getInsets().bottom);
    }


    /** Action listener method. */
	public void actionPerformed(ActionEvent e) { 
		// The close button first closes both projects, then the superclass processes the event.
		if(e.getSource() == m_bClose) { 
			m_pwILSingle.close();
			m_pwIL.close();
			} 
		super.actionPerformed(e);
	}

	/** Window close event method. */
	public void windowClosing(WindowEvent e) {
		// Closing the window likewise closes both projects before the superclass handles it.
		m_pwILSingle.close();
		m_pwIL.close();
		super.windowClosing(e);
	}
}
