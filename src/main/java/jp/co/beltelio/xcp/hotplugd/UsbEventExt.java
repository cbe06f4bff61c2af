/*
 * Extends UsbEvent with one accessor that returns a byte array address.
 */
package jp.co.beltelio.xcp.hotplugd;

/**
 * ホットプラグデーモン拡張のUSBイベントを表すインターフェイス。
 */
public interface UsbEventExt extends UsbEvent {
    byte[] getCrInfoAddress();
}
