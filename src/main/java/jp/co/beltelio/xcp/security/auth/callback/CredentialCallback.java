/*
 * Carries one named credential besides name and password: the key is fixed at construction, a
 * handler fills the text, and a login module reads it back.
 */
package jp.co.beltelio.xcp.security.auth.callback;

import javax.security.auth.callback.Callback;

/**
 * Credential、つまり NameやPassword以外の情報を保持するためのCallbackです。
 * 受け取ったCallbackを開くためにはcallback自身にkeyを与え、
 * LoginModuleが読み取る処理を実装する必要があります。
 */
public class CredentialCallback implements Callback {

    private final String key;
    /**
     * Stays null until a handler calls setText.
     */
    private String value = null;
    
    public CredentialCallback(String key) {
        this.key = key;
    }
    
    public String getKey() {
        return key;
    }
    
    public void setText(String value) {
        this.value = value;
    }
    
    public String getText() {
        return value;
    }
}
