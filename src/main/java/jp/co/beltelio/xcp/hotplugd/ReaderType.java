package jp.co.beltelio.xcp.hotplugd;

/**
 * Fixed set of reader types, made from the terminal type of the reader's driver entry.
 */
public class ReaderType {
	private final String name;
	private final int code;
	public static final ReaderType UNKNOWN = new ReaderType("Unknown", 0);
	public static final ReaderType CONTACTLESS = new ReaderType("Contactless", 1);

	private ReaderType(String name, int code) {
		this.name = name;
		this.code = code;
	}

	/**
	 * A terminal type other than "Contactless" gives UNKNOWN.
	 */
	public static ReaderType createReaderType(String terminalType) {
		// Compared from the constant's side, so a null terminal type gives UNKNOWN. The match is
		// exact and case-sensitive.
		if (CONTACTLESS.name.equals(terminalType)) {
			return CONTACTLESS;
		}
		return UNKNOWN;
	}

	public short getCode() {
		return (short)code;
	}

	public String toString() {
		return name;
	}
}
