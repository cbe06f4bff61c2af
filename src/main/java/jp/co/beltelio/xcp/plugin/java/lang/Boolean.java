/*
 * Case-insensitive check for "true". Any other text gives false, and a null argument throws
 * NullPointerException.
 */
package jp.co.beltelio.xcp.plugin.java.lang;

public class Boolean {

  public Boolean() {}

	public static boolean parseBoolean(String s) {
		return s.equalsIgnoreCase("true");
	}
}
