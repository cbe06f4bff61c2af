package jp.co.beltelio.xcp.hotplugd.driverinfo;

import jp.co.beltelio.xcp.hotplugd.usbdata.UsbDeviceDescriptor;

/**
 * A device descriptor given by its vendor and product IDs; class, sub-class and protocol are 0
 * (given per interface).
 */
public class MockUsbDeviceDescriptor implements UsbDeviceDescriptor {
	private final int idVendor;
	private final int idProduct;

	/**
	 * Lookups key on these IDs in decimal as "vendor:product", so 0x076d and 0x0005 give "1901:5".
	 */
	public MockUsbDeviceDescriptor(int idVendor, int idProduct) {
		this.idVendor = idVendor;
		this.idProduct = idProduct;
	}

	public int getIdProduct() {
		return idProduct;
	}

	public int getIdVendor() {
		return idVendor;
	}

	public int getDeviceClass() {
		return 0;
	}

	public int getDeviceProtocol() {
		return 0;
	}

	public int getDeviceSubClass() {
		return 0;
	}
}
