package jp.co.beltelio.xcp.jniusb;

/**
 * One endpoint of an interface.
 */
public class USBEndpointDescriptor {

	private final byte[] address;
	private int bEndpointAddress;

	USBEndpointDescriptor(byte[] address) {
		this.address = address;
		// The stack sets bEndpointAddress here; until then it reads 0.
		USBCore.getJniMaster().initEndpointDescriptor(this);
	}

	public byte[] getAddress() {
		return address;
	}

	/**
	 * The endpoint number, with 0x80 set for IN endpoints.
	 */
	public int getBEndpointAddress() {
		return bEndpointAddress;
	}

	void setBEndpointAddress(int bEndpointAddress) {
		this.bEndpointAddress = bEndpointAddress;
	}
}
