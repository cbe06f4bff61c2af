/*
 * Holds an attach or detach type byte with a reader info array, which is stored and returned as
 * the same reference, without copying.
 */
package jp.co.beltelio.xcp.jniusb;

public class USBCREvent {
	public final static byte USB_EVENT_TYPE_DETACH = 0;
	public final static byte USB_EVENT_TYPE_ATTACH = 1;

	private byte type;
	private byte[] crinfo;

	public USBCREvent(byte type, byte[] crinfo) {
		this.type = type;
		this.crinfo = crinfo;
	}

	public byte getType() {
		return this.type;
	}

	public byte[] getCrInfo() {
		return this.crinfo;
	}
}
