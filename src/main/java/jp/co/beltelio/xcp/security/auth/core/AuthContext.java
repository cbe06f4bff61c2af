package jp.co.beltelio.xcp.security.auth.core;

import javax.security.auth.login.LoginException;

/**
 * 認証処理を行います。
 */
public interface AuthContext {

    /**
     * ログイン処理を行います。
     * @return UserHandleにより、ユーザを識別します。
     * @throws LoginException 何らかの理由でログインに失敗した場合に、なげられます。
     */    
    public UserHandle login() throws LoginException;

    /**
     * ログアウト処理をすることができます。
     * @throws LoginException 何らかの理由でログアウトに失敗した場合に、なげられます。
     */    
    public void logout() throws LoginException;
    
    /**
     * 認証の種類を返します。
     * @return providerとして指定された値を返します。
     */
    public String getType();    
}
