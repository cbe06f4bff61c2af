package jp.co.beltelio.xcp.framework.moduleloader;

/**
 * Thrown when a card module cannot be installed, listed or uninstalled.
 */
public class CardModuleRepositoryException extends Exception {
	/**
	 * Fixed, so that serialized instances stay readable as the class changes.
	 */
	private static final long serialVersionUID = -2215904411394786230L;

	public CardModuleRepositoryException(String message) {
		super(message);
	}

	public CardModuleRepositoryException(String message, Throwable cause) {
		super(message, cause);
	}
}
