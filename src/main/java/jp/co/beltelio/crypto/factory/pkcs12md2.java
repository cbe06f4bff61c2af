package jp.co.beltelio.crypto.factory;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 *  PKCS#12 key generator using MD2
 */
public class pkcs12md2 extends pkcs12 {
	/**
	 * constructor with One Way Function (in this case MD2)
	 */
	public pkcs12md2() throws NoSuchAlgorithmException  {
		// MD2 with 64-byte input blocks and 16-byte output; the MAC key is 16 bytes.
		super(MessageDigest.getInstance("MD2"), 64, 16);
	}
}
// Local Variables:
// mode: java
// c-basic-offset: 4
// c-indent-level: 4
// tab-width: 4
// End:
