package jp.co.beltelio.xcp.smartcardio;

import java.util.List;

/**
 * The terminals a TerminalFactory knows of.
 */
public abstract class CardTerminals {

	/**
	 * Which terminals list(State) returns.
	 */
	public static enum State {
		ALL,
		CARD_PRESENT,
		CARD_ABSENT,
		CARD_INSERTION,
		CARD_REMOVAL
	}

	protected CardTerminals() {
	}

	/**
	 * All terminals, the same as list(State.ALL).
	 */
	public List list() throws CardException {
		// Subclasses implement only list(State) and waitForChange. This overload always passes
		// State.ALL.
		return list(State.ALL);
	}

	public abstract List list(State state) throws CardException;

	/**
	 * @param timeout milliseconds; 0 waits without limit
	 * @return false when the timeout passed with no change
	 */
	public abstract boolean waitForChange(long timeout) throws CardException;

}
