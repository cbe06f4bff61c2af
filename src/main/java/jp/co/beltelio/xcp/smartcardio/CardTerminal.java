package jp.co.beltelio.xcp.smartcardio;

/**
 * A card reader, found through CardTerminals.
 */
public abstract class CardTerminal {

	/**
	 * Terminals are listed through CardTerminals, and only subclasses construct them.
	 */
	protected CardTerminal() {
	}

	public abstract String getName();

	/**
	 * @param protocol the protocol name of the card to connect to
	 */
	public abstract Card connect(String protocol) throws CardException;

	public abstract boolean isCardPresent() throws CardException;

	/**
	 * @param timeout milliseconds; 0 waits without limit
	 * @return false when the timeout passed first
	 */
	public abstract boolean waitForCardPresent(long timeout) throws CardException;

	public abstract boolean waitForCardAbsent(long timeout) throws CardException;

}
