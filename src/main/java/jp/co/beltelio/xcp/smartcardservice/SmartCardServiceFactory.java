package jp.co.beltelio.xcp.smartcardservice;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;

import jp.co.beltelio.xcp.java.security.Provider.Service;
import jp.co.beltelio.xcp.smartcardio.Card;

/**
 * Gives the services for one card, from the first installed SmartCardServiceProvider that accepts
 * the card.
 */
public class SmartCardServiceFactory {

	private final SmartCardServiceFactorySpi spi;

	private SmartCardServiceFactory(SmartCardServiceFactorySpi spi) {
		this.spi = spi;
	}

	/**
	 * Providers are asked in the order of the security provider list.
	 * @throws NoSuchAlgorithmException when no provider accepts the card, or its SPI cannot be made
	 */
	public static SmartCardServiceFactory getInstance(Card card) throws NoSuchAlgorithmException {
		// The list is read on every call, so providers added later are seen.
		Provider[] providers = Security.getProviders();
		for (int i = 0; i < providers.length; i++) {
			// Other providers are skipped, because only a SmartCardServiceProvider can be asked
			// about a card.
			if (providers[i] instanceof SmartCardServiceProvider) {
				Service service = ((SmartCardServiceProvider)providers[i]).getService(card);
				if (service != null) {
					// The card goes to the SPI's constructor. The first accepting provider wins,
					// so provider order decides which module serves a card.
					return new SmartCardServiceFactory((SmartCardServiceFactorySpi)service.newInstance(card));
				}
			}
		}
		throw new NoSuchAlgorithmException("No SmartCardServiceProvider accepts the card");
	}

	public SmartCardService[] getSmartCardServices() throws SmartCardException {
		return spi.getSmartCardServices();
	}

	/**
	 * @param reset true to power the card off
	 */
	public void disconnect(boolean reset) throws SmartCardException {
		// Handled entirely by the SPI; the factory keeps no state of its own.
		spi.disconnect(reset);
	}
}
