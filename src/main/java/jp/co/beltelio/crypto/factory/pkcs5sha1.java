package jp.co.beltelio.crypto.factory;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 *  key generation with SHA1
 */
public class pkcs5sha1 extends pkcs5 {
	/**
	 * Initialize key generator with SHA1 algorithm.
	 */
	public pkcs5sha1() throws NoSuchAlgorithmException {
		// SHA1 gives 20 bytes; only the first 16 become key and IV.
		super(MessageDigest.getInstance("SHA1"));
	}
}
// Local Variables:
// mode: java
// c-basic-offset: 4
// c-indent-level: 4
// tab-width: 4
// End:
