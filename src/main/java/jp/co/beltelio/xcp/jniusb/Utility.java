package jp.co.beltelio.xcp.jniusb;

/**
 * Console output helpers for the USB layer.
 */
public class Utility {

	private Utility() {
	}

	public static void puts(Object o) {
		System.out.println(o);
	}

	public static void puts() {
		System.out.println();
	}

	/**
	 * Hex bytes separated by spaces, e.g. {0x01, 0xAB} gives "01 ab"; null gives "null".
	 */
	public static String to_s(byte[] data) {
		if (data == null) {
			return "null";
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < data.length; i++) {
			if (i > 0) {
				sb.append(' ');
			}
			// The masks drop the sign, so byte 0xab (-85) becomes "a" then "b" rather than a
			// negative number.
			sb.append(Integer.toHexString((data[i] & 0xf0) >> 4)).append(Integer.toHexString(data[i] & 0x0f));
		}
		return sb.toString();
	}
}
