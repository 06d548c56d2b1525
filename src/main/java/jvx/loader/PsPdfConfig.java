/*
 * Holds the page layout for a PDF export with an embedded 3D view and draws a scaled preview of
 * it. init fills the fields with a default page, and computePreview converts the point values into
 * the three pixel rectangles that the anonymous preview canvas reads on each paint. Because paint
 * only reads those rectangles, computePreview must run after any field change and before a
 * repaint, or the preview shows the old layout.
 */
package jvx.loader;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;

import jv.object.PsObject;

/**
 * Page configuration of a PDF document with a 3D display: the size of the page, the rectangle of
 * the 3D display and a head line. All lengths are in points of 1/72 inch in PDF coordinates,
 * with the origin at the lower left corner of the page and y upward. Its inspector is
 * PsPdfConfig_IP, which also shows the preview canvas.
 */
public class PsPdfConfig extends PsObject {

	/** Width and height of the page. */
	public double		m_mediumSizeX;
	public double		m_mediumSizeY;
	/** Lower left and upper right corner of the 3D display. */
	public double		m_displayLLX;
	public double		m_displayLLY;
	public double		m_displayURX;
	public double		m_displayURY;
	/** Start of the baseline of the head line. */
	public double[]		m_headLinePosition = new double[2];
	public int			m_headerFontSize;
	public String		m_headLine;
	/** Page preview, drawn from the rectangles that computePreview scales from the fields. */
	public Canvas		m_previewCanvas = new Canvas() {
		public void paint(Graphics g) {
			g.setColor(Color.white);
			g.fillRect(m_previewPage.x, m_previewPage.y, m_previewPage.width, m_previewPage.height);
			g.setColor(Color.black);
			g.drawRect(m_previewPage.x, m_previewPage.y, m_previewPage.width, m_previewPage.height);
			g.setColor(Color.gray);
			g.fillRect(m_previewDisplay.x, m_previewDisplay.y, m_previewDisplay.width, m_previewDisplay.height);
			g.setColor(Color.black);
			// The font size is the scaled header size, kept at least 1 so that a very small page
			// never asks for a zero-size font.
			g.setFont(new Font("Dialog", Font.PLAIN, Math.max(1, m_previewHeadLine.height)));
			// drawString places the text baseline at y, which matches the head line position being
			// the start of a baseline.
			g.drawString(m_headLine, m_previewHeadLine.x, m_previewHeadLine.y);
		}
	};
	/** Page and display in canvas pixels. */
	Rectangle			m_previewPage = new Rectangle();
	Rectangle			m_previewDisplay = new Rectangle();
	/** Start of the head line in canvas pixels, with the scaled font size as height. */
	Rectangle			m_previewHeadLine = new Rectangle();

	public PsPdfConfig() {
		super();
		// Only the exact class initializes here; a subclass calls init itself once its own fields
		// exist.
		if (getClass() == PsPdfConfig.class)
			init();
	}

	/** Set an A4 portrait page with margins of 50 points, the display below the head line. */
	public void init() {
		super.init();
		m_mediumSizeX = 595.276;
		m_mediumSizeY = 841.890;
		m_displayLLX = 50.;
		m_displayURX = m_mediumSizeX-50.;
		m_displayURY = m_mediumSizeY-100.;
		m_displayLLY = 100.;
		m_headLinePosition[0] = 50.;
		m_headLinePosition[1] = m_mediumSizeY-60.;
		m_headerFontSize = 16;
		m_headLine = "";
	}

	/**
	 * Scale page, display and head line into the preview canvas of 400x400 pixels, with the page
	 * centred and its y axis turned downward.
	 */
	public void computePreview() {
		// The longer page side is mapped to 380 pixels, which leaves a 10-pixel border in the
		// 400-pixel canvas. For A4, scale = 380/841.89 ≈ 0.451, so the page becomes about 269 by
		// 380 pixels.
		double scale = 380./Math.max(m_mediumSizeX, m_mediumSizeY);
		int x0 = (int)Math.round(200-scale*m_mediumSizeX/2);
		// y0 is the pixel row of the bottom edge of the page (PDF y = 0); PDF y values are
		// subtracted from it to turn the axis downward.
		int y0 = (int)Math.round(200+scale*m_mediumSizeY/2);
		m_previewPage.setBounds(x0, y0-(int)Math.round(scale*m_mediumSizeY),
			(int)Math.round(scale*m_mediumSizeX), (int)Math.round(scale*m_mediumSizeY));
		// The top of the display in pixels comes from URY, the upper PDF edge, because y grows
		// downward on screen.
		m_previewDisplay.setBounds(x0+(int)Math.round(scale*m_displayLLX), y0-(int)Math.round(scale*m_displayURY),
			(int)Math.round(scale*(m_displayURX-m_displayLLX)), (int)Math.round(scale*(m_displayURY-m_displayLLY)));
		m_previewHeadLine.setBounds(x0+(int)Math.round(scale*m_headLinePosition[0]),
			y0-(int)Math.round(scale*m_headLinePosition[1]), 0, (int)Math.round(scale*m_headerFontSize));
	}
}
