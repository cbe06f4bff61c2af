package jp.co.beltelio.xcp.hotplugd;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import jp.co.beltelio.xcp.jniusb.JNIUSBException;

/**
 * A UsbEventSource without USB: it gives the events added to it, in order, and times out like the
 * JNI source when there is none.
 */
public class MockUsbEventSource implements UsbEventSource {
	private final LinkedBlockingQueue events = new LinkedBlockingQueue();

	public void addEvent(UsbEvent event) {
		events.add(event);
	}

	public UsbEvent poll(long millis) throws JNIUSBException {
		UsbEvent event;
		try {
			event = (UsbEvent)events.poll(millis, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new JNIUSBException("interrupted");
		}
		if (event == null) {
			throw new JNIUSBException("timeout");
		}
		return event;
	}
}
