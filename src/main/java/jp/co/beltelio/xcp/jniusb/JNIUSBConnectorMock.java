/*
 * Hardware-free JNIMaster singleton that USBCore.getJniMaster returns when USBCore's test flag is
 * true. It reports five buses, and it echoes a bus or device address back as that object's single
 * child address. It stamps every device descriptor it initializes with vendor 1 and product 5.
 * Most other calls do nothing or return null.
 */
package jp.co.beltelio.xcp.jniusb;

import java.util.ArrayList;

class JNIUSBConnectorMock implements JNIMaster {
	/**
	 * Created eagerly at class load; getInstance always returns this one object.
	 */
	private static JNIUSBConnectorMock self = new JNIUSBConnectorMock();

	static JNIUSBConnectorMock getInstance() {
		return self;
	}

	private JNIUSBConnectorMock() {
	}

	public void initUsb() {
	}

	public ArrayList getBusses() {
		// One array object is passed to all five USBBusInfo instances.
		byte[] address = new byte[5];
		address[0] = 1;
		address[1] = 2;
		address[2] = 3;
		address[3] = 4;
		address[4] = 5;

		ArrayList ary = new ArrayList();
		ary.add(new USBBusInfo(address));
		ary.add(new USBBusInfo(address));
		ary.add(new USBBusInfo(address));
		ary.add(new USBBusInfo(address));
		ary.add(new USBBusInfo(address));

		return ary;
	}

	public void initUsbBus(USBBusInfo busInfo) {
	}

	/**
	 * Single-element list holding whatever busInfo.getAddress returns, so each bus yields exactly
	 * one device address.
	 */
	public ArrayList getDeviceAddresses(USBBusInfo busInfo) {
		ArrayList ary = new ArrayList();
		ary.add(busInfo.getAddress());
		return ary;
	}

	public byte[] getRootDeviceAddress(USBBusInfo busInfo) {
		return null;
	}

	public void initUsbDevice(USBDeviceInfo deviceInfo) {
	}

	public ArrayList getConfigAddresses(USBDeviceInfo deviceInfo) {
		// Same echo pattern as for buses: one config address per device.
		ArrayList ary = new ArrayList();
		ary.add(deviceInfo.getAddress());
		return ary;
	}

	public void initDeviceDescriptor(USBDeviceDescriptor desc) {
		// USBCore.findDevice compares descriptor vendor and product ids with its arguments, and
		// these are the values set here.
		desc.setIdVendor(1);
		desc.setIdProduct(5);
	}

	public void initConfigDescriptor(USBConfigDescriptor desc) {
	}

	/**
	 * Returns null rather than an empty list, so a caller iterating the result must check for
	 * null.
	 */
	public ArrayList getInterfacAddreses(USBConfigDescriptor desc) {
		return null;
	}

	public void initInterface(USBInterfaceInfo usbInterfaceInfo) {
	}

	public ArrayList getAltsettingAddresses(USBInterfaceInfo usbInterfaceInfo) {
		return null;
	}

	public void initInterfaceDescriptor(USBInterfaceDescriptor desc) {
	}

	public ArrayList getEndpointAddresses(USBInterfaceDescriptor desc) {
		return null;
	}

	public void initEndpointDescriptor(USBEndpointDescriptor desc) {
	}

	/**
	 * Returns a null handle, and the transfer methods below ignore their handle argument.
	 */
	public USBDeviceHandle open(USBDeviceInfo deviceInfo) throws JNIUSBException {
		return null;
	}

	public void close(USBDeviceHandle devHdl) throws JNIUSBException {
	}

	public void reset(USBDeviceHandle devHdl) throws JNIUSBException {
	}

	public void setConfiguration(USBDeviceHandle devHdl, USBConfigDescriptor cd) throws JNIUSBException {
	}

	public void claimInterface(USBDeviceHandle devHdl, int ifNumber, int altsetting) throws JNIUSBException {
	}

	public byte[] controlMessage(USBDeviceHandle devHdl,
			USBDeviceRequest deviceRequest) throws JNIUSBException {
		return null;
	}

	public void releaseInterface(USBDeviceHandle devHdl, int ifNumber) throws JNIUSBException {
	}

	public void bulkWrite(USBDeviceHandle devHdl, int endpointId, byte[] data, int timeout)
			throws JNIUSBException {
	}

	public void bulkRead(USBDeviceHandle devHdl, int endpointId, byte[] data, int timeout)
			throws JNIUSBException {
	}

	public void interruptRead(USBDeviceHandle devHdl, int endpointId, byte[] data, int timeout)
			throws JNIUSBException {
	}

	public void interruptWrite(USBDeviceHandle devHdl, int endpointId, byte[] data, int timeout)
			throws JNIUSBException {
	}
}
