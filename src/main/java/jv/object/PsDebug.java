/*
 * Writes messages to standard output, and warnings and errors with a prefix to standard error.
 */
package jv.object;

/**
 * Static methods to report messages, warnings and errors on the console.
 */
public class PsDebug {
	/** Print a message. */
	public static void message(String text) {
		System.out.println(text);
	}
	/** Print a warning; never throws. */
	public static void warning(String text) {
		System.err.println("Warning: " + text);
	}
	/** Print an error with the object that caused it. */
	public static void error(String text, Object source) {
		// For example, error("bad", "x") prints Error: bad (java.lang.String); a null source adds
		// nothing.
		System.err.println("Error: " + text + (source == null ? "" : " (" + source.getClass().getName() + ")"));
	}
}
