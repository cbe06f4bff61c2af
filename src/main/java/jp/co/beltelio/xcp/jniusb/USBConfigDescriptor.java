/*
 * Wraps one device configuration named by a USB stack address. The constructor has the stack fill
 * it at once, and getInterfaces walks one level down.
 */
package jp.co.beltelio.xcp.jniusb;

import java.util.ArrayList;

/**
 * One configuration of a device.
 */
public class USBConfigDescriptor {

	private final byte[] address;
	private int bConfigurationValue;

	USBConfigDescriptor(byte[] address) {
		this.address = address;
		USBCore.getJniMaster().initConfigDescriptor(this);
	}

	public byte[] getAddress() {
		return address;
	}

	public int getBConfigurationValue() {
		return bConfigurationValue;
	}

	void setBConfigurationValue(int bConfigurationValue) {
		this.bConfigurationValue = bConfigurationValue;
	}

	/**
	 * The configuration's interfaces, as USBInterfaceInfo.
	 */
	public ArrayList getInterfaces() {
		ArrayList interfaces = new ArrayList();
		// The stack is asked again on each call, so every call builds new USBInterfaceInfo
		// objects, even for the same interfaces.
		ArrayList addresses = USBCore.getJniMaster().getInterfacAddreses(this);
		for (int i = 0; i < addresses.size(); i++) {
			interfaces.add(new USBInterfaceInfo((byte[])addresses.get(i)));
		}
		return interfaces;
	}
}
