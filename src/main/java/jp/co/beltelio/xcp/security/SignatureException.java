package jp.co.beltelio.xcp.security;

/**
 * 署名例外
 */
public class SignatureException extends java.security.SignatureException {
	private static final long serialVersionUID = -5370373100907817460L;
	
	/**
	 * 引数付きコンストラクタ
	 * @param msg 例外メッセージ
	 */
	public SignatureException(String msg) {
		super(msg);
	}
	
	/**
	 * Throwable型を引数に持つコンストラクタ
	 * @param throwable 例外
	 */
	public SignatureException(Throwable throwable) {
		// Only the message of the cause is kept; the stack of the cause is lost, and null throws.
		super(throwable.getMessage());
	}
	
}
