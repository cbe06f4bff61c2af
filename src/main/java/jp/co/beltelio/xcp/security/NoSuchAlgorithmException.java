/*
 * A project-specific subtype of the standard NoSuchAlgorithmException, so handlers that catch the
 * standard type also catch it.
 */
package jp.co.beltelio.xcp.security;

/**
 * 例外
 * 
 * 
 */
public class NoSuchAlgorithmException extends java.security.NoSuchAlgorithmException {
	private static final long serialVersionUID = -1899238291697487729L;
	
	/**
	 * デフォルトコンストラクタ
	 */
	public NoSuchAlgorithmException() {
		super();
	}
	
	/**
	 * 引数付きコンストラクタ
	 * @param msg 例外メッセージ
	 */
	public NoSuchAlgorithmException(String msg) {
		super(msg);
	}
	
	/**
	 * Throwable型を引数に持つコンストラクタ
	 * @param throwable 例外
	 */
	public NoSuchAlgorithmException(Throwable throwable) {
		// Only the message of the throwable is kept, not the throwable itself, so getCause returns
		// null. A null argument throws NullPointerException here.
		super(throwable.getMessage());
	}
	
}
