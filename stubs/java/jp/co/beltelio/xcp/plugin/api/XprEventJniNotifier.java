package jp.co.beltelio.xcp.plugin.api;

import host.Console;

/**
 * Stand-in for the device's JNI notifier that passes XPR events to the host: each event is
 * printed as the host line "XPR EVENT".
 */
public class XprEventJniNotifier {

	public void fireEvent(XprEvent event) {
		Console.host("XPR " + event);
	}
}
