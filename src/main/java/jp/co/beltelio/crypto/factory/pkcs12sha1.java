package jp.co.beltelio.crypto.factory;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 *  PKCS#12 key generator using SHA1
 */
public class pkcs12sha1 extends pkcs12 {
	/**
	 * constructor with One Way Function (in this case SHA1)
	 */
	public pkcs12sha1() throws NoSuchAlgorithmException  {
		// "SHA" with 64-byte input blocks and 20-byte output; the MAC key is 20 bytes.
		super(MessageDigest.getInstance("SHA"), 64, 20);
	}
}
// Local Variables:
// mode: java
// c-basic-offset: 4
// c-indent-level: 4
// tab-width: 4
// End:
