package jp.co.beltelio.xcp.security.action;

/**
 * Actionの例外<br>
 * 
 * 
 */
public class ActionException extends Exception {
	private static final long serialVersionUID = 4800819053108499444L;

	/**
	 * Stays 0 unless the two-argument constructor is used.
	 */
	private int statusCode;

	/**
	 * 引数付きコンストラクタ
	 * @param msg 例外メッセージ
	 */
	public ActionException(String msg) {
		super(msg);
	}
	
	/**
	 * 引数付きコンストラクタ
	 * @param msg 例外メッセージ
	 * @param statusCode ステータスコード
	 */
	public ActionException(String msg, int statusCode) {
		super(msg);
		this.statusCode = statusCode;
	}
	
	/**
	 * Throwable型を引数に持つコンストラクタ
	 * @param cause 例外
	 */
	public ActionException(Throwable cause) {
		// The cause is kept but the status code remains 0.
		super(cause);
	}
	
	/**
	 * ステータスコード取得
	 * @return ステータスコード
	 */
	public int getStatusCode() {
		return statusCode;
	}
	
}
