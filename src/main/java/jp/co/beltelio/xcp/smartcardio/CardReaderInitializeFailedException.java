/*
 * CardException subtype signalling that a card reader failed to initialise. Its three constructors
 * pass the message, the cause or both straight to the superclass.
 */
package jp.co.beltelio.xcp.smartcardio;

public class CardReaderInitializeFailedException extends CardException {

	/** serialVersionUID */
	private static final long serialVersionUID = 8496656160177761630L;

	public CardReaderInitializeFailedException (String message) {
		super(message);
	}

	/**
	 * @param cause
	 */
	public CardReaderInitializeFailedException (Throwable cause) {
		super(cause);
	}

	/**
	 * @param message
	 * @param cause
	 */
	public CardReaderInitializeFailedException (String message, Throwable cause) {
		super(message, cause);
	}

}
