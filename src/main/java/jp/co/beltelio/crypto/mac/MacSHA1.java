package jp.co.beltelio.crypto.mac;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hash mode for Mac using SHA1 one way function
 */
public class MacSHA1 extends Mac {
	public MacSHA1() throws NoSuchAlgorithmException {
		// 20 is the SHA-1 digest size in bytes. getInstance throws if no installed provider offers
		// SHA-1.
		super( MessageDigest.getInstance("SHA-1"), 20 );
	}
}
