/*
 * Supplies fixed configuration values through static methods: message texts, library descriptions,
 * a shared frame for dialogs and fonts by index. No texts are looked up, so a message id comes
 * back as its decimal string and a default text is returned unchanged.
 */
package jv.object;

import java.awt.Font;
import java.awt.Frame;

/**
 * Static configuration: message texts and fonts.
 */
public class PsConfig {
	/** Default fonts, index 0 is the default font. */
	private static final Font[]	m_font = { new Font("Dialog", Font.PLAIN, 12) };
	/** Frame owning the dialogs, made on first use. */
	private static Frame		m_frame;

	/**
	 * Message text of an id. No message texts are held, so the id itself is returned as text.
	 */
	public static String getMessage(int id) {
		// For example, getMessage(42) returns the string 42.
		return String.valueOf(id);
	}
	/**
	 * Message text of an id with a default text, which is returned.
	 */
	public static String getMessage(boolean bDefault, int id, String text) {
		return text;
	}
	/** Version of the library. */
	public static String getVersion() {
		return "1.0";
	}
	/** Authors of the library, in ASCII. */
	public static String getAuthors() {
		return "the authors";
	}
	public static String getCopyright() {
		return "copyright by the authors";
	}
	/** Address of the home page, empty since none is known. */
	public static String getHomepage() {
		return "";
	}
	/** Frame which owns the dialogs of the application; an invisible frame made on first use. */
	public static Frame getFrame() {
		// The frame is created on the first call and then reused by every later call.
		if (m_frame == null)
			m_frame = new Frame();
		return m_frame;
	}
	/** Font of given index; unknown indices yield the default font. */
	public static Font getFont(int index) {
		// Only index 0 exists, so getFont(3) and getFont(-1) both yield the 12-point Dialog font.
		return index >= 0 && index < m_font.length ? m_font[index] : m_font[0];
	}
}
