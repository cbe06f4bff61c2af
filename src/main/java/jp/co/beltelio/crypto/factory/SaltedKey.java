package jp.co.beltelio.crypto.factory;

import javax.crypto.SecretKey;

import jp.co.beltelio.crypto.spec.SaltedKeySpec;

/**
 *  Salted key data
 *  @see jp.co.beltelio.crypto.spec.SaltedKeySpec
 */
public class SaltedKey extends SaltedKeySpec implements SecretKey {
	/* cipher (encryption / decryption) key data */
	private byte[] cipherKey;
	
	/* initial vector */
	private byte[] IV;
	
	/* HMAC algorithm's key data */
	private byte[] macKey;
	
	/**
	 * get cipher key
	 *
	 * @return	cipher key
	 */
	public byte[] getCipherKey() {
		// These getters return the internal arrays, while getEncoded returns a copy.
		return cipherKey;
	}
	
	/**
	 * get initial vector
	 *
	 * @return	initial vector
	 */
	public byte[] getIV() {
		return IV;
	}
	
	/**
	 * get HMAC algorithm's key
	 *
	 * @return	HMAC key data
	 */
	public byte[] getHMACKey() {
		return macKey;
	}
	
	/**
	 * Accessible constructor.
	 *
	 * @param passwd		password to generate secret key
	 * @param salt			salt data
	 * @param iteration		iteration number
	 * @param cipher		cipher algorithm's key data
	 * @param iv			initial vector
	 * @param mac			HMAC algorithm's key
	 */
	public SaltedKey(char[] passwd, byte[] salt, int iteration,
			 byte cipher[], byte iv[], byte mac[]) {
		super(passwd, salt, iteration);
		// Each array is copied, so later changes to the caller's array do not reach this key; a
		// null argument stays null.
		if (cipher != null) {
			cipherKey = new byte[cipher.length];
			System.arraycopy(cipher, 0, cipherKey, 0, cipherKey.length);
		}
		else {
			cipherKey = null;
		}
		if (iv != null) {
			IV = new byte[iv.length];
			System.arraycopy(iv, 0, IV, 0, iv.length);
		}
		else {
			IV = null;
		}
		if (mac != null) {
			macKey = new byte[mac.length];
			System.arraycopy(mac, 0, macKey, 0, mac.length);
		}
		else {
			macKey = null;
		}
	}
	
	/**
	 * get a copy of the cipher key
	 *
	 * @return	cipher key
	 */
	public byte[] getEncoded() {
		// Needs a non-null cipher key; with null it throws NullPointerException.
		byte result[] = new byte[cipherKey.length];
		System.arraycopy(cipherKey, 0, result, 0, cipherKey.length);
		return result;
	}
	
	/**
	 * get format name
	 *
	 * @return	"RAW" constant value
	 */
	public String getFormat() {
		return "RAW";
	}
	
	/**
	 * get algorithm name
	 *
	 * @return	"Salted Key" constant value
	 */
	public String getAlgorithm() {
		return "Salted Key";
	}
}
// Local Variables:
// mode: java
// c-basic-offset: 4
// c-indent-level: 4
// tab-width: 4
// End:
