package jv.number;

/**
 * Static methods on strings.
 */
public class PuString {
	/** True if the string is null or has no characters. */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
