package jp.co.beltelio.xcp.java.util;

/**
 * Array helpers the device VM's java.util lacks.
 */
public final class Arrays {

	private Arrays() {
	}

	/**
	 * True when both are null, or both hold the same bytes in the same order.
	 */
	public static boolean equals(byte[] a, byte[] b) {
		return java.util.Arrays.equals(a, b);
	}

}
