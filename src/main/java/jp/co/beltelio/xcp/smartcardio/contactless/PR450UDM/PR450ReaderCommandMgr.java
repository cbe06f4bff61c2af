/*
 * Shares one PR450ReaderCommand per physical USB reader among callers by counting references.
 * Entries sit in a static list and are found by a key built from the bus directory name plus the
 * device filename, compared ignoring case. openReaderCommand opens the device on first use and
 * raises the count on later calls. closeDPR450ReaderCommand lowers the count, then closes and
 * removes the entry once it reaches zero or below. getReaderCommand only looks up an entry and
 * leaves the count unchanged. Every public method is static synchronized, so changes to the list
 * happen one at a time.
 */
package jp.co.beltelio.xcp.smartcardio.contactless.PR450UDM;

import java.util.ArrayList;

import jp.co.beltelio.xcp.jniusb.JNIUSBException;
import jp.co.beltelio.xcp.jniusb.USBConfigDescriptor;
import jp.co.beltelio.xcp.jniusb.USBDevice;
import jp.co.beltelio.xcp.jniusb.USBDeviceInfo;
import jp.co.beltelio.xcp.jniusb.USBInterface;
import jp.co.beltelio.xcp.jniusb.USBInterfaceDescriptor;
import jp.co.beltelio.xcp.jniusb.USBInterfaceInfo;
import jp.co.beltelio.xcp.smartcardio.contactless.ContactlessCardException;
import jp.co.beltelio.xcp.smartcardio.contactless.ContactlessReaderException;
import jp.co.beltelio.xcp.smartcardio.contactless.ContactlessSecurityException;
import jp.co.beltelio.xcp.smartcardio.contactless.ICCG2Logger;

public class PR450ReaderCommandMgr {

	private static class PR450UDMReaderInfoPrivate {
		
		private final USBDeviceInfo deviceInfo;
		private PR450ReaderCommand readerCommand;
		/**
		 * Counts openReaderCommand calls not yet matched by a close; it is still 0 while open()
		 * runs.
		 */
		private int refCount;
		
		public PR450UDMReaderInfoPrivate(USBDeviceInfo deviceInfo_) {
			deviceInfo = deviceInfo_;
			readerCommand = null;
			refCount = 0;
		}
		
		public PR450ReaderCommand getReaderCommand() {
			return readerCommand;
		}
		
		/**
		 * Picks the first configuration, its first interface and that interface's first alternate
		 * setting, claims it and runs Initialize. readerCommand is assigned only after Initialize
		 * succeeds, so on failure it stays null and the device is closed before the exception is
		 * rethrown.
		 */
		public void open() throws JNIUSBException, ContactlessCardException, ContactlessReaderException, ContactlessSecurityException {
			
			USBDevice dev = new USBDevice(deviceInfo);
			if(dev == null){
				ICCG2Logger.severe("CardReader is not connected.");
				throw new ContactlessReaderException("CardReader is not connected.");
			}			
			try {
				dev.open();
				dev.reset();
				USBConfigDescriptor configuration = (USBConfigDescriptor)dev.getConfigurations().get(0);
				dev.setConfiguration(configuration);
				USBInterfaceInfo ii = (USBInterfaceInfo)configuration.getInterfaces().get(0);
				USBInterfaceDescriptor id = (USBInterfaceDescriptor)ii.getAltsettings().get(0);	
				USBInterface dif = dev.getInterface(id);

				dif.claimInterface();
				PR450ReaderCommand tmpRdCmd = new PR450ReaderCommand(dev, dif);
	
				tmpRdCmd.Initialize();
				readerCommand = tmpRdCmd;
			} catch(JNIUSBException ex) {
				dev.close();
				throw ex;
			} catch(ContactlessCardException ex) {
				dev.close();
				throw ex;
			} catch(ContactlessReaderException ex) {
				dev.close();
				throw ex;
			} catch(ContactlessSecurityException ex) {
				dev.close();
				throw ex;
			}			
		}
		
