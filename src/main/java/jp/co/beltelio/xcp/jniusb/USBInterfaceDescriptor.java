/*
 * Describes one alternate setting of an interface, named by its stack address. The constructor has
 * the stack fill the interface number and alternate setting, which USBInterface passes when
 * claiming and releasing.
 */
package jp.co.beltelio.xcp.jniusb;

import java.util.ArrayList;

/**
 * One alternate setting of an interface, with its endpoints.
 */
public class USBInterfaceDescriptor {

	private final byte[] address;
	private int bInterfaceNumber;
	private int bAlternateSetting;

	USBInterfaceDescriptor(byte[] address) {
		this.address = address;
		USBCore.getJniMaster().initInterfaceDescriptor(this);
	}

	public byte[] getAddress() {
		return address;
	}

	public int getBInterfaceNumber() {
		return bInterfaceNumber;
	}

	void setBInterfaceNumber(int bInterfaceNumber) {
		this.bInterfaceNumber = bInterfaceNumber;
	}

	public int getBAlternateSetting() {
		return bAlternateSetting;
	}

	void setBAlternateSetting(int bAlternateSetting) {
		this.bAlternateSetting = bAlternateSetting;
	}

	/**
	 * The endpoints in descriptor order, as USBEndpointDescriptor.
	 */
	public ArrayList getEndpoints() {
		ArrayList endpoints = new ArrayList();
		// The stack is asked on every call and new descriptors are built each time;
		// USBInterface.getEndpoint indexes into this list, so its index counts in this order.
		ArrayList addresses = USBCore.getJniMaster().getEndpointAddresses(this);
		for (int i = 0; i < addresses.size(); i++) {
			endpoints.add(new USBEndpointDescriptor((byte[])addresses.get(i)));
		}
		return endpoints;
	}
}
