package jp.co.beltelio.xcp.smartcardio;

/**
 * Thrown when a card or card terminal operation fails; carries a message, a cause, or both.
 */
public class CardException extends Exception {

	/** serialVersionUID */
	private static final long serialVersionUID = 7787607144922050628L;

	public CardException(String message) {
		super(message);
	}

	/**
	 * The message becomes the cause's toString, as Exception(Throwable) does.
	 */
	public CardException(Throwable cause) {
		super(cause);
	}

	public CardException(String message, Throwable cause) {
		super(message, cause);
	}

}
