/*
 * Builds AuthContext objects around a JAAS LoginContext. createAuthContext resolves the provider
 * type and makes the callback handler. While the LoginContext is constructed, it installs the
 * provider's Configuration globally and switches the thread's context class loader to that
 * provider's loader. A finally block restores both, putting back the Configuration captured when
 * this class was loaded. The authorization policy for the same provider type is attached, with a
 * default one when none exists.
 */
package jp.co.beltelio.xcp.security.auth.core;

import java.security.Permission;
import java.security.PermissionCollection;
import java.security.Provider;
import java.security.Security;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import jp.co.beltelio.xcp.security.NoSuchAlgorithmException;
import jp.co.beltelio.xcp.security.auth.callback.MapCallbackHandler;
import jp.co.beltelio.xcp.security.auth.login.ConfigurationFactory;
import jp.co.beltelio.xcp.security.auth.login.ConfigurationProxy;
import jp.co.beltelio.xcp.security.authz.AuthzPolicy;
import jp.co.beltelio.xcp.security.authz.AuthzPolicyProxy;
import jp.co.beltelio.xcp.security.authz.AuthzPolicySpi;
import jp.co.beltelio.xcp.security.authz.DefaultPolicySpi;

/**
 * 引数で与えられた種別の AuthContextを提供します。
 */
public class AuthContextFactory {

    private static AuthContextFactory instance = null;
    /**
     * Configuration in place when the class loaded; every createAuthContext call resets the global
     * Configuration back to this, even when it is null.
     */
    private static Configuration ORIGINAL_CONFIGURATION;

    static {
        try {
            ORIGINAL_CONFIGURATION = Configuration.getConfiguration();
        } catch(Exception e) {
            System.err.println("There is no default Configuration.");
            ORIGINAL_CONFIGURATION = null;
        }
    }

    public static AuthContextFactory  getInstance() {
        if (instance == null) {
            instance = new AuthContextFactory();
        }
        return instance;
    }

    /**
     * 現在 登録されている Configuration のprovider の値を取り出します。
     * type の指定がない場合に用いられます。
     * @return 登録されている Configuration のprovider の値です。
     * @throws NoSuchAlgorithmException エントリが存在しない場合です。
     */
    public static String getDefaultAuthProviderType() throws NoSuchAlgorithmException {
        // Providers come in preference order, so the first provider with any key starting with
        // "Configuration." wins; for a key "Configuration.JavaLoginConfig" the result is
        // "JavaLoginConfig".
        Provider[] providers = Security.getProviders();
        for (int i=0; i<providers.length; i++) {
            for (Iterator it=providers[i].keySet().iterator(); it.hasNext();) {
                String key = (String) it.next();
                if (key.startsWith("Configuration.")) {
                    return key.substring(key.indexOf(".") + 1);
                }
            }
        }
        throw new NoSuchAlgorithmException("Configuration provider is not found");
    }

    
    /**
     * LoginContextを生成し、それを用いて認証処理を行うAuthContextを生成します。
     * @param provider Configuration の種別です。未設定ならば登録されている Configuration のprovider から取得します。
     * @param appName LoginContextを生成する際に与えられる名前です。
     * @param callbackHandler 使用するCallbackHandlerのクラス名です。
     * @param arg 上記のCallbackHandlerの初期値に与えるMap型の引数を設定します。
     * @return ログイン、ログアウト、アクションの実行などを行う AuthContextを返します。
     */    
    public synchronized AuthContext createAuthContext(
        String provider, String appName, String callbackHandler, Map arg)
            throws LoginException, NoSuchAlgorithmException {
        // Saved so the finally block can put back the caller's loader whatever happens.
        ClassLoader CURRENT_CLASSLOADER = Thread.currentThread().getContextClassLoader();
        Subject subject = new Subject();
        if (provider == null || provider.length() == 0 || "".equals(provider)) {
            provider = getDefaultAuthProviderType();
        }
        try {
            CallbackHandler callback = createCallbackHandler(callbackHandler, arg);
            Configuration conf = ConfigurationFactory.getConfiguration(
                provider, null);
            // The LoginContext created below reads its login module entries for appName from the
            // installed Configuration, so it must be set before that constructor runs.
            Configuration.setConfiguration(conf);
            ClassLoader USER_CLASSLOADER = getUserClassLoader(conf);
            // A null loader, as for a class from the bootstrap loader, leaves the caller's context
            // loader in place.
            if (USER_CLASSLOADER != null) {
                // Lets the login modules named by the provider's configuration be found through
                // the provider's own loader.
                Thread.currentThread().setContextClassLoader(USER_CLASSLOADER);
            }
            LoginContext lc = new LoginContext(
                appName, subject, callback);
            return new AuthContextImpl(lc, getPolicy(provider), provider);
        } catch(LoginException e) {
            // Login failures are printed and rethrown; NoSuchAlgorithmException and
            // IllegalArgumentException pass up unprinted, and the finally block runs in every
            // case.
            e.printStackTrace();
            throw e;
        } finally {
            Thread.currentThread().setContextClassLoader(CURRENT_CLASSLOADER);
            Configuration.setConfiguration(ORIGINAL_CONFIGURATION);
        }
    }

    private ClassLoader getUserClassLoader(Configuration configuration) {
        if (configuration instanceof ConfigurationProxy) {
            // For a proxy, the wrapped provider's class decides the loader, not the proxy's own
            // class.
            return ((ConfigurationProxy)configuration).getProvider().getClass().getClassLoader();
        }
        return configuration.getClass().getClassLoader();
    }
    
    
    private AuthzPolicy getPolicy(String provider) {
        try {
            // With no policy registered for the type, a proxy over DefaultPolicySpi labelled
            // "null" is used, so a missing policy does not fail creation.
            return AuthzPolicy.getAuthzPolicy(provider, null);
        } catch(NoSuchAlgorithmException e) {
            return new AuthzPolicyProxy(new DefaultPolicySpi(null), null, "null");
        }
    }

    private static CallbackHandler createCallbackHandler(String callbackHandler, Map args) {
        // Only MapCallbackHandler's fully qualified class name is accepted; null or any other name
        // throws IllegalArgumentException.
        if (callbackHandler == null) {
            throw new IllegalArgumentException();
        } else if (callbackHandler.equals(MapCallbackHandler.class.getName())) {
            return new MapCallbackHandler(args);
        }
        throw new IllegalArgumentException();
    }

    private static class NullPolicySpi extends AuthzPolicySpi {
        protected PermissionCollection getPermissions(Collection p) {
            return super.getPermissions(p);
        }
        protected boolean implies(Collection p, Permission permission) {
            return false;
        }
    }
}
