package jp.co.beltelio.xcp.smartcardio;

/**
 * A terminal that holds its reader open and releases it on close.
 */
public interface ClosableCardTerminal {

	/**
	 * An interface rather than a CardTerminal subclass, so a terminal class can add it next to its
	 * base class.
	 */
	public void close() throws CardException;

}
