/*
 * Snapshot of a reader for a hotplug event, holding its status, type, USB vendor and product IDs
 * and device name exactly as the constructor got them, in final fields.
 */
package jp.co.beltelio.xcp.hotplugd;

/**
 * A reader as announced: its status, type, USB IDs and device name.
 */
public class ReaderInformation {
	private final ReaderStatus status;
	private final ReaderType readerType;
	/**
	 * The IDs are held as long, and none of the values is checked for range or null.
	 */
	private final long idVendor;
	private final long idProduct;
	private final String deviceName;

	public ReaderInformation(ReaderStatus status, ReaderType readerType, long idVendor, long idProduct, String deviceName) {
		this.status = status;
		this.readerType = readerType;
		this.idVendor = idVendor;
		this.idProduct = idProduct;
		this.deviceName = deviceName;
	}

	public ReaderStatus getStatus() {
		return status;
	}

	public ReaderType getReaderType() {
		return readerType;
	}

	public long getIdVendor() {
		return idVendor;
	}

	public long getIdProduct() {
		return idProduct;
	}

	public String getDeviceName() {
		return deviceName;
	}
}
