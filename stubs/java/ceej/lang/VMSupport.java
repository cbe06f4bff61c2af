package ceej.lang;

/**
 * Stand-in for the device VM's own support class: gc hands on to the JDK's collector.
 */
public final class VMSupport {
	private VMSupport() {
	}

	public static void gc() {
		System.gc();
	}
}
