package jp.co.beltelio.xcp.hotplugd;

import jp.co.beltelio.xcp.jniusb.JNIUSBException;

/**
 * USBの挿入・抜去イベントの発生元を表すインターフェイス。
 */
public interface UsbEventSource {
	/**
	 * Waits for the next USB event.
	 * @param millis how long to wait
	 * @return the event, never null
	 * @throws JNIUSBException on a timeout, or when the event cannot be handled
	 */
	public UsbEvent poll(long millis) throws JNIUSBException;
}
