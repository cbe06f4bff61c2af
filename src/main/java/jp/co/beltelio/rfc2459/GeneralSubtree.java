/*
 * Models a subtree as a required base GeneralName plus an optional [0] minimum and [1] maximum.
 * UNSPECIFIED (-1) means a bound was not given. init normalises the inputs: a null base becomes an
 * empty GeneralName and a negative minimum becomes 0. Only a non-negative maximum is enabled for
 * encoding.
 */
package jp.co.beltelio.rfc2459;

import jp.co.beltelio.X209.Sequence;

/**
 * NAME
 *     GeneralSubtree
 *
 * FILE
 *     GeneralSubtree.java
 */

public class GeneralSubtree extends Sequence {
	public static final int UNSPECIFIED = -1;

	public GeneralName base;
	public int minimum;
	public int maximum;

	public GeneralSubtree() {
		init(null, UNSPECIFIED, UNSPECIFIED);
	}

	public GeneralSubtree(GeneralName base) {
		init(base, UNSPECIFIED, UNSPECIFIED);
	}

	public GeneralSubtree(GeneralName base, int minimum) {
		init(base, minimum, UNSPECIFIED);
	}

	public GeneralSubtree(GeneralName base, int minimum, int maximum) {
		init(base, minimum, maximum);
	}

	private void init(GeneralName _base, int _minimum, int _maximum) { 
		Require("base");
		Optional("minimum", 128, 0x00);
		Optional("maximum", 128, 0x01);

		base = _base;
		minimum = _minimum;
		maximum = _maximum;
		if (base == null) {
			base = new GeneralName();
		}
		// For example, GeneralSubtree(base) ends with minimum 0 and maximum -1, with "maximum"
		// disabled.
		if (minimum < 0) {
			minimum = 0;
		}
		if (maximum >= 0 && maximum != UNSPECIFIED) {
			try { Enable("maximum"); } catch (Exception e) { }
		} else {
			try { Disable("maximum"); } catch (Exception e) { }
		}
	}

}