		/**
		 * Errors from ResetCardCommunicationCtrl are only logged, so the reader is still closed
		 * afterward. readerCommand is cleared even if close throws, which makes a second call do
		 * nothing.
		 */
		public void close() {
			if (readerCommand != null) {
				try {
		            try {
						readerCommand.ResetCardCommunicationCtrl();
					} catch (ContactlessCardException e) {
						ICCG2Logger.severe(e);
					} catch (JNIUSBException e) {
						ICCG2Logger.severe(e);
					} catch (ContactlessReaderException e) {
						ICCG2Logger.severe(e);
					} catch (ContactlessSecurityException e) {
						ICCG2Logger.severe(e);
					}
					readerCommand.close();
				} catch(JNIUSBException e) {
					ICCG2Logger.warning(e);
				}
				readerCommand = null;
			}
		}
		
		public boolean isMatch(USBDeviceInfo deviceInfo_) {
			if (getDeviceUniqueID(deviceInfo_).compareToIgnoreCase(getDeviceUniqueID(deviceInfo)) == 0) {
				return true;
			} else {
				return false;
			}
		}
		
		/**
		 * Two device infos with the same directory name and filename match even if their letter
		 * case differs.
		 */
		private String getDeviceUniqueID(USBDeviceInfo deviceInfo_) {
			return deviceInfo_.getBusInfo().getDirname() + deviceInfo_.getFilename();
		}
		
	}

	private static ArrayList readerList = new ArrayList();

	public static synchronized PR450ReaderCommand openReaderCommand(USBDeviceInfo deviceInfo) throws JNIUSBException, ContactlessCardException, ContactlessReaderException, ContactlessSecurityException {
		PR450UDMReaderInfoPrivate readerInfo = null;
		
		int index = findReaderCommand(deviceInfo);
		if (index == -1) {
			try {
				readerInfo = new PR450UDMReaderInfoPrivate(deviceInfo);
				// The entry is added before open() so that closeDPR450ReaderCommand can find it if
				// open fails. Its count then drops from 0 to -1, which leads to close(), which
				// does nothing while readerCommand is still null, and then to removal.
				readerList.add(readerInfo);
				readerInfo.open();
				readerInfo.refCount ++;
			} catch(JNIUSBException ex) {
				closeDPR450ReaderCommand(deviceInfo);
				throw ex;
			} catch (ContactlessCardException ex){
				closeDPR450ReaderCommand(deviceInfo);
				throw ex;
			} catch (ContactlessReaderException ex) {
				closeDPR450ReaderCommand(deviceInfo);
				throw ex;
			} catch (ContactlessSecurityException ex) {
				closeDPR450ReaderCommand(deviceInfo);
				throw ex;
			}
		} else {
			readerInfo = (PR450UDMReaderInfoPrivate)readerList.get(index);
			readerInfo.refCount ++;
		}
		// For an entry that is already open, every caller gets this same object.
		return readerInfo.getReaderCommand();
	}
	
	public static synchronized PR450ReaderCommand getReaderCommand(USBDeviceInfo deviceInfo) {
		int index = findReaderCommand(deviceInfo);
		if (index != -1) {
			PR450UDMReaderInfoPrivate readerInfo = (PR450UDMReaderInfoPrivate)readerList.get(index);
			return readerInfo.getReaderCommand();
		} else {
			return null;
		}
	}
	
	public static synchronized void closeDPR450ReaderCommand(USBDeviceInfo deviceInfo) {
		int index = findReaderCommand(deviceInfo);
		if (index != -1) {
			PR450UDMReaderInfoPrivate readerInfo = (PR450UDMReaderInfoPrivate)readerList.get(index);
			readerInfo.refCount --;
			if (readerInfo.refCount <= 0) {
				readerInfo.close();
				readerList.remove(index);
			}
		}
	}
	
	/**
	 * Searches the list in order and returns the first matching index, or -1; null slots are
	 * skipped.
	 */
	private static int findReaderCommand(USBDeviceInfo deviceInfo) {
		for (int i = 0; i < readerList.size(); i ++) {
			Object info = readerList.get(i);
			if (info != null) {
				PR450UDMReaderInfoPrivate readerInfo = (PR450UDMReaderInfoPrivate)info;
				if (readerInfo.isMatch(deviceInfo)) {
					return i;
				}
			} 
		}
		return -1;
	}
	
}
