/*
 * Exception thrown by PFX when its authSafe content type or mode is unsupported.
 */
package jp.co.beltelio.PKCS12;

/**
 * PKCS12 専用の例外処理
 *
 */
public class
InvalidModeException
	extends Exception
{
	public InvalidModeException(String message){
		super(message);
	}
}
