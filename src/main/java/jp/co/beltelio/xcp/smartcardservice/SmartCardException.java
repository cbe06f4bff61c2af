package jp.co.beltelio.xcp.smartcardservice;

/**
 * Thrown by a card service when the card cannot do what was asked. wasSecurityReason tells a
 * refusal for the card's security status (for example a PIN not verified yet) from other failures;
 * a cause from the USB layer marks hardware trouble.
 */
public class SmartCardException extends Exception {
	private static final long serialVersionUID = 4520366731184403295L;

	private final boolean securityReason;

	public SmartCardException(String message) {
		// A failure with only a message never counts as a security refusal.
		this(message, false);
	}

	public SmartCardException(Throwable cause) {
		super(cause);
		// A wrapped cause is never a security refusal. The message becomes the cause's toString.
		this.securityReason = false;
	}

	/**
	 * @param securityReason true when the card refused for its security status
	 */
	public SmartCardException(String message, boolean securityReason) {
		super(message);
		this.securityReason = securityReason;
	}

	public boolean wasSecurityReason() {
		return securityReason;
	}
}
