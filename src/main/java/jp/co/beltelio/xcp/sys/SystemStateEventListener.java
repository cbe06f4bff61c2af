/*
 * Callback that receives a SystemStateEvent when the system state changes.
 */
package jp.co.beltelio.xcp.sys;

public interface SystemStateEventListener {
    public void onSystemStateChanged(SystemStateEvent e);
}
