package jp.co.beltelio.xcp.jniusb;

/**
 * An open device, as the USB stack names it.
 */
public class USBDeviceHandle {

	private final byte[] address;

	/**
	 * The constructor is package-private, so only this package creates handles.
	 */
	USBDeviceHandle(byte[] address) {
		this.address = address;
	}

	public byte[] getAddress() {
		return address;
	}
}
