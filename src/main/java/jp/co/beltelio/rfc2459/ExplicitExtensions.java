package jp.co.beltelio.rfc2459;

import jp.co.beltelio.X209.Sequence;

/**
 * NAME
 *     ExplicitExtensions
 *
 * FILE
 *     ExplicitExtensions.java
 */

public class ExplicitExtensions extends Sequence {
	public Extensions extensions;

	/**
	 * Constructs/Initialize an empty ExplicitExtensions object
	 */
	public ExplicitExtensions() {
		// Registered as universal SEQUENCE (16), so the extensions field is encoded as a nested
		// SEQUENCE.
		Require("extensions", 0, 16);
		extensions = new Extensions();
	}

	public void add(Extension obj) {
		extensions.add(obj);
	}

	public Extension get(int i) {
		return extensions.get(i);
	}

	/**
	 * The order comes from Extension.compareTo, which means sorting by extnID.
	 */
	public void sort() {
		extensions.sort();
	}

	public int length() {
		return extensions.length();
	}

	/**
	 * Returns this object's string representation.
	 *
	 * @return  a string
	 */
	public String toString() {
		return extensions.toString();
	}
}
