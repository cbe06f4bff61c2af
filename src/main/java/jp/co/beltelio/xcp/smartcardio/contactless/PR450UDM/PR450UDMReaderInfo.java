/*
 * Holds a reader information reply and formats fixed fields from it. The constructor requires at
 * least 20 bytes and byte 7 equal to the count of bytes after it, so offsets 8..19 always exist.
 * The getters copy 4-byte slices and render each byte as two uppercase hex digits: dotted for the
 * version, concatenated for the serial number and slash-separated for the production date.
 */
package jp.co.beltelio.xcp.smartcardio.contactless.PR450UDM;

import java.io.ByteArrayOutputStream;

import jp.co.beltelio.xcp.smartcardio.contactless.ContactlessReaderException;

public class PR450UDMReaderInfo {

	public static final String SerialNo = "SerialNo";
	public static final String ProductionDate = "ProductionDate";

	protected final byte[] data;
	protected final int infoSize;

	public PR450UDMReaderInfo(byte[] data) throws ContactlessReaderException {
		if (data.length < 20) {
			throw new ContactlessReaderException("Invalid Param");
		}

		// Example: a 24-byte array must carry 16 in byte 7.
		int size = data[7] & 0xff;
		if (size != data.length - 8) {
			throw new ContactlessReaderException("Invalid Param");
		}

		infoSize = size;
		this.data = data;
	}

	public String getSoftwareVersion() {
		// offset 8, 4 bytes
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		byteOut.write(data, 8, 4);
		byte[] sofeware = byteOut.toByteArray();

		String ret = "";
		// Example: bytes 01 02 0A FF give "01.02.0A.FF".
		for (int i = 0; i < sofeware.length - 1; i++)
			ret += getFormatedString(sofeware[i]) + ".";

		ret += getFormatedString(sofeware[sofeware.length - 1]);

		return ret;
	}

	public String getSerialNo() {
		// offset 12, 4 bytes
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		byteOut.write(data, 12, 4);
		byte[] serialNo = byteOut.toByteArray();

		String ret = "";
		for (int i = 0; i < serialNo.length; i++)
			ret += getFormatedString(serialNo[i]);

		return ret;
	}

	public String getProductionDate() {
		// offset 16, 4 bytes
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		byteOut.write(data, 16, 4);
		byte[] date = byteOut.toByteArray();

		String ret = "";
		ret += getFormatedString(date[0]);
		ret += getFormatedString(date[1]);
		ret += "/";
		ret += getFormatedString(date[2]);
		ret += "/";
		ret += getFormatedString(date[3]);

		return ret;
	}

	public byte[] getExtData() {
		// infoSize counts from offset 8, so a value of 12 or less means no bytes follow
		// offset 20.
		if (infoSize <= 12) {
			return null;
		}
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		byteOut.write(data, 20, data.length - 20);
		byte[] ext = byteOut.toByteArray();
		return ext;
	}

	public byte[] getReserveData() {
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		// Covers bytes 0..6 only, leaving out the size byte at offset 7.
		byteOut.write(data, 0, 7);
		return byteOut.toByteArray();
	}

	public byte[] getAllData() {
		// Returns the same array the constructor received.
		return data;
	}

	/**
	 * Formats each nibble separately so a leading zero is kept, e.g. 0x0A gives "0A".
	 */
	private String getFormatedString(byte data) {
		String hexBin = Integer.toHexString((data & 0xf0) >> 4).toUpperCase();
		hexBin += Integer.toHexString(data & 0x0f).toUpperCase();
		return hexBin;
	}
}
