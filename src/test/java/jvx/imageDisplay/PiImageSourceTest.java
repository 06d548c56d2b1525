/*
 * Checks PiImageSource through Stripes, a small subclass whose compute writes one value per block
 * of columns into m_pix and then calls computeColors. The tests cover how world coordinates map to
 * pixels, when createImage returns a new image, and how an edit of the block-size slider
 * recomputes the pixels and refreshes the image already handed out.
 */
package jvx.imageDisplay;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Image;
import java.awt.Point;
import java.awt.image.PixelGrabber;

import jv.number.PuInteger_IP;
import jv.object.PsPanel;
import jv.vecmath.PdVector;

import org.junit.Test;

public class PiImageSourceTest {
	/** Colours pixels by their column, in blocks of the block size. */
	static class Stripes extends PiImageSource {
		/**
		 * Counts compute calls, so the slider test can see exactly one recomputation.
		 */
		int m_numComputed;
		Stripes() {
			init();
		}
		public void compute() {
			m_numComputed++;
			int bs = getBlockSize();
			for (int i = 0; i < m_pix.m_data.length; i++)
				m_pix.m_data[i] = 0xff000000 | (i%m_imageWidth)/bs;
			computeColors();
		}
	}

	private static int[] grab(Image img, int w, int h) throws InterruptedException {
		int[] pix = new int[w*h];
		PixelGrabber pg = new PixelGrabber(img, 0, 0, w, h, pix, 0, w);
		// Waits at most 2000 ms for the pixels of the image.
		assertTrue(pg.grabPixels(2000));
		return pix;
	}

	/** World coordinates map to the nearest pixel and back through the domain bounds. */
	@Test
	public void worldPixelMapping() {
		Stripes src = new Stripes();
		src.createImage(null, 11, 21);
		src.setDomainBounds(0., -1., 10., 1.);
		// The positions below still follow the four-value bounds x in [0,10] and y in [-1,1], so
		// this three-entry call leaves them unchanged.
		src.setDomainBounds(new double[] {-2., 2., 5.});
		// 11 columns over x in [0,10] put x=3 in column 3; 21 rows over y in [-1,1] put y=0 in row
		// 10; the index is 10*11+3 = 113.
		assertEquals(10*11 + 3, src.getImagePosition(3., 0.));
		assertEquals(20*11 + 10, src.getImagePosition(10., 1.));
		// Points outside the domain give -1.
		assertEquals(-1, src.getImagePosition(10.5, 0.));
		assertEquals(-1, src.getImagePosition(5., -1.5));
		PdVector w = src.getDomainPosition(new Point(3, 10));
		assertEquals(3., w.getEntry(0), 1e-12);
		assertEquals(0., w.getEntry(1), 1e-12);
	}

	/** A new size makes a new image; an invalid or unchanged one keeps the image. */
	@Test
	public void imageSize() {
		Stripes src = new Stripes();
		assertNull(src.createImage(null, 0, 5));
		Image img = src.createImage(null, 4, 3);
		assertEquals(12, src.m_pix.getSize());
		// Asking again for the same size returns the same image; a new width gives a new one.
		assertSame(img, src.createImage(null, 4, 3));
		assertNotSame(img, src.createImage((Component)null, 5, 3));
	}

	/** An edit of the block size slider in the panel computes the pixels and refreshes the image. */
	@Test
	public void blockSizeSliderComputesImage() throws InterruptedException {
		Stripes src = new Stripes();
		Image img = src.createImage(null, 8, 2);
		src.compute();
		// Column 7 holding 7 shows that the default block size is 1.
		assertEquals(7, grab(img, 8, 2)[7] & 0xff);
		PsPanel ip = src.getInfoPanel();
		assertTrue(ip instanceof PiImageSource_IP);
		PuInteger_IP slider = (PuInteger_IP)src.m_blockSize.getInfoPanel();
		int before = src.m_numComputed;
		slider.adjustmentValueChanged(null);
		// A slider adjustment runs compute exactly once.
		assertEquals(before, src.m_numComputed - 1);
		src.m_blockSize.setValue(4);
		src.m_blockSize.update(src.m_blockSize);
		assertEquals(4, src.getBlockSize());
		int[] pix = grab(img, 8, 2);
		// With block size 4, column 7 gives 7/4 = 1 and column 3 gives 0. Because the Image
		// grabbed earlier shows the new values, it is refreshed in place.
		assertEquals(1, pix[7] & 0xff);
		assertEquals(0, pix[3] & 0xff);
	}
}
