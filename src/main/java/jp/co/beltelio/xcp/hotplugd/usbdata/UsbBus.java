/*
 * Holds a bus's name, location and root device, with next and prev links forming a doubly linked
 * bus list read through getters.
 */
package jp.co.beltelio.xcp.hotplugd.usbdata;

/**
 * This class represents USB BUS descriptor.
 */
public class UsbBus {
	
	private String name ;
	private int location ;
	private UsbDevice root_dev ;
	private UsbBus next ;
	private UsbBus prev ;

	public int getLocation() {
		return location;
	}

	public String getName() {
		return name ;
	}

	public UsbBus getNext() {
		return next;
	}

	public UsbBus getPrev() {
		return prev;
	}

	public UsbDevice getRoot_dev() {
		return root_dev;
	}
	

}
