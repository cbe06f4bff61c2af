package jp.co.beltelio.xcp.jscapi;

/**
 * An error of the JSCA API; the return code tells the caller what failed:
 * <ul>
 * <li>-1: the card's state (no card on the reader, or it does not answer)</li>
 * <li>-2: the card's security status (PIN not verified)</li>
 * <li>-3: a wrong parameter (unknown reader, object or key, wrong key type)</li>
 * <li>-5: the PIN is blocked</li>
 * <li>-12: the card or its service failed</li>
 * <li>-15: no service for the device or card, or another inner failure</li>
 * <li>-16: the PIN is wrong</li>
 * <li>-17: hardware trouble (the reader was removed, USB error)</li>
 * <li>-24: the reader failed to initialise</li>
 * <li>-200: the card module repository failed</li>
 * </ul>
 */
public class JscAPIException extends Exception {
	private static final long serialVersionUID = 8051779021475380937L;

	private final int returnCode;

	public JscAPIException(int returnCode) {
		// The code is also in the message, so -16, for example, gives "JSCA error -16".
		super("JSCA error " + returnCode);
		this.returnCode = returnCode;
	}

	public JscAPIException(int returnCode, Throwable cause) {
		// The cause's toString is added to the message text as well as being kept as the cause.
		super("JSCA error " + returnCode + ": " + cause, cause);
		this.returnCode = returnCode;
	}

	public int getReturnCode() {
		return returnCode;
	}
}
