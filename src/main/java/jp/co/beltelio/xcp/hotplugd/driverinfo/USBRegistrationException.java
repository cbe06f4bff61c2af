package jp.co.beltelio.xcp.hotplugd.driverinfo;

/**
 * Thrown when a provider registers no USB reader.
 */
public class USBRegistrationException extends Exception {
	private static final long serialVersionUID = 2893047410765318207L;

	/**
	 * The message is all this exception carries; it has no cause and no code.
	 */
	public USBRegistrationException(String message) {
		super(message);
	}
}
