package jp.co.beltelio.xcp.security.action;

import java.util.Map;

/**
 * Action Factoryの作成を定義する Service Provider Interface
 * 
 *
 */
public interface ActionFactorySpi {
	
	/**
	 * アクションの生成
	 * @param action アクション
	 * @param context コンテキスト
	 * @return アクション
	 * @throws ActionException　アクションの例外
	 */
    public Action getAction(String action, Map context) throws ActionException;
    
}
