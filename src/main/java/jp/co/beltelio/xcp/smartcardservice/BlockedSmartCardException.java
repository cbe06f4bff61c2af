package jp.co.beltelio.xcp.smartcardservice;

/**
 * Thrown when the card refuses a PIN because the PIN is blocked.
 */
public class BlockedSmartCardException extends SmartCardException {
	private static final long serialVersionUID = -6391542290788316154L;

	public BlockedSmartCardException(String message) {
		// Always marked as a security refusal, so wasSecurityReason returns true.
		super(message, true);
	}
}
