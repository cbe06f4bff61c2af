package jp.co.beltelio.xcp.jniusb;

/**
 * A device attached to or detached from a bus, as USBEventMgr reports it.
 */
public class USBEvent {
	/**
	 * Values of the event type byte returned by getType.
	 */
	public final static byte USB_EVENT_TYPE_DETACH = 0;
	public final static byte USB_EVENT_TYPE_ATTACH = 1;

	private final byte type;
	private final USBDeviceInfo deviceInfo;

	/**
	 * The type byte is stored without any check, so values other than the two constants pass
	 * through.
	 */
	public USBEvent(byte type, USBDeviceInfo deviceInfo) {
		this.type = type;
		this.deviceInfo = deviceInfo;
	}

	public byte getType() {
		return this.type;
	}

	public USBDeviceInfo getUSBDeviceInfo() {
		return this.deviceInfo;
	}
}
