package jp.co.beltelio.crypto.factory;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 *  PKCS#12 key generator using MD5
 */
public class pkcs12md5 extends pkcs12 {
	/**
	 * constructor with One Way Function (in this case MD5)
	 */
	public pkcs12md5() throws NoSuchAlgorithmException  {
		// MD5 with 64-byte input blocks and 16-byte output; the MAC key is 16 bytes.
		super(MessageDigest.getInstance("MD5"), 64, 16);
	}
}
// Local Variables:
// mode: java
// c-basic-offset: 4
// c-indent-level: 4
// tab-width: 4
// End:
