package jp.co.beltelio.xcp.sys;

/**
 * Stand-in for the device's syslog manager: each line put to an output is printed on standard
 * output as "[syslog] IDENT.FACILITY LEVEL TAG: MESSAGE".
 */
public class Logmgr {

	private final String ident;
	private final int facility;

	public Logmgr(String ident, int facility) {
		this.ident = ident;
		this.facility = facility;
	}

	public void put(Level level, Out[] outs, Prefix[] prefixes, String tag, String message) {
		for (int i = 0; i < outs.length; i++) {
			System.out.println("[syslog] " + ident + "." + facility + " " + level + " " + tag + ": " + message);
		}
	}
}
