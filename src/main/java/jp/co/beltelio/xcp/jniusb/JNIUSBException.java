package jp.co.beltelio.xcp.jniusb;

/**
 * Thrown when a USB operation fails; the code, where given, is the USB stack's error number.
 */
public class JNIUSBException extends Exception {

	private static final long serialVersionUID = -4120893460181468131L;

	private final int errorCode;

	public JNIUSBException(String message) {
		// A code of 0 means the stack gave none.
		this(message, 0);
	}

	public JNIUSBException(String message, int errorCode) {
		super(message);
		this.errorCode = errorCode;
	}

	public String toString() {
		// A zero code is left out; code 5, for example, adds " (5)" to the text.
		return super.toString() + (errorCode != 0 ? " (" + errorCode + ")" : "");
	}
}
