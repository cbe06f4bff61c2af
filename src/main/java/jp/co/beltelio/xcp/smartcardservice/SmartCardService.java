package jp.co.beltelio.xcp.smartcardservice;

/**
 * A service that a card module provides for one connected card. The kinds of service (auth, crypto,
 * signature, secure, key store, CE) are the sub-interfaces a service implements.
 */
public interface SmartCardService {
	public String getName() throws SmartCardException;

	/**
	 * The card's unique ID, or null where the service has no card.
	 */
	public String getUniqueId() throws SmartCardException;

	/**
	 * A service without attributes returns the default, empty instance rather than null.
	 */
	public CardServiceAttributes getAttributes() throws SmartCardException;
}
