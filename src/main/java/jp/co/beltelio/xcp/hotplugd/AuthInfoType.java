package jp.co.beltelio.xcp.hotplugd;

import jp.co.beltelio.xcp.smartcardservice.AuthInfo;
import jp.co.beltelio.xcp.smartcardservice.BiometricsAuthInfo;
import jp.co.beltelio.xcp.smartcardservice.UserIdAuthInfo;

/**
 * The kind of auth info a card gave: none, a user ID, or biometric data.
 */
public class AuthInfoType {
	private final String name;
	private final int code;
	public static final AuthInfoType NONE = new AuthInfoType("None", 0);
	public static final AuthInfoType USER_ID = new AuthInfoType("UserId", 1);
	public static final AuthInfoType BIOMETRICS = new AuthInfoType("Biometrics", 2);

	/**
	 * Private, so the three constants are the only instances and == compares them.
	 */
	private AuthInfoType(String name, int code) {
		this.name = name;
		this.code = code;
	}

	/**
	 * Any other kind, and null, give NONE.
	 */
	public static AuthInfoType create(AuthInfo authInfo) {
		if (authInfo instanceof UserIdAuthInfo) {
			return USER_ID;
		} else if (authInfo instanceof BiometricsAuthInfo) {
			return BIOMETRICS;
		}
		return NONE;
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
