/*
 * Adapts the JNI USB device descriptor to UsbDeviceDescriptor by delegating each getter; the
 * class, subclass and protocol getters read the descriptor's bDeviceClass, bDeviceSubClass and
 * bDeviceProtocol values.
 */
package jp.co.beltelio.xcp.hotplugd;

import jp.co.beltelio.xcp.hotplugd.usbdata.UsbDeviceDescriptor;
import jp.co.beltelio.xcp.jniusb.USBDeviceDescriptor;

public class JNIUsbDeviceDescriptor implements UsbDeviceDescriptor {

	private USBDeviceDescriptor descriptor;
	/**
	 * Package-private constructor; JNIUsbEvent wraps each event's descriptor here.
	 */
	JNIUsbDeviceDescriptor(USBDeviceDescriptor descriptor) {
		this.descriptor = descriptor;
	}
	public int getIdProduct() {
		return descriptor.getIdProduct();
	}
	public int getIdVendor() {
		return descriptor.getIdVendor();
	}
	public int getDeviceClass() {
		return descriptor.getBDeviceClass();
	}
	public int getDeviceProtocol() {
		return descriptor.getBDeviceProtocol();
	}
	public int getDeviceSubClass() {
		return descriptor.getBDeviceSubClass();
	}
}
