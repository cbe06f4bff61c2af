package jp.co.beltelio.xcp.smartcardio;

/**
 * A card's answer-to-reset bytes; the array is copied in and out.
 */
public final class ATR {

	private final byte[] atr;

	public ATR(byte[] atr) {
		// Copied so that later changes to the caller's array do not alter the ATR. A null argument
		// throws NullPointerException.
		this.atr = atr.clone();
	}

	public byte[] getBytes() {
		return atr.clone();
	}

}
