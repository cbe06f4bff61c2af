package jp.co.beltelio.xcp.security.auth.core;

import java.util.Map;

import jp.co.beltelio.xcp.security.NoSuchAlgorithmException;
import jp.co.beltelio.xcp.security.action.ActionException;

/**
 * Actionを実行するために用います。
 */
public interface ActionSupport {

    /**
     * Actionを実行します。
     * @param script 実行するアクションの名前を指定します。
     * @param arg 実行時に引数を渡す際に用います。
     * @return アクションからの返り値です。
     * @throws ActionException アクションの実行に失敗した場合に投げられます。
     */    
    public Map execute(String script, Map arg)
        throws ActionException, NoSuchAlgorithmException;
}
