package jp.co.beltelio.xcp.jniusb;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the device's USB hot-plug event source: the attach and detach events of the
 * simulated bus (JNIUSBConnector, whose console lines "reader attach" and "reader detach" make
 * them), in order. Like a hot-plug socket, it listens from the first getEvent on: that call first
 * reports the devices already on the bus as attached.
 */
public class USBEventMgr {

	private static final LinkedBlockingQueue events = new LinkedBlockingQueue();
	private static boolean listening;

	static {
		// Loads the bus, so its console lines are served once events are awaited.
		JNIUSBConnector.getInstance();
	}

	private USBEventMgr() {
	}

	/**
	 * The next event, or null where none came within ms milliseconds.
	 */
	public static USBEvent getEvent(int ms) {
		synchronized (USBEventMgr.class) {
			if (!listening) {
				listening = true;
				events.addAll(JNIUSBConnector.getInstance().attachEvents());
			}
		}
		try {
			return (USBEvent)events.poll(ms, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return null;
		}
	}

	static synchronized void post(USBEvent event) {
		if (listening) {
			events.add(event);
		}
	}
}
