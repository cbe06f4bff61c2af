/*
 * Answers JAAS callbacks from a map of strings: the user name and password are taken once when the
 * handler is built, and any other credential is looked up per callback by its key. The constructor
 * removes the password entry from the given map, so that map must allow removal, and later reads
 * of it no longer see the password.
 */
package jp.co.beltelio.xcp.security.auth.callback;

import java.io.IOException;
import java.util.Map;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * Map形式で与えられるCallbackHandlerです。
 */
public class MapCallbackHandler implements CallbackHandler {

    public static final String USERNAME = "userid";
    public static final String PASSWORD = "password";

    private final Map args;
    private String username = null;
    private char[] password = null;

    /**
     * パスワードはMapから削除して保持します。
     * @param args ここに与えるキーから値を取り出します。
     */
    public MapCallbackHandler(Map args) {
        this.args = args;
        this.username = getUserName(args);
        this.password = getPassword(args);
    }

    private static String getUserName(Map map) {
        String userid = (String) map.get(USERNAME);
        return userid;
    }
    
    private static char[] getPassword(Map map) {
        // Removing rather than reading means a second handler built on the same map gets a null
        // password.
        String password = (String) map.remove(PASSWORD);
        char[] array = null;
        if (password != null) {
            array = password.toCharArray();
            password = null;
        }
        return array;
    }
    
    public void handle(Callback[] callbacks)
        throws IOException, UnsupportedCallbackException {
        // Callbacks are filled in order, so an unsupported one throws after earlier ones were
        // already set.
        for (int i=0; i<callbacks.length; i++) {
            if (callbacks[i] instanceof NameCallback) {
                ((NameCallback)callbacks[i]).setName(username);
            } else if(callbacks[i] instanceof PasswordCallback) {
                ((PasswordCallback)callbacks[i]).setPassword(password);
            } else if (callbacks[i] instanceof CredentialCallback) {
                CredentialCallback callback = (CredentialCallback)callbacks[i];
                Object credential = args.get(callback.getKey());
                // A missing key and a non-String value both give the callback null text.
                if (credential instanceof String) {
                    callback.setText(((String)credential));
                } else {
                    callback.setText(null);
                }
            } else {
                throw new UnsupportedCallbackException(
                    callbacks[i], "accpetable only Name/Password/MapCallback:" +
                    callbacks[i].getClass().getName());
            }
        }
    }
}
