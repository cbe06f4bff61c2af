package jp.co.beltelio.xcp.sys;

import host.Settings;

/**
 * Stand-in for one of the device's resource values, named by its chain and link numbers: the
 * setting "rsc.CHAIN.LINK" (decimal numbers, e.g. rsc.700.699) of host.Settings. An unset or
 * non-numeric value reads as -1, so the callers' defaults hold.
 */
public class Rsc {

	private final int chain;
	private final int link;

	public Rsc(int chain, int link) {
		this.chain = chain;
		this.link = link;
	}

	public int getInt() {
		String value = Settings.get("rsc." + chain + "." + link);
		try {
			return value == null ? -1 : Integer.decode(value.trim()).intValue();
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	public short getShort() {
		return (short)getInt();
	}
}
