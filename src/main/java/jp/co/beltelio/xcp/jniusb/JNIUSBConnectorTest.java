/*
 * Manual driver that exercises the USB layer against attached devices and prints results through
 * Utility.puts. The device tests follow one pattern. Each finds a device by vendor and product id
 * through USBCore, opens it, and sets its first configuration. It then claims the first altsetting
 * of the first interface, exchanges control or bulk messages, releases the interface, and closes
 * the device in a finally block. main collects test methods by name through reflection, and run
 * invokes each in turn; only testPowerOn is listed.
 */
package jp.co.beltelio.xcp.jniusb;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;

public class JNIUSBConnectorTest {
	private static int HUB_VENDOR = 0x5e3;
	private static int HUB_PRODUCT = 0x608;
	private static int CCID_PANASONIC_VENDOR = 0x4da;
	private static int CCID_PANASONIC_PRODUCT = 0x117a;
	private static int CCID_NTTCOM_VENDOR = 0x4e6;
	private static int CCID_NTTCOM_PRODUCT = 0x511a;

	/**
	 * Selects the vendor/product pair the card reader tests search for. Switch both values
	 * together to target the other pair.
	 */
	private static int CCID_VENDOR = CCID_PANASONIC_VENDOR;
	private static int CCID_PRODUCT = CCID_PANASONIC_PRODUCT;
	/**
	 * Shared counter for the CCID sequence byte, changed only through getSequenceNumber.
	 */
	private static byte seq = 0;

	public static void testDumpUsbBus() {
		// Prints each bus object from the JNIMaster implementation that USBCore selects.
		ArrayList ary = USBCore.getBusses();
		for (Iterator it = ary.iterator(); it.hasNext();) {
			Utility.puts(it.next());
		}
	}

	public static void testPrintDevices() {
		for (Iterator itBus = USBCore.getBusses().iterator();
				itBus.hasNext();) {
			USBBusInfo busInfo = (USBBusInfo)itBus.next();
			for (Iterator itDev = busInfo.getDevices().iterator();
					itDev.hasNext();) {
				USBDeviceInfo devInfo = (USBDeviceInfo)itDev.next();
				Utility.puts(new USBDevice(devInfo));
			}
		}
	}

	public static void testFindUsbHub() {
		USBDeviceInfo targetInfo = USBCore.findDevice(
				HUB_VENDOR, HUB_PRODUCT);
		// The wrapper is built before the null check, so only targetInfo tells whether the hub was
		// found.
		USBDevice target = new USBDevice(targetInfo);
		if (targetInfo != null) {
			Utility.puts("Hit TargetDevice !!");
		} else {
			Utility.puts("TargetDevice is not found...");
		}
	}

	public static void testPrintHubStatus() {
		USBDevice target = new USBDevice(USBCore.findDevice(
				HUB_VENDOR, HUB_PRODUCT));
		if (target == null) {
			Utility.puts("USB2.0 Hub is not connected.");
			return;
		}

		// When open fails the test returns without calling close.
		try {
			target.open();
		} catch (JNIUSBException e) {
			e.printStackTrace();
			return;
		}

		// get(0) throws IndexOutOfBoundsException if the device reports no configuration. The
		// configuration is set before the interface is claimed.
		USBConfigDescriptor conDesc =
			(USBConfigDescriptor)target.getConfigurations().get(0);

		try {
			target.setConfiguration(conDesc);
			USBInterfaceInfo info =
				(USBInterfaceInfo)conDesc.getInterfaces().get(0);
			USBInterfaceDescriptor desc =
				(USBInterfaceDescriptor)info.getAltsettings().get(0);
			USBInterface usbi = target.getInterface(desc);
			usbi.claimInterface();

			// Per the USB standard, bmRequestType 0xA0 is a device-to-host class request addressed
			// to the device, so this reads the hub-wide status.
			byte[] hub_status = target.controlMessage(
					new USBDeviceRequest(0xA0, // 10100000
							0x00, // GET_STATUS
							0x0, 0x0, 4));
			Utility.puts("Hub Status: " + Utility.to_s(hub_status));

			// 0xA3 addresses recipient type "other". The port number i, from 1 to 4, goes in the
			// fourth argument, so each port's status is read in turn.
			for (int i = 1; i <= 4; i++) {
				byte[] port_status = target.controlMessage(
						new USBDeviceRequest(0xA3, // 10100011
								0x00, // GET_STATUS
								0x0, i, 4));
				Utility.puts("Port" + i + " Status: " +
						Utility.to_s(port_status));
			}
			usbi.releaseInterface();
		} catch (JNIUSBException e) {
			e.printStackTrace();
		} finally {
			// close runs on success and failure alike. Its own exception is dropped so it cannot
			// replace the earlier one.
			try {
				target.close();
			} catch (JNIUSBException e) {
			}
		}
	}

	/**
	 * Synchronized so concurrent callers get distinct values. Pre-increment makes the first value
	 * 1, and byte arithmetic wraps 127 to -128 on the 128th call.
	 */
	private static synchronized byte getSequenceNumber() {
		return ++seq;
	}

