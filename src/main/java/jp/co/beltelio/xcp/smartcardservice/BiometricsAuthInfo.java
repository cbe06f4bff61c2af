package jp.co.beltelio.xcp.smartcardservice;

/**
 * Biometric data held on the card, in its encoded form.
 */
public interface BiometricsAuthInfo extends AuthInfo {
	/**
	 * No encoding format is fixed here; the bytes are whatever the card holds.
	 */
	public byte[] getEncoded();
}
