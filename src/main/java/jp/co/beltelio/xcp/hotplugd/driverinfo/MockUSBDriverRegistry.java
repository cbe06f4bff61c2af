package jp.co.beltelio.xcp.hotplugd.driverinfo;

import java.util.HashMap;

/**
 * A registry of its own, apart from the shared one, starting empty; used with the mock event
 * source, so that what a test registers does not reach the running program.
 */
public class MockUSBDriverRegistry extends HashMap {
	/**
	 * Fixed, because HashMap is Serializable and this class inherits that.
	 */
	private static final long serialVersionUID = -1630712402868409374L;
}
