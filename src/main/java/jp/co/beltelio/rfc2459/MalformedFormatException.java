/*
 * A checked exception that carries only a message.
 */
package jp.co.beltelio.rfc2459;

/**
 * 文字列の書式が不正な場合に発行される例外です。
 */
public class MalformedFormatException extends Exception {
	public MalformedFormatException(String src) {
		super(src);
	}
}
