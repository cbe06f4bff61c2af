/*
 * Lets a terminal be queried for string information by tag; FirmwareVersion is one tag name.
 */
package jp.co.beltelio.xcp.smartcardio;

public interface CardTerminalInformation {
	public static final String FirmwareVersion = "FirmwareVersion";

	/** 指定したタグの情報を返します。
	 *
	 * @return
	 * @throws CardException
	 * @throws UnsupportedOperationException
	 */
	public String getInformation(String tagID) throws CardException, UnsupportedOperationException;

}
