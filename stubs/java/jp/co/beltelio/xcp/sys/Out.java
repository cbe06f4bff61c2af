package jp.co.beltelio.xcp.sys;

/**
 * Stand-in for the device's syslog outputs.
 */
public enum Out {
	SYSLOG
}
