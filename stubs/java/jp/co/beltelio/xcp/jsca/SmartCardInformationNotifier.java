package jp.co.beltelio.xcp.jsca;

import host.Console;
import jp.co.beltelio.xcp.jscapi.CardReaderHandler;

/**
 * Stand-in for the device's card-information sink (jsca.SmartCardInformationNotifier), which hands
 * each announcement to the host: here each one is printed as one host line, e.g.
 * "card reader=CONNECTED(1) vendor=0x076d product=0x0007 name=PR450UDM readerType=1
 * card=INSERTED(2) id=0123456789abcdef idLength=16 capability=0 authType=1 authFormat=1 auth=USER01".
 * The status names are the host's reading of the codes; auth info is printed as text where it is
 * printable ASCII, else in hex.
 */
public final class SmartCardInformationNotifier {

	private static final String[] READER_STATUS = {"UNKNOWN", "CONNECTED", "DISCONNECTED", "FAILURE", "ENCRYPTION_FAIL"};
	private static final String[] CARD_STATUS = {"NONE", "REMOVED", "INSERTED", "INSERTED_REQUIREMENT_PIN", "ACCESS_DENIED"};

	private SmartCardInformationNotifier() {
	}

	public static void notifyStatus(SmartCardInformation info, CardReaderHandler handler) {
		Console.host("card reader=" + name(READER_STATUS, info.getReaderStatus())
			+ " vendor=" + hex(info.getReaderVendorID()) + " product=" + hex(info.getReaderProductID())
			+ " name=" + info.getReaderDeviceName() + " readerType=" + info.getReaderType()
			+ " card=" + name(CARD_STATUS, info.getCardStatus())
			+ " id=" + info.getCardSerialNumber() + " idLength=" + info.getCardSerialNumberLength()
			+ " capability=" + info.getCardCapability()
			+ " authType=" + info.getCardAuthType() + " authFormat=" + info.getCardAuthFormatType()
			+ " auth=" + text(info.getCardAuthInfo(), info.getCardAuthInfoSize()));
	}

	private static String name(String[] names, int code) {
		return (code >= 0 && code < names.length ? names[code] : "?") + "(" + code + ")";
	}

	private static String hex(int id) {
		String digits = Integer.toHexString(id);
		return "0x" + "0000".substring(Math.min(4, digits.length())) + digits;
	}

	private static String text(byte[] bytes, int size) {
		StringBuilder text = new StringBuilder();
		StringBuilder hex = new StringBuilder();
		boolean printable = true;
		for (int i = 0; i < size && i < bytes.length; i++) {
			int b = bytes[i] & 0xff;
			printable &= b > 0x20 && b < 0x7f;
			text.append((char)b);
			hex.append(Integer.toHexString(0x100 | b).substring(1));
		}
		return printable ? text.toString() : hex.toString();
	}
}
