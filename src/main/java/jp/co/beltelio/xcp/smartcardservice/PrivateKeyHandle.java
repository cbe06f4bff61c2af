package jp.co.beltelio.xcp.smartcardservice;

/**
 * A private key stored on the card; it never leaves the card.
 */
public interface PrivateKeyHandle extends ObjectHandle {
	/**
	 * The key type: 1 for RSA 1024 bits, 2 for RSA 2048 bits.
	 */
	public int getType() throws SmartCardException;
}
