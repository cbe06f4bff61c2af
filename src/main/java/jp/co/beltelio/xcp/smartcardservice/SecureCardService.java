package jp.co.beltelio.xcp.smartcardservice;

/**
 * A service of a PIN-protected card.
 */
public interface SecureCardService extends SmartCardService {
	/**
	 * Verifies the PIN on the card.
	 * @return false when the card rejects it
	 * @throws BlockedSmartCardException when the PIN is blocked
	 */
	public boolean setActivatePin(Pin pin) throws SmartCardException;
}
