package jp.co.beltelio.crypto.mac;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hash mode for Mac using MD5 one way function
 */
public class MacMD5 extends Mac {
	public MacMD5() throws NoSuchAlgorithmException {
		// 16 is the MD5 digest size in bytes. getInstance throws if no installed provider offers
		// MD5.
		super( MessageDigest.getInstance("MD5"), 16 );
	}
}
