/*
 * Converts a native USB event, or its type byte plus device info, into the UsbEvent that Hotplug
 * reads, wrapping the device descriptor in a JNIUsbDeviceDescriptor.
 */
package jp.co.beltelio.xcp.hotplugd;

import jp.co.beltelio.xcp.hotplugd.usbdata.UsbBus;
import jp.co.beltelio.xcp.hotplugd.usbdata.UsbDeviceDescriptor;
import jp.co.beltelio.xcp.jniusb.USBDeviceInfo;
import jp.co.beltelio.xcp.jniusb.USBEvent;

public class JNIUsbEvent implements UsbEvent {
	private EventType type;
	private UsbDeviceDescriptor descriptor;
	public JNIUsbEvent(USBEvent event) {
		// Only USB_EVENT_TYPE_ATTACH maps to ATTACHED; every other type value becomes DETACHED.
		if (event.getType() == USBEvent.USB_EVENT_TYPE_ATTACH) {
			this.type = EventType.ATTACHED;
		} else {
			this.type = EventType.DETACHED;			
		}
		this.descriptor = new JNIUsbDeviceDescriptor(event.getUSBDeviceInfo().getDescriptor());
	}
	public JNIUsbEvent(byte eventType, USBDeviceInfo info) {
		// Same mapping as the other constructor: any byte other than USB_EVENT_TYPE_ATTACH is
		// treated as a detach.
		if (eventType == USBEvent.USB_EVENT_TYPE_ATTACH) {
			this.type = EventType.ATTACHED;
		} else {
			this.type = EventType.DETACHED;			
		}
		this.descriptor = new JNIUsbDeviceDescriptor(info.getDescriptor());		
	}
	
	public UsbDeviceDescriptor getDeviceDescriptor() {
		return this.descriptor;
	}

	public EventType getEventType() {
		return this.type;
	}
	
	public UsbBus getBus() {
		// A new UsbBus is built on each call; no bus data from the native event is kept.
		return new UsbBus();
	}	
}
