package jp.co.beltelio.xcp.hotplugd.driverinfo;

/**
 * Thrown when a provider's reader entry is incomplete or its IDs are not numbers.
 */
public class USBDriverInfoException extends Exception {
	/**
	 * Fixed, so that serialized instances stay readable as the class changes.
	 */
	private static final long serialVersionUID = -4138626306514278391L;

	public USBDriverInfoException(String message) {
		super(message);
	}

	public USBDriverInfoException(String message, Throwable cause) {
		super(message, cause);
	}
}
