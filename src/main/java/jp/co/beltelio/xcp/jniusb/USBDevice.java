/*
 * Drives one device through the USB stack. open stores the handle the stack returns, and close,
 * reset, setConfiguration, controlMessage and the USBInterface and USBEndpoint objects made from
 * this device all pass that stored handle back, so open comes before them.
 */
package jp.co.beltelio.xcp.jniusb;

import java.util.ArrayList;

/**
 * A device to open and talk to; built from its USBDeviceInfo (which may be null: then nothing
 * but toString works).
 */
public class USBDevice {

	private final USBDeviceInfo deviceInfo;
	private USBDeviceHandle handle;

	public USBDevice(USBDeviceInfo deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	public void open() throws JNIUSBException {
		handle = USBCore.getJniMaster().open(deviceInfo);
	}

	public void close() throws JNIUSBException {
		USBCore.getJniMaster().close(handle);
	}

	public void reset() throws JNIUSBException {
		USBCore.getJniMaster().reset(handle);
	}

	/**
	 * The device's configurations, as USBConfigDescriptor.
	 */
	public ArrayList getConfigurations() {
		ArrayList configurations = new ArrayList();
		// Configurations come from the device info, not the handle, so this works before open.
		ArrayList addresses = USBCore.getJniMaster().getConfigAddresses(deviceInfo);
		for (int i = 0; i < addresses.size(); i++) {
			configurations.add(new USBConfigDescriptor((byte[])addresses.get(i)));
		}
		return configurations;
	}

	public void setConfiguration(USBConfigDescriptor configuration) throws JNIUSBException {
		USBCore.getJniMaster().setConfiguration(handle, configuration);
	}

	public USBInterface getInterface(USBInterfaceDescriptor desc) {
		return new USBInterface(this, desc);
	}

	public byte[] controlMessage(USBDeviceRequest request) throws JNIUSBException {
		return USBCore.getJniMaster().controlMessage(handle, request);
	}

	/**
	 * Package-private: USBInterface and USBEndpoint read the handle here on each call, so they use
	 * whatever handle the latest open stored.
	 */
	USBDeviceHandle getHandle() {
		return handle;
	}

	public String toString() {
		// String.valueOf gives "null" for a null device info, so this still works for a device
		// made without one.
		return String.valueOf(deviceInfo);
	}
}
