package jp.co.beltelio.rfc2560;

import jp.co.beltelio.X209.GeneralizedTime;
import jp.co.beltelio.X209.Sequence;

/**
 * RFC2560 $4.2.1
 *
 *   RevokedInfo ::= SEQUENCE {
 *       revocationTime              GeneralizedTime,
 *       revocationReason    [0]     EXPLICIT CRLReason OPTIONAL }
 */
public class RevokedInfo extends Sequence {

	public GeneralizedTime
		revocationTime ;

	public ExplicitCRLReason
		revocationReason ;

	/**
	 * 24 is GeneralizedTime; the reason is optional under context tag [0].
	 */
	public RevokedInfo() {
		Require("revocationTime", 0, 24);
		Optional("revocationReason", 128, 0);

		revocationTime = new GeneralizedTime();
		// Always built, written only when enabled.
		revocationReason = new ExplicitCRLReason();
	}

	/**
	 * Extra SEQUENCE layer that carries the explicit [0] tag around the CRLReason (ENUMERATED,
	 * tag 10).
	 */
	public static class ExplicitCRLReason extends Sequence {

		/**
		 * Held as a plain int; 0 is the CRLReason unspecified.
		 */
		public int
			reason;

		public ExplicitCRLReason() {
			Require("reason", 0, 10);
			reason = 0;
		}
	}
}
