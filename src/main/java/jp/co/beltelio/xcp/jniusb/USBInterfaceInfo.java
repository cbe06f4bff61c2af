package jp.co.beltelio.xcp.jniusb;

import java.util.ArrayList;

/**
 * One interface of a configuration, with its alternate settings.
 */
public class USBInterfaceInfo {

	private final byte[] address;

	USBInterfaceInfo(byte[] address) {
		this.address = address;
		USBCore.getJniMaster().initInterface(this);
	}

	public byte[] getAddress() {
		return address;
	}

	/**
	 * The alternate settings, as USBInterfaceDescriptor.
	 */
	public ArrayList getAltsettings() {
		ArrayList altsettings = new ArrayList();
		// The alternate settings are listed afresh from the stack on every call.
		ArrayList addresses = USBCore.getJniMaster().getAltsettingAddresses(this);
		for (int i = 0; i < addresses.size(); i++) {
			altsettings.add(new USBInterfaceDescriptor((byte[])addresses.get(i)));
		}
		return altsettings;
	}
}
