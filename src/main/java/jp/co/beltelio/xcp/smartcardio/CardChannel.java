package jp.co.beltelio.xcp.smartcardio;

/**
 * A logical channel to a card; contactless cards offer none.
 */
public abstract class CardChannel {

	/**
	 * Has no methods here; it is only the type that getBasicChannel and openLogicalChannel return.
	 */
	protected CardChannel() {
	}

}
