package jp.co.beltelio.xcp.smartcardservice;

/**
 * A service over the objects (data, keys, certificates) stored on the card.
 */
public interface KeyStoreCardService extends SmartCardService {
	/**
	 * All objects on the card.
	 */
	public ObjectHandle[] getEntries() throws SmartCardException;

	/**
	 * The key pairs on the card, each with its certificate where there is one.
	 */
	public KeyPairEntry[] getKeyPairEntries() throws SmartCardException;
}
