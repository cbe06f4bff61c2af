package jp.co.beltelio.xcp.hotplugd.driverinfo;

/**
 * The driver entry of one USB reader model, as a provider registers it: the TerminalFactory type
 * that serves it, its friendly name and its terminal type.
 */
public class USBDriverInfo {
	private final String service;
	private final String friendlyName;
	private final String terminalType;

	/**
	 * Kept as given. When made by register, none of the three is ever null.
	 */
	public USBDriverInfo(String service, String friendlyName, String terminalType) {
		this.service = service;
		this.friendlyName = friendlyName;
		this.terminalType = terminalType;
	}

	/**
	 * The TerminalFactory type, e.g. "Contactless".
	 */
	public String getService() {
		return service;
	}

	public String getFriendlyName() {
		return friendlyName;
	}

	/**
	 * Read by ReaderType.createReaderType, where only "Contactless" gives a known type.
	 */
	public String getTerminalType() {
		return terminalType;
	}
}
