package jp.co.beltelio.xcp.jniusb;

import java.util.ArrayList;

/**
 * The USB stack under the USB* classes. Objects are named by the stack's addresses (byte
 * arrays); each init method fills the passed object from the stack, and each get...Addresses
 * method lists the addresses of an object's children.
 */
interface JNIMaster {

	void initUsb();

	/** The buses, as USBBusInfo. */
	ArrayList getBusses();

	void initUsbBus(USBBusInfo busInfo);

	/**
	 * Each element is a byte[] address; USBBusInfo.getDevices wraps each one in a USBDeviceInfo.
	 */
	ArrayList getDeviceAddresses(USBBusInfo busInfo);

	byte[] getRootDeviceAddress(USBBusInfo busInfo);

	void initUsbDevice(USBDeviceInfo deviceInfo);

	/**
	 * Each element is the byte[] address of a configuration, which getConfigurations wraps in a
	 * USBConfigDescriptor.
	 */
	ArrayList getConfigAddresses(USBDeviceInfo deviceInfo);

	void initDeviceDescriptor(USBDeviceDescriptor desc);

	void initConfigDescriptor(USBConfigDescriptor desc);

	ArrayList getInterfacAddreses(USBConfigDescriptor desc);

	void initInterface(USBInterfaceInfo usbInterfaceInfo);

	ArrayList getAltsettingAddresses(USBInterfaceInfo usbInterfaceInfo);

	void initInterfaceDescriptor(USBInterfaceDescriptor desc);

	ArrayList getEndpointAddresses(USBInterfaceDescriptor desc);

	void initEndpointDescriptor(USBEndpointDescriptor desc);

	/**
	 * The returned handle is what every later call on the open device takes.
	 */
	USBDeviceHandle open(USBDeviceInfo deviceInfo) throws JNIUSBException;

	void close(USBDeviceHandle devHdl) throws JNIUSBException;

	void reset(USBDeviceHandle devHdl) throws JNIUSBException;

	void setConfiguration(USBDeviceHandle devHdl, USBConfigDescriptor cd) throws JNIUSBException;

	void claimInterface(USBDeviceHandle devHdl, int ifNumber, int altsetting) throws JNIUSBException;

	/** The bytes read for an IN request; null or an empty array for an OUT request. */
	byte[] controlMessage(USBDeviceHandle devHdl, USBDeviceRequest deviceRequest) throws JNIUSBException;

	void releaseInterface(USBDeviceHandle devHdl, int ifNumber) throws JNIUSBException;

	/**
	 * endpointId is the endpoint's bEndpointAddress, direction bit included, and timeout is in
	 * milliseconds, as USBEndpoint passes them.
	 */
	void bulkWrite(USBDeviceHandle devHdl, int endpointId, byte[] data, int timeout) throws JNIUSBException;

	/** Fills data from the start with what the endpoint gave. */
	void bulkRead(USBDeviceHandle devHdl, int endpointId, byte[] data, int timeout) throws JNIUSBException;

	/**
	 * The interrupt calls take the endpoint address and timeout the same way the bulk calls do.
	 */
	void interruptRead(USBDeviceHandle devHdl, int endpointId, byte[] data, int timeout) throws JNIUSBException;

	void interruptWrite(USBDeviceHandle devHdl, int endpointId, byte[] data, int timeout) throws JNIUSBException;
}
