package jp.co.beltelio.xcp.hotplugd.usbdata;

/**
 * This class represents a USB device.
 */ 
public class UsbDevice {

    /**
     * Like the other fields, openCount is never assigned in this class, so it stays zero unless
     * set from elsewhere.
     */
    private int openCount ;

	/** 
	 * number of this device instance.
	 */
	private int deviceNo;

	/**
	 * Bus descriptor for this device
	 */
	private UsbBus bus ;
	
	/**
	 * this device's number 
	 */
	private int devnum ;

	/**
	 * name of this device. 
	 */
	private String filename ;
	
	/** 
	 * descriptor for this USB device.
	 */
	private UsbDeviceDescriptor deviceDescriptor ;
	
	/** 
	 * previous device in the list.
	 */
	private UsbDevice prev ;
	
	/** 
	 * next device in the list.
	 */
	private UsbDevice next ;
	
	/** 
	 * children device entries.
	 */
	private UsbDevice[] children ;



	
	/** 
	 * number of children devices.
	 */
	private int num_children ;


	/**
	 * Descriptor for config related operation.
	 */
	private UsbConfigDescriptor configDescriptor ;

	/** 
	 * get bus information
	 */
	public UsbBus getBus() {
		return bus;
	}

	/** 
	 * get children information
	 */
	public UsbDevice[] getChildren() {
		return children;
	}

	/** 
	 * get configuration descriptor
	 */
	public UsbConfigDescriptor getConfigDescriptor() {
		return configDescriptor;
	}

	/** 
	 * get device descriptor
	 */
	public UsbDeviceDescriptor getDeviceDescriptor() {
		return deviceDescriptor;
	}

	/** 
	 * get device instance number.
	 */
	public int getDeviceNo() {
		return deviceNo;
	}
	
	public int getDevnum() {
		return devnum;
	}

	/** 
	 * get filename for device
	 */
	public String getFilename() {
		return filename;
	}

	public UsbDevice getNext() {
		return next;
	}

	public int getNum_children() {
		return num_children;
	}

	/** 
	 * get open count
	 */
	public int getOpenCount() {
		return openCount;
	}

	public UsbDevice getPrev() {
		return prev;
	}

}
