package jp.co.beltelio.xcp.plugin.api;

/**
 * {@link XprFacade} の操作に失敗した場合の例外。失敗の理由をステータスコードで表す:
 * -1 更新対象のプラグインが存在しない、-2 XPR が未初期化、-3 プラグインが存在しない、
 * それ以外はプラグインエンジンのステータスコード。
 */
public class XprFacadeException extends Exception {

	private static final long serialVersionUID = -4518270316549227340L;

	/** ステータスコード */
	private final int statusCode;

	/**
	 * 引数付きコンストラクタ
	 * 
	 * @param statusCode ステータスコード
	 * @param cause 原因。無い場合はnull
	 */
	public XprFacadeException(int statusCode, Throwable cause) {
		// The message holds only the code; -2, for example, gives "status -2".
		super("status " + statusCode, cause);
		this.statusCode = statusCode;
	}

	/**
	 * ステータスコード取得
	 * 
	 * @return ステータスコード
	 */
	public int getStatusCode() {
		return statusCode;
	}
}
