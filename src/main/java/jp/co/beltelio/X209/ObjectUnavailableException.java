/*
 * Checked exception that carries an optional message text.
 */
package jp.co.beltelio.X209;

public class ObjectUnavailableException extends Exception {
	public ObjectUnavailableException() {
	}

	public ObjectUnavailableException(String msg) {
		super(msg);
	}
}
