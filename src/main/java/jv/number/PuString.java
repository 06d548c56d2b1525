/*
 * Offers small static string helpers: replace substitutes every literal occurrence without using
 * regular expressions, and isEmpty treats null like a string of length zero.
 */
package jv.number;

/**
 * Static methods on strings.
 */
public class PuString {
	/** Replace every occurrence of old in str by rep. */
	public static String replace(String str, String old, String rep) {
		return str.replace(old, rep);
	}
	/** True if the string is null or has no characters. */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
