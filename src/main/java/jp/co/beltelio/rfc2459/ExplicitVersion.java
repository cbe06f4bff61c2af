/*
 * Holds a certificate version number as a single INTEGER, registered with tag 2, which starts at
 * VERSION1.
 */
package jp.co.beltelio.rfc2459;

import jp.co.beltelio.X209.Sequence;

/**
 * NAME
 *     ExplicitVersion
 *
 * FILE
 *     ExplicitVersion.java
 */

public class ExplicitVersion extends Sequence {
	public static final int VERSION1 = 0;
	public static final int VERSION2 = 1;
	public static final int VERSION3 = 2;

	public int version;

	public ExplicitVersion() {
		Require("version", 0, 2);
		version = VERSION1;
	}

	/**
	 * Returns this object's string representation.
	 *
	 * @return  Version {number}
	 */
	public String toString() {
		// The stored number is one less than the printed one: VERSION3 (2) prints "Version 3". Any
		// value outside 0..2 prints "Invalid version".
		if (VERSION1 <= version && version <= VERSION3) {
			return "Version " + (version + 1);
		}
		return "Invalid version";
	}
}
