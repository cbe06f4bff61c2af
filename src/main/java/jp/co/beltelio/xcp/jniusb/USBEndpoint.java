/*
 * Moves data over one endpoint of an opened device. Each call takes the device's handle at call
 * time and the endpoint number from its descriptor, and hands both, with the caller's array and a
 * timeout, to the USB stack.
 */
package jp.co.beltelio.xcp.jniusb;

/**
 * One endpoint of a claimed interface. Reads fill the caller's array.
 */
public class USBEndpoint {

	/**
	 * Timeout in milliseconds for the calls that take none.
	 */
	private static final int defaultTimeout = 1000;

	private final USBDevice device;
	private final USBEndpointDescriptor desc;

	USBEndpoint(USBDevice device, USBEndpointDescriptor desc) {
		this.device = device;
		this.desc = desc;
	}

	public void bulkWrite(byte[] data) throws JNIUSBException {
		// The forms without a timeout use the one-second default; interruptRead has no such form,
		// so callers always give it a timeout.
		bulkWrite(data, defaultTimeout);
	}

	public void bulkWrite(byte[] data, int timeout) throws JNIUSBException {
		USBCore.getJniMaster().bulkWrite(device.getHandle(), desc.getBEndpointAddress(), data, timeout);
	}

	public void bulkRead(byte[] data) throws JNIUSBException {
		bulkRead(data, defaultTimeout);
	}

	public void bulkRead(byte[] data, int timeout) throws JNIUSBException {
		USBCore.getJniMaster().bulkRead(device.getHandle(), desc.getBEndpointAddress(), data, timeout);
	}

	public void interruptRead(byte[] data, int timeout) throws JNIUSBException {
		USBCore.getJniMaster().interruptRead(device.getHandle(), desc.getBEndpointAddress(), data, timeout);
	}
}
