package jp.co.beltelio.xcp.smartcardservice;

import java.security.InvalidKeyException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

/**
 * A service that encrypts and decrypts with a private key held on the card.
 */
public interface CryptoCardService extends SmartCardService {
	/**
	 * The key is only a handle, and the operation runs on the card. Only data from offset for
	 * length bytes is meant as input.
	 */
	public byte[] crypto(PrivateKeyHandle key, byte[] data, int offset, int length)
		throws SmartCardException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException;

	public byte[] decrypto(PrivateKeyHandle key, byte[] data, int offset, int length)
		throws SmartCardException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException;
}
