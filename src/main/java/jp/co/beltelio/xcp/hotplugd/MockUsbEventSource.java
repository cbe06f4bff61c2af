package jp.co.beltelio.xcp.hotplugd;

import jp.co.beltelio.xcp.jniusb.JNIUSBException;

/**
 * A UsbEventSource without USB: no event comes, so poll waits the given time and times out like
 * the JNI source.
 */
public class MockUsbEventSource implements UsbEventSource {

	public UsbEvent poll(long millis) throws JNIUSBException {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Restores the interrupt flag for the caller, but the timeout is thrown anyway.
			Thread.currentThread().interrupt();
		}
		throw new JNIUSBException("timeout");
	}
}
