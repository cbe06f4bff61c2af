package jp.co.beltelio.rfc2560;

import jp.co.beltelio.X209.Choice;
import jp.co.beltelio.X209.NULL;

/**
 * RFC2560 $4.2.1
 *
 *   CertStatus ::= CHOICE {
 *       good        [0]     IMPLICIT NULL,
 *       revoked     [1]     IMPLICIT RevokedInfo,
 *       unknown     [2]     IMPLICIT UnknownInfo }
 *
 *   UnknownInfo ::= NULL -- this can be replaced with an enumeration
 *
 * Type() gives the tag of the choice: 0 good, 1 revoked, 2 unknown. Nothing is selected until
 * the status is decoded or chosen with Enable(128, tag).
 */
public class CertStatus extends Choice {

	public static final int GOOD    = 0;
	public static final int REVOKED = 1;
	public static final int UNKNOWN = 2;

	public NULL
		good ;
	public RevokedInfo
		revoked ;
	public NULL
		unknown ;

	/**
	 * The three choices are told apart by their context tags (class 128).
	 */
	public CertStatus() {
		// The tags are IMPLICIT, so each value's own tag is replaced by its context tag [0] to
		// [2].
		Require("good", 128, GOOD);
		Require("revoked", 128, REVOKED);
		Require("unknown", 128, UNKNOWN);

		good = new NULL();
		revoked = new RevokedInfo();
		unknown = new NULL();
	}

	public String toString() {
		int type = Type();
		if (type == GOOD) {
			return "good";
		} else if (type == REVOKED) {
			return "revoked at " + revoked.revocationTime;
		} else if (type == UNKNOWN) {
			return "unknown";
		}
		// Any other Type(), as before a status is decoded or enabled.
		return "not selected";
	}
}
