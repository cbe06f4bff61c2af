package jp.co.beltelio.xcp.hotplugd.usbdata;

/**
 * This class represents USB Config descriptor.
 */
public class UsbConfigDescriptor {

	/**
	 * constructor
	 */
	public UsbConfigDescriptor() {
		// Carries no fields; it only stands as a type for the device's config descriptor.
		super();
		
	}

}
