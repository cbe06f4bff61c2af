package jp.co.beltelio.xcp.plugin.repository;

/**
 * プラグインエンジンの例外。失敗の理由をステータスコードで表す。
 */
public class PluginEngineException extends Exception {

	/**
	 * Fixed so that serialized instances stay readable across builds of this class.
	 */
	private static final long serialVersionUID = 2301417950342687171L;

	/** プラグインアーカイブとして読めない、または Plugin-Id / Plugin-Version が不正 */
	public static final int INVALID_ARCHIVE = -10;

	/** 同じIDのプラグインがインストール済み (override 指定なし) */
	public static final int ALREADY_INSTALLED = -11;

	/** 更新するアーカイブのIDが更新対象のプラグインIDと異なる */
	public static final int ID_MISMATCH = -12;

	/** 更新するアーカイブのバージョンがインストール済みのもの以下 (override 指定なし) */
	public static final int NOT_NEWER = -13;

	/** リポジトリの読み書きに失敗した */
	public static final int IO_ERROR = -14;

	/** プラグインのセキュリティプロバイダーを組み込めない */
	public static final int ACTIVATION_FAILED = -15;

	/** ステータスコード */
	private final int statusCode;

	/**
	 * 引数付きコンストラクタ
	 * 
	 * @param statusCode ステータスコード
	 * @param msg 例外メッセージ
	 */
	public PluginEngineException(int statusCode, String msg) {
		// A null cause means none, and getCause then returns null.
		this(statusCode, msg, null);
	}

	/**
	 * 引数付きコンストラクタ
	 * 
	 * @param statusCode ステータスコード
	 * @param msg 例外メッセージ
	 * @param cause 原因
	 */
	public PluginEngineException(int statusCode, String msg, Throwable cause) {
		super(msg, cause);
		// Any int is accepted here. The constants above are all negative, from -10 to -15.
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
