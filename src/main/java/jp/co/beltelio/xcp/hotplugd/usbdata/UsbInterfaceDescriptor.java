/*
 * Holds an interface's class, subclass and protocol codes, which the constructor sets once and
 * getters read back.
 */
package jp.co.beltelio.xcp.hotplugd.usbdata;

/**
 * This class represents a USB interface descriptor.
 */ 
public class UsbInterfaceDescriptor {

	private int bInterfaceClass ;
	private int bInterfaceSubClass ;
	private int bInterfaceProtocol ;
	
	public UsbInterfaceDescriptor(int bInterfaceClass, int bInterfaceSubClass, int bInterfaceProtocol) {
		super();
		this.bInterfaceClass = bInterfaceClass;
		this.bInterfaceSubClass = bInterfaceSubClass;
		this.bInterfaceProtocol = bInterfaceProtocol;
		

	}
	
	/**
	 * The getter names drop the b prefix that the fields and constructor parameters use.
	 */
	public int getInterfaceClass() {
		return bInterfaceClass;
	}

	public int getInterfaceProtocol() {
		return bInterfaceProtocol;
	}

	public int getInterfaceSubClass() {
		return bInterfaceSubClass;
	}

}
