package jp.co.beltelio.xcp.smartcardio;

/**
 * Thrown when no card (or no card the settings accept) is on the terminal.
 */
public class CardNotPresentException extends CardException {

	/** serialVersionUID */
	private static final long serialVersionUID = 1346879911706545215L;

	/**
	 * Extends CardException, so a catch of that type also catches this one.
	 */
	public CardNotPresentException(String message) {
		super(message);
	}

}
