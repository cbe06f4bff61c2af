package jp.co.beltelio.xcp.jniusb;

/**
 * One alternate setting of an opened device's interface.
 */
public class USBInterface {

	private final USBDevice device;
	private final USBInterfaceDescriptor desc;

	USBInterface(USBDevice device, USBInterfaceDescriptor desc) {
		this.device = device;
		this.desc = desc;
	}

	public void claimInterface() throws JNIUSBException {
		// The descriptor's alternate setting is claimed along with its interface number.
		USBCore.getJniMaster().claimInterface(device.getHandle(), desc.getBInterfaceNumber(), desc.getBAlternateSetting());
	}

	public void releaseInterface() throws JNIUSBException {
		USBCore.getJniMaster().releaseInterface(device.getHandle(), desc.getBInterfaceNumber());
	}

	/**
	 * The endpoint at this index in the interface descriptor's order.
	 */
	public USBEndpoint getEndpoint(int index) {
		// Each call asks the stack again and builds new descriptors, and an index outside the list
		// throws IndexOutOfBoundsException.
		return new USBEndpoint(device, (USBEndpointDescriptor)desc.getEndpoints().get(index));
	}
}
