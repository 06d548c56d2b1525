package jvx.imageDisplay;

import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * PiImageSource_IP is the user interface panel of the class PiImageSource.
 * <p>
 * To edit parameters of the parent PsParmeters class inherited from 
 * PiImageSource should be instantiated by the factory.
 * <p>
 * see PiImageSource, PiPrintOutIf, PsParmeters, PsGui, PsPanelIf.
 */
public class PiImageSource_IP extends		PsPanel {

	/**
	 * Parent of the image source to edit
	 */
	protected 	PiImageSource		m_piImageSource;

	/**
	 * Panel holding the slider of the block size.
	 */
	protected	PsPanel			m_pSlider;

	/**
	 * Constructor.
	 */
	public PiImageSource_IP() {
		// Only the exact class calls init() here; subclasses must call it themselves.
		if (getClass() == PiImageSource_IP.class) init();
	}

	/**
	 * Initialize fields.
	 */
	public void init() {
		super.init();
		addTitle("");
		m_pSlider= new PsPanel();
		add(m_pSlider);
	}

	/**
	 * Set parent and get relevant information from parent. Make all components
	 * according to parent.
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The unchecked cast throws for a non-PiImageSource parent after super.setParent has
		// already run.
		m_piImageSource = (PiImageSource) parent;
		setTitle(m_piImageSource.getName());
		// Each call embeds the block size's own panel again, so repeated setParent calls add
		// duplicate sliders.
		m_pSlider.add(m_piImageSource.m_blockSize.getInfoPanel());
	}
	
	/**
	 * Handle update message from parent.
	 * This method is called if the parent of this class broadcasts an 
	 * update message. The passed object is an optional information from
	 * the update message.
	 * @param event Object optionally sent by the update process.
	 * @return boolean value whether further updates should be performed.
	 */
	public boolean update(Object event){
		// Updates from the own parent are acknowledged without the default panel handling.
		if (m_piImageSource == event) return true;
		else return super.update(event);
	}
}  // end of class PiImageSource_IP
