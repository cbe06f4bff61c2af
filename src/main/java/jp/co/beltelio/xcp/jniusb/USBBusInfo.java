package jp.co.beltelio.xcp.jniusb;

import java.util.ArrayList;

/**
 * One USB bus; its devices are listed afresh on each getDevices call.
 */
public class USBBusInfo {

	private final byte[] address;
	private String dirname;

	public USBBusInfo(byte[] address) {
		this.address = address;
		// The stack sets dirname during this call, so toString prints "null" for it until the call
		// has run.
		USBCore.getJniMaster().initUsbBus(this);
	}

	public byte[] getAddress() {
		return address;
	}

	public String getDirname() {
		return dirname;
	}

	void setDirname(String dirname) {
		this.dirname = dirname;
	}

	/**
	 * The devices now on this bus, as USBDeviceInfo.
	 */
	public ArrayList getDevices() {
		ArrayList devices = new ArrayList();
		// The stack is queried on each call and every device gets a new USBDeviceInfo, so compare
		// them with equals, not ==.
		ArrayList addresses = USBCore.getJniMaster().getDeviceAddresses(this);
		for (int i = 0; i < addresses.size(); i++) {
			devices.add(new USBDeviceInfo((byte[])addresses.get(i), this));
		}
		return devices;
	}

	public String toString() {
		return "USBBus " + dirname + " [" + Utility.to_s(address) + "]";
	}
}
