package jp.co.beltelio.crypto.spec;

import java.security.spec.KeySpec;

/**
 *  Password, salt and iteration count for the password based key factories
 *  @see jp.co.beltelio.crypto.factory.SaltedKey
 */
public class SaltedKeySpec implements KeySpec {
	/* password to generate secret key */
	private char[] password;

	/* salt data */
	private byte[] salt;

	/* iteration number */
	private int iteration;

	/**
	 * constructor
	 *
	 * @param password		password to generate secret key
	 * @param salt			salt data
	 * @param iteration		iteration number
	 */
	public SaltedKeySpec(char[] password, byte[] salt, int iteration) {
		// The arrays are copied, so later changes by the caller do not reach the spec. Null arrays
		// throw NullPointerException.
		this.password = password.clone();
		this.salt = salt.clone();
		this.iteration = iteration;
	}

	/**
	 * get password
	 *
	 * @return	password
	 */
	public char[] getPassword() {
		// The getters return the internal arrays themselves, so changing them alters this spec.
		return password;
	}

	/**
	 * get salt data
	 *
	 * @return	salt data
	 */
	public byte[] getSaltData() {
		return salt;
	}

	/**
	 * get iteration number
	 *
	 * @return	iteration number
	 */
	public int getIteration() {
		return iteration;
	}
}
