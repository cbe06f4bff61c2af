/*
 * Waits for a USB event from USBEventMgr, and handleEvent picks the path by event type. For an
 * attach, it looks up a service type for the device, registers the device with JscaEntrance under
 * that type and returns a JNIUsbEvent. For a detach, it unregisters the device. Every failure
 * reaches the caller as a JNIUSBException, whether it is a timeout, an unknown device, an unknown
 * event type or a JscAPIException. So poll either returns an event or throws.
 */
package jp.co.beltelio.xcp.hotplugd;

import jp.co.beltelio.xcp.hotplugd.driverinfo.USBDriverInfoRepository;
import jp.co.beltelio.xcp.jniusb.JNIUSBException;
import jp.co.beltelio.xcp.jniusb.USBDeviceDescriptor;
import jp.co.beltelio.xcp.jniusb.USBDeviceInfo;
import jp.co.beltelio.xcp.jniusb.USBEvent;
import jp.co.beltelio.xcp.jniusb.USBEventMgr;
import jp.co.beltelio.xcp.jscapi.JscAPIException;
import jp.co.beltelio.xcp.jscapi.JscaEntrance;

/**
 * JNIを利用して、USBの挿入・抜去を監視するUsbEventSourceの実装。
 */
public class TentativeJNIUsbEventSource
implements UsbEventSource {

	/**
	 * 対応したUSBデバイスのタイプを取得する。
	 * 対応したUSBデバイスでない場合は、nullを返す。
	 * @param deviceInfo USBデバイス情報
	 * @return タイプ
	 */
    private String getType(USBDeviceInfo deviceInfo) {

        USBDeviceDescriptor desc = deviceInfo.getDescriptor();
        // The descriptor is wrapped so the repository sees it through this package's own
        // descriptor type. A null result means no service matched.
        String type = USBDriverInfoRepository.getInstance().getService(
        		new JNIUsbDeviceDescriptor(desc));
        if (type == null) {
        	System.err.println("[HotPlug]:Unknown device, so ignore."+
        			"["+desc.getIdVendor()+":"+desc.getIdProduct());
        }

        return type;
    }

    /**
     * 挿入イベントを処理する。
     * @param deviceInfo USBデバイス情報
     * @return USBイベント
     * @throws JNIUSBException JNIUSBに問題がある場合に発生する
     */
    private UsbEvent handleAttach(USBDeviceInfo deviceInfo)
    throws JNIUSBException {

        String type = getType(deviceInfo);
        if (type == null) {
        	// An unknown device stops here, before JscaEntrance is called, so it is never
        	// connected.
        	throw new JNIUSBException("Unknown Type", 0);
        }
        	try {
				JscaEntrance.connectUSBDevice(deviceInfo, type);
	        	System.out.println("[USBDevice]connected("+deviceInfo.getPointer()+"):");
	            return new JNIUsbEvent(USBEvent.USB_EVENT_TYPE_ATTACH, deviceInfo);

			} catch (JscAPIException e) {
				e.printStackTrace();
				// The original stack trace is printed first, because the new exception carries
				// only its message.
				throw new JNIUSBException(e.getMessage());
			}

    }

    /**
     * 除去イベントを処理する。
     * @param deviceInfo USBデバイス情報
     * @return USBイベント
     * @throws JNIUSBException JNIUSBに問題がある場合に発生する
     */
    private UsbEvent handleDetach(USBDeviceInfo deviceInfo)
    throws JNIUSBException {
    	try {
			JscaEntrance.disconnectUSBDevice(deviceInfo);
        	System.out.println("[USBDevice]disconnected("+deviceInfo.getPointer()+"):");
            return new JNIUsbEvent(USBEvent.USB_EVENT_TYPE_DETACH, deviceInfo);
		} catch (JscAPIException e) {
			e.printStackTrace();
			throw new JNIUSBException(e.getMessage());
		}
    }

    /**
     * USBイベントを処理する。
     * @param event USBイベント
     * @return USBイベント
     * @throws JNIUSBException JNIUSBに問題がある場合に発生する
     */
    private UsbEvent handleEvent(USBEvent event)
    throws JNIUSBException {
        byte eventType = event.getType();
        final USBDeviceInfo deviceInfo = event.getUSBDeviceInfo();
        // 1: 挿入, 0: 抜去
        if (eventType == USBEvent.USB_EVENT_TYPE_ATTACH) {
            return handleAttach(deviceInfo);
        } else if (eventType == USBEvent.USB_EVENT_TYPE_DETACH) {
            return handleDetach(deviceInfo);
        } else {
            throw new JNIUSBException("Unknown event:"+event.getType());
        }
    }
    
	/**
	 * usbデバイスのアドレスを表すクラス。
	 * byte配列をわたすため、Mapやequalの用途における取り扱いが便利。
	 */
	private static class Pointer {

		private byte[] address;

		public Pointer(byte[] address) {
			// Null is rejected at construction, so equals, hashCode and toString can read address
			// without checks.
			if (address == null) {
				throw new NullPointerException();
			}
			this.address = address;
		}

		public boolean equals(Object obj) {
			if (obj instanceof Pointer) {
				Pointer objPointer = (Pointer)obj;
				if (objPointer.address.length != address.length) {
					return false;
				}
				for (int i = 0; i < address.length; i++) {
					if (address[i] != objPointer.address[i]) {
						return false;
					}
				}
				return true;
			}
			return false;
		}

		/**
		 * The hash comes from the hex string, so arrays that are equal byte for byte always hash
		 * alike.
		 */
		public int hashCode() {
			return this.toString().hashCode();
		}

		/**
		 * Hex digits are not zero padded, so {0x01,0x23} and {0x12,0x03} both print "123". Such
		 * pairs share a hash, but equals still tells them apart.
		 */
		public String toString() {
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < address.length; i++) {
				builder.append(Integer.toHexString(0xff&address[i]));
			}
			return builder.toString();
		}

		public byte[] getAddress() {
			return address;
		}
	}


	public UsbEvent poll(long millis)
			throws JNIUSBException {
	    // The timeout is narrowed to int before the wait. A null result is treated as a timeout
	    // and thrown rather than returned.
	    USBEvent event = USBEventMgr.getEvent((int)millis);
	    if (event == null) {
	    	//interfaceとしては、timeoutである場合はnullを返した方がよいかもしれない
	        throw new JNIUSBException("timeout");
	    }
	    return handleEvent(event);
	}
}
