package jp.co.beltelio.xcp.sys;

/**
 * Stand-in for the device's syslog levels.
 */
public enum Level {
	DEBUG1, DEBUG2, INFO, WARNING, ERROR
}
