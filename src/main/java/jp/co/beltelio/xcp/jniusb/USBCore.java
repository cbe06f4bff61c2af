/*
 * Static entry point to the USB layer: it picks the JNIMaster implementation, lists buses and
 * searches devices. getBusses calls initUsb before each listing. findDevice walks every device on
 * every bus and returns the first whose descriptor matches both ids, or null.
 */
package jp.co.beltelio.xcp.jniusb;

import java.util.ArrayList;
import java.util.Iterator;

public class USBCore {
	private static boolean test = false;
	private static boolean initialized = false;

	private USBCore() {}

	/**
	 * Synchronized so two threads cannot run the JNI initialization at the same time.
	 */
	private static synchronized void initUsb() {
		if (initialized)
			return;
		getJniMaster().initUsb();
	}

	public static ArrayList getBusses() {
		initUsb();
		return getJniMaster().getBusses();
	}

	public static USBDeviceInfo findDevice(int idVendor, int idProduct) {
		Utility.puts(new StringBuffer().append("Find Device... Vendor: ").
				append(idVendor).append(" Product: ").
				append(idProduct).toString());
		ArrayList buses = getBusses();
		Iterator itBus = buses.iterator();
		while (itBus.hasNext()) {
			USBBusInfo bus = (USBBusInfo)itBus.next();
			Iterator itDev = bus.getDevices().iterator();
			while (itDev.hasNext()) {
				USBDeviceInfo devInfo = (USBDeviceInfo)itDev.next();
				USBDeviceDescriptor desc = devInfo.getDescriptor();
				if (idVendor == desc.getIdVendor()
						&& idProduct == desc.getIdProduct()) {
					Utility.puts(new StringBuffer().
							append("Hit Device. Vendor: ").
							append(idVendor).
							append(" Product: ").
							append(idProduct).toString());
					return devInfo;
				}
			}
		}
		return null;
	}

	/**
	 * Decided on each call from the test flag: the mock when true, JNIUSBConnector otherwise.
	 */
	static JNIMaster getJniMaster() {
		return (test) ? JNIUSBConnectorMock.getInstance() :
			JNIUSBConnector.getInstance();
	}

	private static void toTestMode() {
		test = true;
	}
}
