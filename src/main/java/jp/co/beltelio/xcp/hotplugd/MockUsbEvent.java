/*
 * Builds a UsbEvent from fixed values given to the constructor. Each getter returns its stored
 * value as is, so an event can be created without polling a device.
 */
package jp.co.beltelio.xcp.hotplugd;

import jp.co.beltelio.xcp.hotplugd.driverinfo.MockUsbDeviceDescriptor;
import jp.co.beltelio.xcp.hotplugd.usbdata.UsbBus;
import jp.co.beltelio.xcp.hotplugd.usbdata.UsbDeviceDescriptor;

public class MockUsbEvent implements UsbEvent {
	private UsbEvent.EventType type;
	private UsbBus bus;
	private UsbDeviceDescriptor descriptor;
	
	public MockUsbEvent(UsbEvent.EventType type, UsbBus bus, MockUsbDeviceDescriptor descriptor) {
		this.type = type;
		this.bus = bus;
		this.descriptor = descriptor;
	}
	
	
	public UsbBus getBus() {
		return bus;
	}

	public UsbDeviceDescriptor getDeviceDescriptor() {
		return descriptor;
	}

	public EventType getEventType() {
		return type;
	}
}
