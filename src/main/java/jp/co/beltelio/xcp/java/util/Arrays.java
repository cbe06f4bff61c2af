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
		// The same reference, which includes both being null, is equal without comparing any
		// bytes.
		if (a == b) {
			return true;
		}
		// Exactly one null, or different lengths, is never equal.
		if (a == null || b == null || a.length != b.length) {
			return false;
		}
		for (int i = 0; i < a.length; i++) {
			if (a[i] != b[i]) {
				return false;
			}
		}
		return true;
	}

}
