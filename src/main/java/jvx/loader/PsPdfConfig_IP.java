package jvx.loader;

import java.awt.Choice;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * Interactive Panel to specify a PdfConfguration.
 */
public class PsPdfConfig_IP extends PsPanel
	implements ItemListener, TextListener {

	/** Parent Pdf configuration reference. */
	protected PsPdfConfig		m_pdfConfig;
	/** Selection Choice for Medium format.	*/
	protected java.awt.Choice	m_cMediumFormat;

	/** Preview panel to show correct window size.	*/
	private PsPanel				m_previewPanel;
	/** Text field to define size of medium.		*/
	private TextField			m_tMediumSize[]= new TextField[2];
	/** Text field to define size of display area.	*/
	private TextField			m_tDisplayPosition[]= new TextField[4];
	/** Text field to enter header line.			*/
	private TextField			m_tHeadLine;
	/** Text fields to define position and font size of header line.	*/
	private TextField			m_tHeadLineConfig[]= new TextField[3];


////////////////////////////////////////////////////
// M E T H O D S
////////////////////////////////////////////////////

	/** Constructor for class PsPdfConfig_IP.
	 */
	public PsPdfConfig_IP(){
		super();
		// Runs init() only for this exact class, so a subclass constructor can call init() itself
		// without it running twice.
		if (getClass() == PsPdfConfig_IP.class)
			init();
	}
	
	/** Initialize this panel.
	 */
	public void init() {
		super.init();

		// Preview
		m_previewPanel= new PsPanel(new java.awt.FlowLayout());
		// Matches the 400x400 size given to the preview canvas in setParent.
		m_previewPanel.setSize(400, 400);
		
		Panel p= new Panel(new java.awt.FlowLayout());
		p.add(m_previewPanel);
		add(p);

		// Medium
		p= new Panel(new java.awt.GridLayout(1,4));

		// choice
		p.add(new Label("Size of Medium"));

		m_cMediumFormat= new Choice();
		// The listener is registered before select(0), but a programmatic select sends no
		// ItemEvent, so the A4 sizes are not pushed into the config here.
		m_cMediumFormat.addItemListener(this);
		m_cMediumFormat.add("A4 Portrait");
		m_cMediumFormat.add("A4 Landscape");
		m_cMediumFormat.add("A3 Portrait");
		m_cMediumFormat.add("A3 Landscape");
		m_cMediumFormat.add("User defined");
		m_cMediumFormat.select(0);

		p.add(m_cMediumFormat);

		// Medium size text fields
		m_tMediumSize[0]= new TextField(10);
		// Read-only and without a text listener until "User defined" (index 4) is chosen in
		// itemStateChanged.
		m_tMediumSize[0].setEditable(false);
		p.add(m_tMediumSize[0]);

		m_tMediumSize[1]= new TextField(10);
		m_tMediumSize[1].setEditable(false);
		p.add(m_tMediumSize[1]);

		add(p);

		// Display Position
		p= new Panel(new java.awt.GridLayout(3,3));

		p.add(new Label("Display"));
		p.add(new Label("Upper Left Corner"));
		p.add(new Label("Size"));

		// Fields 0 and 1 are the upper left X and the width; fields 2 and 3 are the upper left Y
		// and the height.
		p.add(new Label("X"));
		m_tDisplayPosition[0]= new TextField(10);
		m_tDisplayPosition[0].addTextListener(this);
		p.add(m_tDisplayPosition[0]);

		m_tDisplayPosition[1]= new TextField(10);
		m_tDisplayPosition[1].addTextListener(this);
		p.add(m_tDisplayPosition[1]);

		p.add(new Label("Y"));
		m_tDisplayPosition[2]= new TextField(10);
		m_tDisplayPosition[2].addTextListener(this);
		p.add(m_tDisplayPosition[2]);
		
		m_tDisplayPosition[3]= new TextField(10);
		m_tDisplayPosition[3].addTextListener(this);
		p.add(m_tDisplayPosition[3]);

		add(p);

		// Header Configuration
		p= new Panel(new java.awt.GridLayout(3,2));
		p.add(new Label("X Position"));
		m_tHeadLineConfig[0]= new TextField(10);
		m_tHeadLineConfig[0].addTextListener(this);
		p.add(m_tHeadLineConfig[0]);

		p.add(new Label("Y Position"));
		m_tHeadLineConfig[1]= new TextField(10);
		m_tHeadLineConfig[1].addTextListener(this);
		p.add(m_tHeadLineConfig[1]);		


		p.add(new Label("Font Size"));
		m_tHeadLineConfig[2]= new TextField(10);
		m_tHeadLineConfig[2].addTextListener(this);
		p.add(m_tHeadLineConfig[2]);		
		add(p);

		// Header line
		p= new Panel(new java.awt.FlowLayout());
		p.add(new Label("Head Line"));
		m_tHeadLine= new TextField(40);
		m_tHeadLine.addTextListener(this);
		p.add(m_tHeadLine);
		add(p);
    }
	

	/**
	 * Set the end object for which this interactive panel is for.
	 */
	public void setParent(PsUpdateIf object) {
		// The object must be a PsPdfConfig; any other type fails in the cast below.
		super.setParent(object);

		// get access to pdf configuration
		m_pdfConfig = (PsPdfConfig)object;
		
		// update all info
		
		// medium
		m_tMediumSize[0].setText(""+m_pdfConfig.m_mediumSizeX);
		m_tMediumSize[1].setText(""+m_pdfConfig.m_mediumSizeY);
	
		// display
		m_tDisplayPosition[0].setText(""+m_pdfConfig.m_displayLLX);
		m_tDisplayPosition[1].setText(""+(m_pdfConfig.m_displayURX-m_pdfConfig.m_displayLLX));
		// The panel measures Y down from the top edge, while the config stores Y up from the
		// bottom. Example: medium height 841.89 and URY 791.89 show as 50.
		m_tDisplayPosition[2].setText(""+(m_pdfConfig.m_mediumSizeY-m_pdfConfig.m_displayURY));
		m_tDisplayPosition[3].setText(""+(m_pdfConfig.m_displayURY-m_pdfConfig.m_displayLLY));

		// header
		m_tHeadLineConfig[0].setText(""+m_pdfConfig.m_headLinePosition[0]);
		// Head line Y uses the same top-down conversion as the display corner.
		m_tHeadLineConfig[1].setText(""+(m_pdfConfig.m_mediumSizeY
			-m_pdfConfig.m_headLinePosition[1]));
		m_tHeadLineConfig[2].setText(""+m_pdfConfig.m_headerFontSize);
		m_tHeadLine.setText(m_pdfConfig.m_headLine);

		// The preview is computed from the current config before its canvas is sized and embedded.
		m_pdfConfig.computePreview();
		m_pdfConfig.m_previewCanvas.setSize(400, 400);
		m_pdfConfig.m_previewCanvas.setBackground(getBackground());
		m_previewPanel.add(m_pdfConfig.m_previewCanvas);
	
		m_pdfConfig.m_previewCanvas.repaint();
    }

	/**
	 * Update parents from values in text fields.
	 * Message sent by internal text or number fields.
	 */
	public boolean update(Object event){
		// check if interface panel not properly initialized
		if (m_pdfConfig == null)
			return true;
		// Events that arrive before setParent has set the config are swallowed and reported as
		// handled.
		return super.update(event);
	}

	///////////////////////////////////////////////////////////////////
	// Interface TextListener
	///////////////////////////////////////////////////////////////////
	
	/** Invoked when a text value changes. */
    public void textValueChanged(TextEvent e) {
		// Medium size fields only have this listener while "User defined" is selected.
		if (e.getSource() == m_tMediumSize[0] ||
			e.getSource() == m_tMediumSize[1] ||
			e.getSource() == m_tDisplayPosition[0] ||
			e.getSource() == m_tDisplayPosition[1] ||
			e.getSource() == m_tDisplayPosition[2] ||
			e.getSource() == m_tDisplayPosition[3] ||
			e.getSource() == m_tHeadLineConfig[0] ||
			e.getSource() == m_tHeadLineConfig[1] ||
			e.getSource() == m_tHeadLineConfig[2] ||
			e.getSource() == m_tHeadLine) {
			try {
				updatePreview();
			} catch (NumberFormatException ex) {
				// A cleared or partly typed number waits until it is complete.
			}
		}
    }
	
	/**
	 * Compute preview if text fields changed.
	 */
	private void updatePreview() {
		// set changed parameters
		// read mediumsize
		m_pdfConfig.m_mediumSizeX= Double.valueOf(m_tMediumSize[0].getText()).doubleValue();
		// An empty or non-numeric field throws NumberFormatException, and every value after it is
		// left unchanged.
		m_pdfConfig.m_mediumSizeY= Double.valueOf(m_tMediumSize[1].getText()).doubleValue();
	
		// read display corners
		m_pdfConfig.m_displayLLX= Double.valueOf(m_tDisplayPosition[0].getText()).doubleValue();
		// Must follow the medium height, and the lower Y must follow URY. Example: height 841.89,
		// top 50, size 700 give URY 791.89 and LLY 91.89.
		m_pdfConfig.m_displayURY=
			m_pdfConfig.m_mediumSizeY-Double.valueOf(m_tDisplayPosition[2].getText()).doubleValue();
		m_pdfConfig.m_displayLLY=
			m_pdfConfig.m_displayURY-Double.valueOf(m_tDisplayPosition[3].getText()).doubleValue();
		m_pdfConfig.m_displayURX=
			m_pdfConfig.m_displayLLX+Double.valueOf(m_tDisplayPosition[1].getText()).doubleValue();
			
		// mark display size as errornous
		if (m_pdfConfig.m_displayURX-m_pdfConfig.m_displayLLX<1) {
			m_tDisplayPosition[0].setForeground(Color.red);
			m_tDisplayPosition[1].setForeground(Color.red);
		} else {
			m_tDisplayPosition[0].setForeground(Color.black);
			m_tDisplayPosition[1].setForeground(Color.black);
		}

		if (m_pdfConfig.m_displayURY-m_pdfConfig.m_displayLLY<1) {
			m_tDisplayPosition[2].setForeground(Color.red);
			m_tDisplayPosition[3].setForeground(Color.red);
		} else {
			m_tDisplayPosition[2].setForeground(Color.black);
			m_tDisplayPosition[3].setForeground(Color.black);
		}

		// head line setup
		m_pdfConfig.m_headLinePosition[0]= Double.valueOf(
			m_tHeadLineConfig[0].getText()).doubleValue();
		m_pdfConfig.m_headLinePosition[1]= m_pdfConfig.m_mediumSizeY-
			Double.valueOf(m_tHeadLineConfig[1].getText()).doubleValue();
		// Font size must be an integer string; "12.5" throws NumberFormatException.
		m_pdfConfig.m_headerFontSize= Integer.valueOf(
			m_tHeadLineConfig[2].getText()).intValue();

		m_pdfConfig.m_headLine= m_tHeadLine.getText();

		m_pdfConfig.computePreview();
		m_pdfConfig.m_previewCanvas.repaint();
	}

	/**
	* ItemListener interface method implementation.
	* Invoked when an item has been selected or deselected by the user.
	*/
	public void itemStateChanged(ItemEvent e) {
		if (e.getSource() == m_cMediumFormat) {
			int choice= m_cMediumFormat.getSelectedIndex(); 
			// Index 4 is "User defined"; its fields become editable and take effect through
			// textValueChanged.
			if (choice == 4) {
				m_tMediumSize[0].setEditable(true);
				m_tMediumSize[1].setEditable(true);

				m_tMediumSize[0].addTextListener(this);
				m_tMediumSize[1].addTextListener(this);
			} else {
				m_tMediumSize[0].setEditable(false);
				m_tMediumSize[1].setEditable(false);
				// Listeners are removed first, so the setText calls below do not also trigger
				// updatePreview.
				m_tMediumSize[0].removeTextListener(this);
				m_tMediumSize[1].removeTextListener(this);

				// set medium size to corresponding values
				if (choice == 0) {
					// Sizes are in points of 1/72 inch: A4 is 595.276 x 841.890 and A3 is 841.890
					// x 1190.552, swapped for landscape.
					m_pdfConfig.m_mediumSizeX= 595.276;
					m_pdfConfig.m_mediumSizeY= 841.890;
				} else
				if (choice == 1) {
					m_pdfConfig.m_mediumSizeX= 841.890;
					m_pdfConfig.m_mediumSizeY= 595.276;
				} else
				if (choice == 2) {
					m_pdfConfig.m_mediumSizeX= 841.890;
					m_pdfConfig.m_mediumSizeY= 1190.552;
				} else
				if (choice == 3) {
					m_pdfConfig.m_mediumSizeX= 1190.552;
					m_pdfConfig.m_mediumSizeY= 841.890;				
				}
				// Shows the preset size; the preview is then refreshed explicitly because the
				// listeners are detached.
				m_tMediumSize[0].setText(""+m_pdfConfig.m_mediumSizeX);
				m_tMediumSize[1].setText(""+m_pdfConfig.m_mediumSizeY);

				// update preview
				updatePreview();
			}
		}
	}


	/** Provide a dialog title for popup windows.	*/
	public String getDialogTitle() {
		return "Pdf Configuration";
	}

	/** Notice to appear in dialog popup.	*/
	public String getNotice() {
		return "";
	}

	/** Buttons to show in dialog popup.	*/
	public int getDialogButtons() {
		return 4;
	}

	/** Provide a dialog size for popup windows.	*/
	public Dimension getDialogSize() {
		return new Dimension(420, 800);
	}
}
