/*
 * A NoticeReference SEQUENCE holding organization text and a list of INTEGER notice numbers, built
 * empty or from an int array.
 */
package jp.co.beltelio.rfc2459;

import jp.co.beltelio.X209.Sequence;
import jp.co.beltelio.X209.X209Integer;

/**
 * NoticeReference
 *     <PRE>
 *     NoticeReference ::= SEQUENCE {
 *          organization     DisplayText,
 *          noticeNumbers    SEQUENCE OF INTEGER }
 *     </PRE>
 */

public class NoticeReference extends Sequence {
	public DisplayText organization;
	public ArrayOfInteger noticeNumbers;

	private void init() {
		Require("organization");
		// Registered with tag 16, SEQUENCE's, for the SEQUENCE OF INTEGER.
		Require("noticeNumbers", 0, 16);
		organization = new DisplayText();
		noticeNumbers = new ArrayOfInteger();
	}

	public NoticeReference() {
		init();
	}

	public NoticeReference(DisplayText organization, int[] numbers) {
		init();
		this.organization = organization;
		// Each number becomes an X209Integer appended in array order to the empty list init
		// created.
		for (int i = 0; i < numbers.length; i++) {
			noticeNumbers.add(new X209Integer(numbers[i]));
		}
	}

	public String toString() {
		return organization + "(" + noticeNumbers + ")";
	}
}
