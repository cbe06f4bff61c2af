package jp.co.beltelio.crypto.factory;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 *  key generation with MD5
 */
public class pkcs5md5 extends pkcs5 {
	/**
	 * Initialize key generator with MD5 algorithm.
	 */
	public pkcs5md5() throws NoSuchAlgorithmException {
		// MD5 gives 16 bytes, exactly the 8-byte key plus 8-byte IV.
		super(MessageDigest.getInstance("MD5"));
	}
}
// Local Variables:
// mode: java
// c-basic-offset: 4
// c-indent-level: 4
// tab-width: 4
// End:
