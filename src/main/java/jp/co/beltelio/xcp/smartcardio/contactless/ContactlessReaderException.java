/*
 * Checked exception with message, cause or both; ContactlessCardTerminal logs it and wraps it in
 * CardException when polling.
 */
package jp.co.beltelio.xcp.smartcardio.contactless;

public class ContactlessReaderException extends Exception {

	private static final long serialVersionUID = -7742420066793900275L;

	public ContactlessReaderException(String message) {
		super(message);
	}

	public ContactlessReaderException(Throwable cause) {
		super(cause);
	}

	public ContactlessReaderException(String message, Throwable cause) {
		super(message, cause);
	}
}
