package jp.co.beltelio.crypto.mac;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hash mode for Mac using MD4 one way function
 */
public class MacMD4 extends Mac {
	public MacMD4() throws NoSuchAlgorithmException {
		// 16 is the MD4 digest size in bytes. getInstance throws if no installed provider offers
		// MD4.
		super( MessageDigest.getInstance("MD4"), 16 );
	}
}
