/*
 * Models a CHOICE among four string alternatives. Every constructor registers the same four
 * fields, each with tag class 0 and its own tag number. Each typed constructor then stores its
 * argument in the matching field and passes that same tag number to Enable to select it.
 * Exceptions from Enable are ignored. The no-argument constructor selects no alternative.
 */
package jp.co.beltelio.rfc2459;

import jp.co.beltelio.X209.BMPString;
import jp.co.beltelio.X209.Choice;
import jp.co.beltelio.X209.IA5String;
import jp.co.beltelio.X209.UTF8String;
import jp.co.beltelio.X209.VisibleString;

/**
 *
 * DisplayText
 *     the DisplayText type.
 *     <PRE>
 *     DisplayText ::= CHOICE {
 *           ia5String        IA5String (SIZE (1..200)),
 *           visibleString    VisibleString (SIZE (1..200)),
 *           bmpString        BMPString (SIZE (1..200)),
 *           utf8String       UTF8String (SIZE (1..200)) }
 *     </PRE>
 */

public class DisplayText extends Choice {

	/**
	 * Only the field set by the constructor holds a value; the other three are never assigned here
	 * and stay null.
	 */
	public VisibleString visibleString;
	public BMPString bmpString;
	public UTF8String utf8String;
	public IA5String ia5String;
	
	/**
	 * Registers the alternatives but selects none, and leaves all four fields null.
	 */
	public DisplayText() {
		Require("visibleString", 0, 26);
		Require("bmpString", 0, 30);
		Require("utf8String", 0, 12);
		Require("ia5String", 0, 22);
	}

	/**
	 * The four Require calls are repeated in all five constructors, so a new alternative must be
	 * added to each block. The tag passed to Enable must match the one registered for the field
	 * being set.
	 */
	public DisplayText(VisibleString vs) {
		Require("visibleString", 0, 26);
		Require("bmpString", 0, 30);
		Require("utf8String", 0, 12);
		Require("ia5String", 0, 22);
		visibleString = vs;
		try { Enable(0, 26); } catch (Exception e) {
		}
	}

	public DisplayText(BMPString bmp) {
		Require("visibleString", 0, 26);
		Require("bmpString", 0, 30);
		Require("utf8String", 0, 12);
		Require("ia5String", 0, 22);
		bmpString = bmp;
		try { Enable(0, 30); } catch (Exception e) { }
	}

	public DisplayText(UTF8String utf8) {
		Require("visibleString", 0, 26);
		Require("bmpString", 0, 30);
		Require("utf8String", 0, 12);
		Require("ia5String", 0, 22);
		utf8String = utf8;
		try { Enable(0, 12); } catch (Exception e) {
		}
	}

	public DisplayText(IA5String ia5) {
		Require("visibleString", 0, 26);
		Require("bmpString", 0, 30);
		Require("utf8String", 0, 12);
		Require("ia5String", 0, 22);
		ia5String = ia5;
		try { Enable(0, 22); } catch (Exception e) {
		}
	}
}