	/*
	 * send : bulkWrite -> bo
	 * recv : bulkRead -> bi
	 */
	public static void testPrintCardReaderStatus() {
		USBDevice target = new USBDevice(USBCore.findDevice(
				CCID_VENDOR, CCID_PRODUCT));
		if (target == null) {
			Utility.puts("CardReader is not connected.");
			return;
		}

		try {
			target.open();
		} catch (JNIUSBException e) {
			e.printStackTrace();
			return;
		}

		USBConfigDescriptor conDesc =
			(USBConfigDescriptor)target.getConfigurations().get(0);

		try {
			target.setConfiguration(conDesc);
			USBInterfaceInfo info =
				(USBInterfaceInfo)conDesc.getInterfaces().get(0);
			USBInterfaceDescriptor desc =
				(USBInterfaceDescriptor)info.getAltsettings().get(0);
			USBInterface usbi = target.getInterface(desc);
			usbi.claimInterface();

			// This local seq shadows the field, so the request and the expected reply carry the
			// same number.
			byte seq = getSequenceNumber();
			// CCID bulk messages start with a 10-byte header: byte 0 is the message type, bytes 1
			// to 4 the payload length (left zero here), byte 5 the slot and byte 6 the sequence.
			byte[] data = new byte[10];
			data[0] = 0x65; // Product GetSlotStatus
			data[5] = 0x00; // SlotNumber
			data[6] = seq;
			Utility.puts("BulkWrite to CardReader");
			// Endpoint index 0 is used for the bulk write, and index 1 for the read below.
			usbi.getEndpoint(0).bulkWrite(data);

			data = new byte[10];
			data[0] = (byte)0x81; // Product SlotStatus
			data[5] = 0x00; // SlotNumber
			data[6] = seq;
			Utility.puts("BulkRead from CardReader");
			usbi.getEndpoint(1).bulkRead(data);
			// Printed after bulkRead, so the dump shows whatever the read left in the buffer.
			Utility.puts("Result of BulkRead: " + Utility.to_s(data));
			usbi.releaseInterface();
		} catch (JNIUSBException e) {
			e.printStackTrace();
		} finally {
			try {
				target.close();
			} catch (JNIUSBException e) {
			}
		}
	}

	public static void testNotifiedInsertCard() {
		USBDevice target = new USBDevice(USBCore.findDevice(
				CCID_VENDOR, CCID_PRODUCT));
		if (target == null) {
			Utility.puts("CardReader is not connected.");
			return;
		}

		try {
			target.open();
		} catch (JNIUSBException e) {
			e.printStackTrace();
			return;
		}

		USBConfigDescriptor conDesc =
			(USBConfigDescriptor)target.getConfigurations().get(0);

		try {
			target.setConfiguration(conDesc);
			USBInterfaceInfo info =
				(USBInterfaceInfo)conDesc.getInterfaces().get(0);
			USBInterfaceDescriptor desc =
				(USBInterfaceDescriptor)info.getAltsettings().get(0);
			USBInterface usbi = target.getInterface(desc);
			// Claims and immediately releases the interface, with no message exchanged in between.
			usbi.claimInterface();
			usbi.releaseInterface();
		} catch (JNIUSBException e) {
			e.printStackTrace();
		} finally {
			try {
				target.close();
			} catch (JNIUSBException e) {
			}
		}
	}

	public static void testPowerOn() {
		// Searches for its own literal vendor/product pair rather than CCID_VENDOR and
		// CCID_PRODUCT.
		USBDevice target = new USBDevice(USBCore.findDevice(
				0x76d, 0x7));
		if (target == null) {
			Utility.puts("CardReader is not connected.");
			return;
		}

		try {
			target.open();
		} catch (JNIUSBException e) {
			e.printStackTrace();
			return;
		}

		USBConfigDescriptor conDesc =
			(USBConfigDescriptor)target.getConfigurations().get(0);

		try {
			target.setConfiguration(conDesc);
			USBInterfaceInfo info =
				(USBInterfaceInfo)conDesc.getInterfaces().get(0);
			USBInterfaceDescriptor desc =
				(USBInterfaceDescriptor)info.getAltsettings().get(0);
			USBInterface usbi = target.getInterface(desc);
			usbi.claimInterface();

			byte seq = getSequenceNumber();
			byte[] data = new byte[10];
			data[0] = 0x62; // Product IccPowerOn
			data[5] = 0x00; // SlotNumber
			data[6] = seq;
			data[7] = 0x01; // BIntPowerSelect 5V:1
			Utility.puts("BulkWrite to CardReader: PowerOn");
			usbi.getEndpoint(0).bulkWrite(data);

			// 128 bytes leave room for a data block payload after the 10-byte header. The buffer
			// is dumped before and after the read from endpoint index 2.
			data = new byte[128];
			data[0] = (byte)0x80; // Product DataBlock
			data[5] = 0x00; // SlotNumber
			data[6] = seq;
			Utility.puts("BulkRead from CardReader: PowerOn: " + Utility.to_s(data));
			usbi.getEndpoint(2).bulkRead(data);
			Utility.puts("Result of BulkRead: PowerOn: " + Utility.to_s(data));
			usbi.releaseInterface();
		} catch (JNIUSBException e) {
			e.printStackTrace();
		} finally {
			try {
				target.close();
			} catch (JNIUSBException e) {
			}
		}
	}

	/**
	 * Each method is invoked as static with no arguments. An exception is printed and the loop
	 * moves on, so one failing test does not stop later ones, though its END banner is skipped.
	 */
	private void run(ArrayList testMethods) {
		Method m;
		for (int i = 0; i < testMethods.size(); i++) {
			m = (Method)testMethods.get(i);
			try {
				Utility.puts("============== START: "+m.getName()+" ==============");
				m.invoke(null, null);
				Utility.puts("============== END: "+m.getName()+" ==============");
				Utility.puts();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void main(String[] args) throws
			ClassNotFoundException, NoSuchMethodException {
		JNIUSBConnectorTest test = new JNIUSBConnectorTest();
		Class clazz = test.getClass();

		ArrayList ary = new ArrayList();
		// getMethod finds only public methods. Add more names here to run them in list order.
		ary.add(clazz.getMethod("testPowerOn", null));

		test.run(ary);
	}
}
