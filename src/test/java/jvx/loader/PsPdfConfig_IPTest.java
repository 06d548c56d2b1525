/*
 * Checks the PsPdfConfig inspector in a visible frame. Components are collected recursively. The
 * medium choice and the text fields are driven by dispatched item and text events, and then the
 * configuration values, the preview page and the red marks on bad fields are checked.
 */
package jvx.loader;

import static org.junit.Assert.*;

import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.TextField;
import java.awt.event.ItemEvent;
import java.awt.event.TextEvent;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

public class PsPdfConfig_IPTest {

	private static void collect(Container c, List<Component> out) {
		// Depth first in component order; the field.get(i) indices below depend on this order.
		for (Component k : c.getComponents()) {
			out.add(k);
			if (k instanceof Container)
				collect((Container)k, out);
		}
	}

	private static void type(TextField field, String text) {
		field.setText(text);
		// The dispatched TextEvent delivers the new text to the panel's text listeners.
		field.dispatchEvent(new TextEvent(field, TextEvent.TEXT_VALUE_CHANGED));
	}

	/**
	 * Open the inspector of a configuration, choose a preset, then a typed page size and a zero
	 * display width: the configuration, its preview and the error marks follow.
	 */
	@Test
	public void testEditConfig() {
		PsPdfConfig config = new PsPdfConfig();
		config.m_headLine = "Title";
		PsPdfConfig_IP panel = (PsPdfConfig_IP)config.getInfoPanel();
		Frame frame = new Frame();
		try {
			frame.add(panel);
			frame.pack();
			// A visible Frame cannot be created without a display.
			frame.setVisible(true);
			List<Component> comps = new Vector<Component>();
			collect(panel, comps);
			assertTrue(comps.contains(config.m_previewCanvas));
			Choice medium = null;
			List<TextField> field = new Vector<TextField>();
			for (Component c : comps) {
				// The last Choice found is kept as the medium choice.
				if (c instanceof Choice)
					medium = (Choice)c;
				if (c instanceof TextField)
					field.add((TextField)c);
			}
			// Medium size, display X, width, Y, height, head line X, Y, font size, head line.
			assertEquals(10, field.size());
			assertEquals("Title", field.get(9).getText());

			medium.select(3);
			medium.dispatchEvent(new ItemEvent(medium, ItemEvent.ITEM_STATE_CHANGED, medium.getSelectedItem(), ItemEvent.SELECTED));
			// Preset 3 is 1190.552 by 841.890, wider than tall, and the head line is unchanged.
			assertEquals(1190.552, config.m_mediumSizeX, 0.);
			assertEquals(841.890, config.m_mediumSizeY, 0.);
			assertEquals("Title", config.m_headLine);
			assertTrue(config.m_previewPage.width > config.m_previewPage.height);

			medium.select(4);
			medium.dispatchEvent(new ItemEvent(medium, ItemEvent.ITEM_STATE_CHANGED, medium.getSelectedItem(), ItemEvent.SELECTED));
			// After preset 4 the height field can be edited.
			assertTrue(field.get(1).isEditable());
			type(field.get(1), "2000");
			assertEquals(2000., config.m_mediumSizeY, 0.);
			assertTrue(config.m_previewPage.width < config.m_previewPage.height);
			// The display keeps its distance to the top edge.
			assertEquals(2000.-100., config.m_displayURY, 1.e-9);

			type(field.get(3), "0");
			assertEquals(config.m_displayLLX, config.m_displayURX, 0.);
			// Width 0 marks display X and width in red; Y and height stay black.
			assertEquals(Color.red, field.get(2).getForeground());
			assertEquals(Color.red, field.get(3).getForeground());
			assertEquals(Color.black, field.get(4).getForeground());
			assertEquals(Color.black, field.get(5).getForeground());
		} finally {
			// The frame is released even when an assertion fails.
			frame.dispose();
		}
	}
}
