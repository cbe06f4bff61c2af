package jp.co.beltelio.xcp.hotplugd.usbdata;

/**
 * This class represents USB descriptor for device
 */
public interface UsbDeviceDescriptor {

	/** USB id product  
	 */
	public int getIdProduct() ;
	/**  USB Vendor.
	 */
	public int getIdVendor() ;
	/**  USB device class.
	 */
	public int getDeviceClass() ;
	/**  USB device protocol.
	 */
	public int getDeviceProtocol() ;
	/**  USB device sub-class.
	 */
	public int getDeviceSubClass() ;

}
