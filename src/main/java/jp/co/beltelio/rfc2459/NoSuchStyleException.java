/*
 * An unchecked exception, being an IllegalArgumentException, carrying only a message.
 */
package jp.co.beltelio.rfc2459;

/**
 * サポートされていないスタイルが指定された場合に発行される例外です。
 */
public class NoSuchStyleException extends IllegalArgumentException {
	public NoSuchStyleException(String message) {
		super(message);
	}
}
