package jp.co.beltelio.xcp.security.action;

import java.util.Map;

/**
 * アクションインターフェース
 * 
 * 
 */
public interface Action {
	/**
	 * アクションの実行
	 * @return コンテキスト
	 * @throws ActionException 例外
	 */
	public Map execute() throws ActionException;
}
