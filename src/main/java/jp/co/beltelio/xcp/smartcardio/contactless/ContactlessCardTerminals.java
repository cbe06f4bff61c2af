/*
 * Builds the list of contactless readers once, at construction, by matching each USB device's
 * vendor and product IDs against ReaderDeviceInfo and instantiating the returned class by
 * reflection. The parameter sets the scope: one device, one bus, or every bus from USBCore. list
 * then returns that same list for any state, and waitForChange never waits.
 */
package jp.co.beltelio.xcp.smartcardio.contactless;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import jp.co.beltelio.xcp.jniusb.USBBusInfo;
import jp.co.beltelio.xcp.jniusb.USBCore;
import jp.co.beltelio.xcp.jniusb.USBDeviceDescriptor;
import jp.co.beltelio.xcp.jniusb.USBDeviceInfo;
import jp.co.beltelio.xcp.smartcardio.CardException;
import jp.co.beltelio.xcp.smartcardio.CardTerminal;
import jp.co.beltelio.xcp.smartcardio.CardTerminals;

public class ContactlessCardTerminals extends CardTerminals {

	/**
	 * Fixed after construction; list hands this same object to every caller.
	 */
	private final List terminalList;

	/**
	 * Only the listed reflection exceptions are caught; other runtime exceptions from the USB
	 * lookup leave the constructor. If one reader fails, readers built before it are dropped too,
	 * since tmp keeps its empty list.
	 */
	public ContactlessCardTerminals(Object params) {
		List tmp = new ArrayList();
		try {
			tmp = getConnectingTerminalClass(params);
		}catch (ClassNotFoundException e) {
			ICCG2Logger.severe(e);
		}catch (IllegalArgumentException e) {
			ICCG2Logger.severe(e);
		}catch (SecurityException e) {
			ICCG2Logger.severe(e);
		}catch (InstantiationException e) {
			ICCG2Logger.severe(e);
		}catch (IllegalAccessException e) {
			ICCG2Logger.severe(e);
		}catch (InvocationTargetException e) {
			ICCG2Logger.severe(e);
		}catch (NoSuchMethodException e) {
			ICCG2Logger.severe(e);
		}
		// If reflection fails, the error is logged and terminalList stays empty.
		terminalList = tmp;
	}

	/**
	 * The state is not applied as a filter; any non-null state returns every reader.
	 */
	public List list(State state) throws CardException {
		if (state == null)
			throw new NullPointerException();

		return terminalList;
	}

	/**
	 * Throws IllegalStateException with no readers and IllegalArgumentException for a negative
	 * timeout; otherwise it returns false at once.
	 */
	public boolean waitForChange(long timeout) throws CardException {
		if(terminalList.size() == 0)
			throw new IllegalStateException();
		if (timeout < 0)
			throw new IllegalArgumentException();

		return false;
	}

	/**
	 * Each matched class needs a public constructor taking a USBDeviceInfo, since getConstructor
	 * finds only public ones; devices whose IDs have no class name are skipped.
	 */
	private List getConnectingTerminalClass(Object params)
		throws ClassNotFoundException, IllegalArgumentException,
		SecurityException, InstantiationException, IllegalAccessException,
		InvocationTargetException, NoSuchMethodException {

		CardTerminal tmp;
		List ret = new ArrayList();

		//return reader by device Information.
		if(params instanceof USBDeviceInfo){
			USBDeviceInfo usbDeviceInfo = (USBDeviceInfo)params;
			USBDeviceDescriptor usbDeviceDescriptor = usbDeviceInfo.getDescriptor();
			int vendorId = usbDeviceDescriptor.getIdVendor();
			int productId = usbDeviceDescriptor.getIdProduct();
			String className = ReaderDeviceInfo.getReaderClassName(vendorId, productId);
			if(className != null){
				Class clazz = Class.forName(className);
				Constructor constructor = clazz.getConstructor(USBDeviceInfo.class);
				// Anything the reader constructor throws arrives wrapped in
				// InvocationTargetException.
				tmp = (CardTerminal)constructor.newInstance(new Object[] { usbDeviceInfo });
				ret.add(tmp);
			}

		//return readet list by Bus Information.
		}else if(params instanceof USBBusInfo){
			USBBusInfo busInfo = (USBBusInfo)params;
			ArrayList deviceList = busInfo.getDevices();
			USBDeviceInfo usbDeviceInfo = null;
			if(deviceList != null){
				for(int index = 0; index < deviceList.size(); index++){
					usbDeviceInfo =  (USBDeviceInfo)deviceList.get(index);
					if(usbDeviceInfo != null){
						USBDeviceDescriptor usbDeviceDescriptor = usbDeviceInfo.getDescriptor();
						int vendorId = usbDeviceDescriptor.getIdVendor();
						int productId = usbDeviceDescriptor.getIdProduct();
						String className = ReaderDeviceInfo.getReaderClassName(vendorId, productId);
						if(className != null){
							Class clazz = Class.forName(className);
							Constructor constructor = clazz.getConstructor(USBDeviceInfo.class);
							tmp = (CardTerminal)constructor.newInstance(new Object[] { usbDeviceInfo });
							ret.add(tmp);
						}
					}
				}
			}

		//return reader list all.
		} else {
			// Any other parameter, null included, examines every device on every bus.
			ArrayList busList = USBCore.getBusses();
			for(int index = 0; index < busList.size(); index++){
				USBBusInfo busInfo = (USBBusInfo)busList.get(index);

				ArrayList deviceList = busInfo.getDevices();
				for(int device_index = 0; device_index < deviceList.size(); device_index++){
					USBDeviceInfo usbDeviceInfo =  (USBDeviceInfo)deviceList.get(device_index);
					if(usbDeviceInfo != null){
						USBDeviceDescriptor usbDeviceDescriptor = usbDeviceInfo.getDescriptor();
						int vendorId = usbDeviceDescriptor.getIdVendor();
						int productId = usbDeviceDescriptor.getIdProduct();
						String className = ReaderDeviceInfo.getReaderClassName(vendorId, productId);
						if(className != null){
							Class clazz = Class.forName(className);
							Constructor constructor = clazz.getConstructor(USBDeviceInfo.class);
							tmp = (CardTerminal)constructor.newInstance(new Object[] { usbDeviceInfo });
							ret.add(tmp);
						}
					}
				}
			}
		}

		return ret;

	}
}
