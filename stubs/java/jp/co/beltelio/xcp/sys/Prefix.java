package jp.co.beltelio.xcp.sys;

/**
 * Stand-in for the device's syslog line prefixes (none are used by the program).
 */
public enum Prefix {
}
