package jp.co.beltelio.crypto.mac;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hash mode for Mac using MD2 one way function
 */
public class MacMD2 extends Mac {
	public MacMD2() throws NoSuchAlgorithmException {
		// 16 is the MD2 digest size in bytes. getInstance throws if no installed provider offers
		// MD2.
		super( MessageDigest.getInstance("MD2"), 16 );
	}
}
