package jp.co.beltelio.xcp.smartcardservice;

/**
 * What a card module implements behind SmartCardServiceFactory for one card; the provider names the
 * class, which is made with the card as its one constructor argument.
 */
public abstract class SmartCardServiceFactorySpi {

	/**
	 * Reached through SmartCardServiceFactory.getSmartCardServices. Each service's sub-interfaces
	 * say what it offers for the card.
	 */
	public abstract SmartCardService[] getSmartCardServices() throws SmartCardException;

	/**
	 * Ends the session with the card.
	 * @param reset true to power the card off
	 */
	public abstract void disconnect(boolean reset) throws SmartCardException;
}
