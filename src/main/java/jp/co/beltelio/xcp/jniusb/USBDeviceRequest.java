package jp.co.beltelio.xcp.jniusb;

/**
 * A control request: the setup fields, and the data to send for an OUT request. For an IN
 * request (bit 7 of the request type set) length is the number of bytes to read.
 */
public class USBDeviceRequest {

	private final int requestType;
	private final int request;
	private final int value;
	private final int index;
	private final int length;
	private final byte[] data;

	public USBDeviceRequest(int requestType, int request, int value, int index, int length) {
		// No data is attached; this form suits IN requests, where length is the number of bytes to
		// read.
		this(requestType, request, value, index, length, null);
	}

	public USBDeviceRequest(int requestType, int request, int value, int index, int length, byte[] data) {
		this.requestType = requestType;
		this.request = request;
		this.value = value;
		this.index = index;
		this.length = length;
		// The array is stored, not copied, so later changes the caller makes to it are sent too.
		this.data = data;
	}

	public int getRequestType() {
		return requestType;
	}

	public int getRequest() {
		return request;
	}

	public int getValue() {
		return value;
	}

	public int getIndex() {
		return index;
	}

	public int getLength() {
		return length;
	}

	public byte[] getData() {
		return data;
	}
}
