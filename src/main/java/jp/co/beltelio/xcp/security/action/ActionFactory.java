package jp.co.beltelio.xcp.security.action;

import java.security.Provider;
import java.security.Security;
import java.util.Map;

import jp.co.beltelio.xcp.java.security.Provider.Service;
import jp.co.beltelio.xcp.security.NoSuchAlgorithmException;

/**
 * Action を生成するファクトリ。<br>
 * 実処理はプロバイダーから取得した {@link ActionFactorySpi} に委譲する。
 */
public final class ActionFactory {
    
    /** 型 **/
    public static final String TYPE = "ActionFactory";
	
	/** FactorySpi * */
    private final ActionFactorySpi spi;

	/** プロパイダ */
    private final Provider provider;

	/** タイプ */
    private final String type;
    
    
    /**
     * コンストラクタ
     * @param spi facotry
     * @param provider provider
     * @param type type
     */
    private ActionFactory(ActionFactorySpi spi, Provider provider, String type) {
        this.spi = spi;
        this.provider = provider;
        this.type = type;
    }
    
    /**
     * アクションを取得する
     * @param action アクション
     * @param context コンテキスト
     * @return アクション
     * @throws ActionException アクションの例外
     */
    public Action getAction(String action, Map context) throws ActionException {
        return spi.getAction(action, context);
    }
    
    /**
     * ActionFactoryのインスタンス生成<br>
     * 登録済みのプロバイダーを順に検索する。
     * 
     * @param typeName typeName
     * @param params パラメータ
     * @return このクラスのインスタンス
     * @throws NoSuchAlgorithmException :Algorithm関連例外
     */
    public static ActionFactory getInstance(String typeName, Object params) throws NoSuchAlgorithmException {
        // Providers are tried in priority order and the first one offering the type wins.
        Provider[] providers = Security.getProviders();
        for (int i = 0; i < providers.length; i++) {
            Provider provider = providers[i];
            Service service = Service.newInstance(provider, TYPE, typeName);
            if (service != null) {
                return newInstance(service, typeName, params, provider);
            }
        }
        // No message is given here, unlike the single-provider overload which passes the type
        // name.
        throw new NoSuchAlgorithmException();
    }
    
    /**
     * ActionFactoryのインスタンス生成<br>
     * 
     * @param type タイプ
     * @param params パラメータ
     * @param provider provider
     * @return このクラスのインスタンス
     * @throws NoSuchAlgorithmException :Algorithm関連例外
     */
    public static ActionFactory getInstance(String type, Object params, Provider provider) throws NoSuchAlgorithmException {
        // Null type is rejected with NullPointerException, null provider with
        // IllegalArgumentException, before any lookup.
        if (type == null) {
            throw new NullPointerException();
        }
        if (provider == null) {
            throw new IllegalArgumentException();
        }
        Service service = Service.newInstance(provider, TYPE, type);
        if (service != null) {
            return newInstance(service, type, params, provider);
        }
        throw new NoSuchAlgorithmException(type);
    }
    
    /**
     * The cast fails with ClassCastException if the provider registers a class that is not an
     * ActionFactorySpi.
     */
    private static ActionFactory newInstance(Service service, String type, Object params, Provider provider)
            throws NoSuchAlgorithmException {
        return new ActionFactory((ActionFactorySpi) service.newInstance(params), provider, type);
    }
    
	/**
	 * Providerを取得するメソッド<br>
	 *
	 * @return このオブジェクトのSecurity Provider
	 */
	public Provider getProvider() {
		return provider;
	}
	
    /**
     * Typeを取得するメソッド<br>
     * @return このオブジェクトのアルゴリズム種別
     */
	public String getType() {
		return type;
	}
    
}
