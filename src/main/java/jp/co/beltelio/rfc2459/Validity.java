/*
 * Holds a validity period as two required Time values; toString prints them as start - end, with
 * an empty side for an unset Time.
 */
package jp.co.beltelio.rfc2459;

import jp.co.beltelio.X209.Sequence;

/**
 * Validity
 *     <PRE>
 *     Validity ::= SEQUENCE {
 *          notBefore      Time,
 *          notAfter       Time }
 *     </PRE>
 */

public class Validity extends Sequence {
	public Time notBefore;
	public Time notAfter;

	public Validity() {
		Require("notBefore");
		Require("notAfter");

		notBefore = new Time();
		notAfter = new Time();
	}

	public String toString() {
		return notBefore + " - " + notAfter;
	}
}
