/*
 * Enumerates the simulated USB bus through USBCore after the console attaches the reader. It
 * checks the single bus, the device lookup by vendor and product, and the descriptor tree down to
 * the endpoints. The reader is detached first, so the lookup must return null with nothing
 * attached, and it is detached again in finally.
 */
package jp.co.beltelio.xcp.jniusb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

import host.Console;

/**
 * USB enumeration over the simulated bus (stub jniusb.JNIUSBConnector).
 */
class USBCoreTest {

	@Test
	void busesListTheAttachedReader() throws Exception {
		Console.execute("reader detach");
		assertNull(USBCore.findDevice(0x076d, 0x0007));
		Console.execute("reader attach");
		try {
			ArrayList buses = USBCore.getBusses();
			assertEquals(1, buses.size());
			USBBusInfo bus = (USBBusInfo)buses.get(0);
			assertEquals("001", bus.getDirname());
			USBDeviceInfo found = USBCore.findDevice(0x076d, 0x0007);
			assertEquals(bus.getDevices().get(0), found);
			assertNull(USBCore.findDevice(0x076d, 0x0008));
			// one configuration, interface and setting: interrupt in, bulk out, bulk in
			USBConfigDescriptor config = (USBConfigDescriptor)new USBDevice(found).getConfigurations().get(0);
			USBInterfaceDescriptor setting = (USBInterfaceDescriptor)((USBInterfaceInfo)config.getInterfaces().get(0)).getAltsettings().get(0);
			ArrayList endpoints = setting.getEndpoints();
			// Under the USB standard, bit 7 of an endpoint address marks an IN endpoint, so 0x81
			// and 0x83 are inputs and 0x02 is an output.
			assertEquals(0x81, ((USBEndpointDescriptor)endpoints.get(0)).getBEndpointAddress());
			assertEquals(0x02, ((USBEndpointDescriptor)endpoints.get(1)).getBEndpointAddress());
			assertEquals(0x83, ((USBEndpointDescriptor)endpoints.get(2)).getBEndpointAddress());
		} finally {
			Console.execute("reader detach");
		}
	}
}
