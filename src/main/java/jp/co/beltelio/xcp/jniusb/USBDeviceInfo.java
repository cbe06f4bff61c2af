/*
 * Identifies one device on a bus by its stack address. The constructor has the stack fill this
 * info first, then builds the descriptor from the same address. Equality and hash use only the
 * address bytes, so infos built in separate bus scans for the same device compare equal.
 */
package jp.co.beltelio.xcp.jniusb;

import java.util.Arrays;

/**
 * One device on a bus. Two infos are equal when they name the same device address.
 */
public class USBDeviceInfo {

	private final byte[] address;
	private final USBBusInfo busInfo;
	private final USBDeviceDescriptor descriptor;
	private String filename;

	public USBDeviceInfo(byte[] address, USBBusInfo busInfo) {
		this.address = address;
		this.busInfo = busInfo;
		USBCore.getJniMaster().initUsbDevice(this);
		this.descriptor = new USBDeviceDescriptor(address);
	}

	public byte[] getAddress() {
		return address;
	}

	/**
	 * The address as hex text, for logs.
	 */
	public String getPointer() {
		// e.g. address {0x01, 0xAB} gives "01ab".
		return Utility.to_s(address).replace(" ", "");
	}

	public USBBusInfo getBusInfo() {
		return busInfo;
	}

	public String getFilename() {
		return filename;
	}

	void setFilename(String filename) {
		this.filename = filename;
	}

	public USBDeviceDescriptor getDescriptor() {
		return descriptor;
	}

	public boolean equals(Object obj) {
		return (obj instanceof USBDeviceInfo) && Arrays.equals(address, ((USBDeviceInfo)obj).address);
	}

	public int hashCode() {
		return Arrays.hashCode(address);
	}

	public String toString() {
		// Prints "?" in place of the bus directory when there is no bus; an unset filename prints
		// as "null".
		return "USBDevice " + (busInfo != null ? busInfo.getDirname() : "?") + "/" + filename + " " + descriptor;
	}
}
