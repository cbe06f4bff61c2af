package jp.co.beltelio.xcp.smartcardio;

/**
 * A card connected through a CardTerminal.
 */
public abstract class Card {

	/**
	 * Instances come from a CardTerminal's connect, and only subclasses can construct one.
	 */
	protected Card() {
	}

	/**
	 * ATR copies its bytes, so callers cannot change the card's answer-to-reset through it.
	 */
	public abstract ATR getATR();

	public abstract String getProtocol();

	public abstract CardChannel getBasicChannel();

	public abstract CardChannel openLogicalChannel() throws CardException;

	public abstract void beginExclusive() throws CardException;

	public abstract void endExclusive() throws CardException;

	public abstract byte[] transmitControlCommand(int controlCode, byte[] command) throws CardException;

	/**
	 * @param reset true to reset the card after disconnecting
	 */
	public abstract void disconnect(boolean reset) throws CardException;

}
