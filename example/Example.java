/*
 * Builds one window that stacks, in a single column, a canvas showing a computed ring image, the
 * image source's info panel, a progress bar panel and the control panel of a sphere. It then
 * drives the progress bar forever from the main thread. The ring image is computed once, before
 * the window is shown, and the canvas only draws it again when painted. Closing the window ends
 * the process.
 */
import java.awt.Canvas;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import jvx.gui.PuProgressBar;
import jvx.imageDisplay.PiImageSource;
import jvx.primitive.PgSphere;

/**
 * Example: a progress bar running a computation, an image source with its block size
 * slider, and a sphere with its control panel, shown together in one Frame.
 */
public class Example {
	/** Image source colouring pixels by their world position, in blocks of the block size. */
	static class Rings extends PiImageSource {
		Rings() {
			init();
		}
		public void compute() {
			int bs = getBlockSize();
			for (int y = 0; y < m_imageHeight; y++)
				for (int x = 0; x < m_imageWidth; x++) {
					// Each pixel takes the position of the upper left pixel of its block, so a
					// whole block gets one colour; with bs 4, x 6 and y 9 both snap to the point
					// (4, 8).
					java.awt.Point p = new java.awt.Point(x - x%bs, y - y%bs);
					double r = getDomainPosition(p).length();
					// The cosine of 12 times the distance gives c 255 where it is 1 and 0 where it
					// is -1, so the rings repeat every 2π/12 in distance.
					int c = (int)(255*(.5 + .5*Math.cos(12.*r)));
					// Opaque ARGB pixel with red c and blue 255-c: c 255 gives 0xffff0000 and c 0
					// gives 0xff0000ff.
					m_pix.m_data[y*m_imageWidth + x] = 0xff000000 | c << 16 | (255-c);
				}
			computeColors();
		}
	}

	public static void main(String[] args) throws InterruptedException {
		Frame frame = new Frame("Example");
		frame.setLayout(new GridLayout(0, 1));
		final Rings rings = new Rings();
		Canvas canvas = new Canvas() {
			public void paint(Graphics g) {
				g.drawImage(rings.getImage(), 0, 0, this);
			}
		};
		rings.createImage(canvas, 200, 200);
		rings.compute();
		frame.add(canvas);
		frame.add(rings.getInfoPanel());
		PuProgressBar bar = new PuProgressBar(true);
		bar.setText("Computing");
		frame.add(bar.getInfoPanel());
		PgSphere sphere = new PgSphere();
		sphere.compute();
		frame.add(sphere.newInspector("_CP"));
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});
		frame.setSize(400, 900);
		frame.setVisible(true);
		// Each pass moves the bar from 0 to 1 in 101 steps 50 ms apart, about five seconds, then
		// stops and restarts it; the loop has no exit, so only closing the window stops the
		// program.
		while (true) {
			bar.start();
			for (int i = 0; i <= 100; i++) {
				bar.setProgress(i/100.);
				Thread.sleep(50);
			}
			bar.stop();
		}
	}
}
