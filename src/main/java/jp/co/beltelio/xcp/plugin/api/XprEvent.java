package jp.co.beltelio.xcp.plugin.api;

/**
 * XPR からホストへ通知するイベント。
 */
public enum XprEvent {

	/** XPR の初期化完了 */
	INITIALIZED
}
