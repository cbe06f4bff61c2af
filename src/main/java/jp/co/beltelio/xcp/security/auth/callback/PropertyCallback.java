/*
 * Holds a map that a handler supplies through setMap for a login module to read; getMap returns
 * null until it is set.
 */
package jp.co.beltelio.xcp.security.auth.callback;

import java.util.Map;

import javax.security.auth.callback.Callback;

/**
 * LoginModule向けへ渡される引数を要求するためのCallbackです。
 * 受け取ったcallbackハンドラで setMapして使用します。
 */
public class PropertyCallback implements Callback {

    private Map args;
    
    public PropertyCallback() {
    }
    
    public Map getMap() {
        return args;
    }
    
    public void setMap(Map args) {
        this.args = args;
    }
}
