package jvx.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import jv.number.PuString;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * Default printout panel for class PuProgressBar. This class is based on PsPanels.
 * <p>
 * This class is only the visual part of the class PuProgressBar. It receives
 * an update whenever the parent PuProgressBar is changed and it displays
 * that information using implemented paint method.
 * <p>
 * To generate a new progress bar create an instance of PuProgressBar. Then
 * set the parent of an instance of this class to be the progress bar and add
 * the pane into the components to be displayed.
 *
 * see PuProgressBar, PiPrintOutIf
 */
public class PuProgressBar_IP extends PsPanel {

	/**
	 * Parent from which this user interface panel is generated
	 */
	protected PuProgressBar		m_puProgressBar;

	/**
	 * Color of progress bar
	 */
	protected Color				m_barColor;

	/**
	 * Constructor, creates panel for int display.
	 */
	public PuProgressBar_IP(){
		m_barColor = new Color(192, 192, 255);
		// Only the exact class calls init() here; subclasses must call it themselves.
		if (getClass() == PuProgressBar_IP.class) init();
	}
  
	/**
	 * Set parent and get displayed information from parent.
	 */
	public void setParent(PsUpdateIf parent){
		// Other parent types are refused before super.setParent, so the panel keeps no parent and
		// update() returns false.
		if (!(parent instanceof PuProgressBar)) {
			PsDebug.warning("Parent must be of type PuProgressBar.");
			return;
		}
		m_puProgressBar = (PuProgressBar) parent;
		Font font			= PsConfig.getFont(0);
		int	gap				= 3; 
		int	fontSize	= font.getSize();
		int textLength= fontSize;
		// if remaining time is displayed font is applied two times
		if (m_puProgressBar.m_bShowRemainingTime){
			// The preferred size fits one text row plus gaps, or two rows when time is shown.
			// Example: font 12 and gap 3 give 18, or 36 with time.
			textLength	+= fontSize + 2 * gap;
		}
		setPreferredSize(textLength + 2*gap, textLength + 2*gap);
		setInsetSize(gap);
		super.setParent(parent);
	}

	/**
	 * Handle update message from parent.
	 * This method is called if the parent of this class broadcasts an 
	 * update message. The passed object is an optional information from
	 * the update message.
	 * @param object Object optionally sent by the update process.
	 * @return boolean value whether further updates should be performed.
	 */
	public boolean update(Object object) {
		if (m_puProgressBar == null ){
			PsDebug.warning("missing parent");
			return false;
		}
		repaint();
		// This yields so the AWT thread can repaint while a long computation keeps calling
		// setProgress.
		Thread.yield();
		return true;
	}
	
	/**
	 * Update panel by painting directly, without clearing the background first.
	 * @param g Graphics context
	 */
	public void update(Graphics g) {
		// Overriding AWT update(Graphics) skips its default background clear; paint() clears the
		// area itself.
		paint(g);
	}


	/**
	 * PaintPanel: called by the paint handler; in turn calls the drawing
	 * function of the objects (base class PuPrintOut calls its Printout).
	 * @param g Graphics context
	 */
	public void paint(Graphics g){
		super.paint(g);
    	
		Dimension size = this.getSize();
		int width  = size.width;
		int height = size.height;
		// Row height is the whole panel, or half of it when a second row for times is drawn.
		int rowHeight = size.height;
		if (m_puProgressBar.m_bShowRemainingTime)	rowHeight /= 2;
    	g.clearRect(0, 0, width, height);

		// draw progress bar itself
		g.setColor(m_barColor);
    	g.fillRect(m_insetSizeHor, 0, 
			(int) (m_puProgressBar.m_progress*(width- 2*m_insetSizeHor)), rowHeight-1);
    	g.setColor(Color.black);
    	g.drawRect(m_insetSizeHor, 0, width-2*m_insetSizeHor, rowHeight-1);
		
		// print process state (percentage) if desired
		String status= "";
		if (m_puProgressBar.m_bShowProgressStatus) {
			// Exact comparison works because the special values are only ever assigned, never
			// computed.
			if (m_puProgressBar.m_progress==PuProgressBar.PROGRESS_ABORTED)
				status= "Aborted";
			else	if (m_puProgressBar.m_progress==PuProgressBar.PROGRESS_NO_PROCESS)
				status= "No Process";
			else	if (m_puProgressBar.m_progress>=PuProgressBar.PROGRESS_FINISHED)
				status= "Completed";
			else {
				// The percentage is truncated to one decimal. Example: progress 0.4567 shows "45.6
				// %".
				int percents= (int)(m_puProgressBar.m_progress*100.);
				int tenth	= (int)((m_puProgressBar.m_progress*100. - percents )*10.);
				status += percents + "." + tenth + " %";
			}
		}

		// determine beginning of text so that it lies in middle of panel
    	FontMetrics fm = g.getFontMetrics();
		String text= "";
		int posX= 0;
		if (!PuString.isEmpty(m_puProgressBar.m_text)) {
			text= m_puProgressBar.m_text + ", ";
			text= text + status;
			posX= fm.stringWidth(text);
			posX/=2;
		} else {
			text= status;
			posX= fm.stringWidth(status);
			posX/=2;
		}
		
		int fontPosY= rowHeight/2 + fm.getAscent()/2 -1;
		g.setColor(Color.black);
		g.drawString(text, width/2-posX, fontPosY);

		//print time information if enable and time is set
		if (m_puProgressBar.m_bShowRemainingTime && m_puProgressBar.m_startTime>0.) {
			int time= (int)(m_puProgressBar.getElapsedTime()/1000);
			// print time:
			fontPosY+= rowHeight;
			g.drawString("Time: ", 2*m_insetSizeHor, fontPosY);
			text= secondsToString(time);
			posX = m_insetSizeHor + fm.stringWidth(text);
			g.drawString(text, width/2-posX, fontPosY);
			
			// print remaining time:
			g.drawString("Remaining: ", width/2+m_insetSizeHor, fontPosY);
			if (m_puProgressBar.m_progress>0.) 
				text= secondsToString(
					(int)(time/m_puProgressBar.m_progress - time));
			else	text= ""; // tends to be infinite
			posX = m_insetSizeHor + fm.stringWidth(text);
			g.drawString(text, width-posX, fontPosY);
		}
	}

	/**
	 * Formats "s" under a minute, "m:ss" under an hour, else "h:mm:ss". Example: 125 gives "2:05"
	 * and 3725 gives "1:02:05".
	 */
	private static String secondsToString(int seconds){
		String retStr= "";
		int remainder;
		if (seconds<60) return retStr+seconds+"s";
		if (seconds<3600) {
			retStr+= seconds/60; 
			remainder= seconds%60;
			retStr+=":";
			retStr+= toString(remainder, 2);
			return retStr;
		}
		int hours= seconds/3600;
		remainder = seconds/60 - hours*60;
		seconds	=	seconds%60;
		retStr += hours + ":";
		retStr += toString(remainder, 2) + ":";
		retStr += toString(seconds, 2);
		return retStr;
	}
	
	/**
	 * Left-pads with zeros to maxDigits; longer values are returned unchanged.
	 */
	private static String toString(int value, int maxDigits) {
		String retStr = ""+value;
		int len= retStr.length();
		String zStr= "";
		for (int i= 0; i<maxDigits-len; i++){
			zStr+='0';
		}
		return zStr+retStr;
	}
} // end of class PuProgressBar_IP
