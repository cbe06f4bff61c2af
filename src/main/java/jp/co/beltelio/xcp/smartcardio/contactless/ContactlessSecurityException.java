/*
 * Checked exception with message, cause or both; ContactlessCardTerminal logs it and wraps it in
 * CardException when polling.
 */
package jp.co.beltelio.xcp.smartcardio.contactless;

public class ContactlessSecurityException extends Exception {

	private static final long serialVersionUID = -7742420066793900275L;

	public ContactlessSecurityException(String message) {
		super(message);
	}

	public ContactlessSecurityException(Throwable cause) {
		super(cause);
	}

	public ContactlessSecurityException(String message, Throwable cause) {
		super(message, cause);
	}
}
