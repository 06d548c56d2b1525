/*
 * Checks PuProgressBar. Calls to start and stop nest processes, and each process maps its local
 * progress into the sub-interval its parent set. Calls made out of order are ignored, the elapsed
 * time can be suspended and resumed, and the info panel paints a bar as wide as the progress.
 */
package jvx.gui;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class PuProgressBarTest {
	/** Nested processes map their local progress into the sub-interval of the parent. */
	@Test
	public void nestedProgressAndText() {
		PuProgressBar bar = new PuProgressBar();
		bar.setText("  Computing  ");
		// setText drops the surrounding spaces.
		assertEquals("Computing", bar.getText());
		bar.start();
		bar.setProgress(.2);
		assertEquals(.2, bar.m_progress, 1e-12);
		bar.setSubInterval(.25, .5);
		bar.start();
		bar.setProgress(.5);
		assertEquals(.5, bar.getProgress(), 1e-12);
		// Inside [.25,.5] a local .5 lands at .25+.5*(.5-.25) = .375 overall, while getProgress
		// reports the local value.
		assertEquals(.375, bar.m_progress, 1e-12);
		bar.stop();
		// Stopping the inner process moves the outer one to the end of the sub-interval, .5.
		assertEquals(.5, bar.m_progress, 1e-12);
		assertEquals(.5, bar.getProgress(), 1e-12);
		bar.stop();
		assertEquals(PuProgressBar.PROGRESS_NO_PROCESS, bar.m_progress, 0.);
	}

	/** Calls outside an active process or with a bad interval leave the state unchanged. */
	@Test
	public void errorPathsKeepState() {
		PuProgressBar bar = new PuProgressBar();
		bar.setProgress(.5);
		// Without a start the progress stays at PROGRESS_NO_PROCESS.
		assertEquals(PuProgressBar.PROGRESS_NO_PROCESS, bar.m_progress, 0.);
		bar.start();
		bar.setSubInterval(.6, .4);
		bar.setSubInterval(-.1, .5);
		// Both intervals are rejected, the reversed one and the one below 0, so the nested process
		// spans the whole range and .5 stays .5.
		bar.start();
		bar.setProgress(.5);
		assertEquals(.5, bar.m_progress, 1e-12);
		bar.abortTimer();
		assertEquals(PuProgressBar.PROGRESS_ABORTED, bar.m_progress, 0.);
		// An aborted process reports no elapsed time.
		assertEquals(0, bar.getElapsedTime());
	}

	/** The elapsed time stands still while the timer is suspended. */
	@Test
	public void suspendFreezesElapsedTime() throws InterruptedException {
		PuProgressBar bar = new PuProgressBar(true);
		bar.start();
		bar.setProgress(.1);
		Thread.sleep(30);
		bar.suspendTimer();
		long paused = bar.getElapsedTime();
		// Sleeping gives only a lower bound; the 1000 ms upper bound below leaves room for a slow
		// scheduler.
		assertTrue(paused >= 30);
		Thread.sleep(30);
		assertEquals(paused, bar.getElapsedTime());
		bar.resumeTimer();
		Thread.sleep(30);
		assertTrue(bar.getElapsedTime() >= paused + 30);
		assertTrue(bar.getElapsedTime() < paused + 1000);
		bar.stop();
	}

	/** The info panel found by name draws the bar as wide as the progress, after each update. */
	@Test
	public void infoPanelDrawsProgress() {
		PuProgressBar bar = new PuProgressBar();
		PuProgressBar_IP panel = (PuProgressBar_IP)bar.getInfoPanel();
		assertSame(panel, bar.getInfoPanel());
		// The panel asks for a height of 18 pixels.
		assertEquals(18, panel.getPreferredSize().height);
		panel.setSize(206, 40);
		bar.start();
		bar.setProgress(.5);
		BufferedImage img = new BufferedImage(206, 40, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		panel.paint(g);
		int barColor = new Color(192, 192, 255).getRGB();
		assertEquals(barColor, img.getRGB(5, 2));
		assertEquals(barColor, img.getRGB(101, 2));
		// At .5 progress on a 206-pixel panel, the filled part reaches x=101 but ends before
		// x=105.
		assertNotEquals(barColor, img.getRGB(105, 2));
		bar.stop();
	}
}
