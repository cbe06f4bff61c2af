package jp.co.beltelio.xcp.hotplugd;

import jp.co.beltelio.xcp.smartcardservice.AuthInfo;
import jp.co.beltelio.xcp.smartcardservice.BiometricsAuthInfo;
import jp.co.beltelio.xcp.smartcardservice.UserIdAuthInfo;

/**
 * The form of the auth info bytes sent to the host: text (a user ID's name) or binary (encoded
 * biometric data).
 */
public class FormatType {
	private final String name;
	private final int code;
	public static final FormatType UNKNOWN = new FormatType("Unknown", 0);
	public static final FormatType TEXT = new FormatType("Text", 1);
	public static final FormatType BINARY = new FormatType("Binary", 2);

	private FormatType(String name, int code) {
		this.name = name;
		this.code = code;
	}

	/**
	 * Any other kind, and null, give UNKNOWN.
	 */
	public static FormatType create(AuthInfo authInfo) {
		// Mirrors AuthInfoType.create, so for one info the two always agree: USER_ID goes with
		// TEXT, BIOMETRICS with BINARY.
		if (authInfo instanceof UserIdAuthInfo) {
			return TEXT;
		} else if (authInfo instanceof BiometricsAuthInfo) {
			return BINARY;
		}
		return UNKNOWN;
	}

	/**
	 * Codes run from 0 to 2, so the cast to short loses nothing.
	 */
	public short getCode() {
		return (short)code;
	}

	public String toString() {
		return name;
	}
}
