/*
 * Holds one reader-and-card record as plain fields with getters and setters, which
 * SmartCardInformationNotifier reads to build its host line. Strings start empty, auth bytes as an
 * empty array, numbers at zero; the auth size is kept apart from the array's length.
 */
package jp.co.beltelio.xcp.jsca;

/**
 * Stand-in for the device's card-information record (jsca.SmartCardInformation) that the host is
 * sent for each reader or card announcement: plain fields with the setters JscNotifier calls.
 */
public class SmartCardInformation {
	private byte[] cardAuthInfo = new byte[0];
	private int cardAuthInfoSize;
	private short cardAuthType;
	private short cardAuthFormatType;
	private short cardCapability;
	private String cardSerialNumber = "";
	private short cardSerialNumberLength;
	private short cardStatus;
	private String readerDeviceName = "";
	private int readerProductID;
	private short readerStatus;
	private short readerType;
	private int readerVendorID;

	public byte[] getCardAuthInfo() {
		return cardAuthInfo;
	}

	public void setCardAuthInfo(byte[] cardAuthInfo) {
		this.cardAuthInfo = cardAuthInfo;
	}

	public int getCardAuthInfoSize() {
		return cardAuthInfoSize;
	}

	public void setCardAuthInfoSize(int cardAuthInfoSize) {
		this.cardAuthInfoSize = cardAuthInfoSize;
	}

	public short getCardAuthType() {
		return cardAuthType;
	}

	public void setCardAuthType(short cardAuthType) {
		this.cardAuthType = cardAuthType;
	}

	public short getCardAuthFormatType() {
		return cardAuthFormatType;
	}

	public void setCardAuthFormatType(short cardAuthFormatType) {
		this.cardAuthFormatType = cardAuthFormatType;
	}

	public short getCardCapability() {
		return cardCapability;
	}

	public void setCardCapability(short cardCapability) {
		this.cardCapability = cardCapability;
	}

	public String getCardSerialNumber() {
		return cardSerialNumber;
	}

	public void setCardSerialNumber(String cardSerialNumber) {
		this.cardSerialNumber = cardSerialNumber;
	}

	public short getCardSerialNumberLength() {
		return cardSerialNumberLength;
	}

	public void setCardSerialNumberLength(short cardSerialNumberLength) {
		this.cardSerialNumberLength = cardSerialNumberLength;
	}

	public short getCardStatus() {
		return cardStatus;
	}

	public void setCardStatus(short cardStatus) {
		this.cardStatus = cardStatus;
	}

	public String getReaderDeviceName() {
		return readerDeviceName;
	}

	public void setReaderDeviceName(String readerDeviceName) {
		this.readerDeviceName = readerDeviceName;
	}

	public int getReaderProductID() {
		return readerProductID;
	}

	public void setReaderProductID(int readerProductID) {
		this.readerProductID = readerProductID;
	}

	public short getReaderStatus() {
		return readerStatus;
	}

	public void setReaderStatus(short readerStatus) {
		this.readerStatus = readerStatus;
	}

	public short getReaderType() {
		return readerType;
	}

	public void setReaderType(short readerType) {
		this.readerType = readerType;
	}

	public int getReaderVendorID() {
		return readerVendorID;
	}

	public void setReaderVendorID(int readerVendorID) {
		this.readerVendorID = readerVendorID;
	}
}
