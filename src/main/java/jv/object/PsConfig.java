package jv.object;

import java.awt.Font;

/**
 * Static configuration: message texts and fonts.
 */
public class PsConfig {
	/** Default fonts, index 0 is the default font. */
	private static final Font[]	m_font = { new Font("Dialog", Font.PLAIN, 12) };

	/**
	 * Message text of an id. No message texts are held, so the id itself is returned as text.
	 */
	public static String getMessage(int id) {
		return String.valueOf(id);
	}
	/**
	 * Message text of an id with a default text, which is returned.
	 */
	public static String getMessage(boolean bDefault, int id, String text) {
		return text;
	}
	/** Font of given index; unknown indices yield the default font. */
	public static Font getFont(int index) {
		return index >= 0 && index < m_font.length ? m_font[index] : m_font[0];
	}
}
