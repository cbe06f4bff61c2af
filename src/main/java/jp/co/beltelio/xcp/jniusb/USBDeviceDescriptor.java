/*
 * Holds the identifying fields of one device's descriptor, named by its stack address. The
 * constructor has the stack fill them through initDeviceDescriptor, so they hold the stack's
 * values from construction on.
 */
package jp.co.beltelio.xcp.jniusb;

/**
 * A device's descriptor, filled by the USB stack.
 */
public class USBDeviceDescriptor {

	private final byte[] address;
	private int idVendor;
	private int idProduct;
	private int bDeviceClass;
	private int bDeviceSubClass;
	private int bDeviceProtocol;

	USBDeviceDescriptor(byte[] address) {
		this.address = address;
		USBCore.getJniMaster().initDeviceDescriptor(this);
	}

	public byte[] getAddress() {
		return address;
	}

	public int getIdVendor() {
		return idVendor;
	}

	void setIdVendor(int idVendor) {
		this.idVendor = idVendor;
	}

	public int getIdProduct() {
		return idProduct;
	}

	void setIdProduct(int idProduct) {
		this.idProduct = idProduct;
	}

	public int getBDeviceClass() {
		return bDeviceClass;
	}

	public int getBDeviceSubClass() {
		return bDeviceSubClass;
	}

	public int getBDeviceProtocol() {
		return bDeviceProtocol;
	}

	public String toString() {
		// Hex without leading zeros or prefix, e.g. vendor 0x04e6 and product 0x5116 give "Vendor:
		// 4e6h Product: 5116h".
		return "Vendor: " + Integer.toHexString(idVendor) + "h Product: " + Integer.toHexString(idProduct) + "h";
	}
}
