/*
 * Models a user notice as a sequence of two optional parts, a notice reference and display text.
 * Constructors given parts enable only the non-null ones, and toString joins the enabled parts.
 */
package jp.co.beltelio.rfc2459;

import jp.co.beltelio.X209.Sequence;

/**
 * UserNotice
 *     <PRE>
 *     UserNotice ::= SEQUENCE {
 *          noticeRef        NoticeReference OPTIONAL,
 *          explicitText     DisplayText OPTIONAL }
 *     </PRE>
 */

public class UserNotice extends Sequence {
	public NoticeReference noticeRef;
	public DisplayText explicitText;

	private void init() {
		Optional("noticeRef", 0, 16);
		Optional("explicitText");
		noticeRef = new NoticeReference();
		explicitText = new DisplayText();
	}

	public UserNotice() {
		init();
	}

	public UserNotice(NoticeReference ref) {
		this(ref, null);
	}

	public UserNotice(DisplayText text) {
		this(null, text);
	}

	/**
	 * Only the parts given are written.
	 */
	public UserNotice(NoticeReference ref, DisplayText text) {
		init();
		try {
			if (ref != null) {
				noticeRef = ref;
				Enable("noticeRef");
			}
			if (text != null) {
				explicitText = text;
				Enable("explicitText");
			}
		} catch (Exception e) {}
	}

	public String toString() {
		String result = "";
		if (IsEnable("noticeRef")) {
			result += noticeRef;
		}
		if (IsEnable("explicitText")) {
			// A space separates the parts only when text already precedes, so a lone explicitText
			// has no leading space.
			result += (result.length() > 0 ? " " : "") + explicitText;
		}
		return result;
	}
}
