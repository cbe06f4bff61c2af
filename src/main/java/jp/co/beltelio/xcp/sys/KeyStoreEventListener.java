/*
 * Callback for key-store change events passed on by KeyStoreEventManager.
 */
package jp.co.beltelio.xcp.sys;

public interface KeyStoreEventListener {
    public void onKeyStoreChanged(KeyStoreEvent event);
}
