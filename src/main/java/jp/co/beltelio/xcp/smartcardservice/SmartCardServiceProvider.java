package jp.co.beltelio.xcp.smartcardservice;

import java.security.Provider;

import jp.co.beltelio.xcp.smartcardio.Card;

/**
 * A security provider of card services: it says which cards it accepts and, for those, the
 * SmartCardServiceFactory service that makes their SPI.
 */
public abstract class SmartCardServiceProvider extends Provider {
	private static final long serialVersionUID = 7154370823391542467L;

	protected SmartCardServiceProvider(String name, double version, String info) {
		// A java.security.Provider subclass; it must be installed in Security before the factory
		// can find it.
		super(name, version, info);
	}

	/**
	 * The factory never calls isAccept; it only calls getService and tests the result for null.
	 */
	public abstract boolean isAccept(Card card);

	/**
	 * @return the service for the card, or null if the card is not accepted
	 */
	public abstract jp.co.beltelio.xcp.java.security.Provider.Service getService(Card card);
}
