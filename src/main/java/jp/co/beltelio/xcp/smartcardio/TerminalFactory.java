package jp.co.beltelio.xcp.smartcardio;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;

import jp.co.beltelio.xcp.java.security.Provider.Service;

/**
 * Gives the CardTerminals of a terminal type; the work is done by the TerminalFactorySpi that the
 * first security provider offering "TerminalFactory.<type>" names.
 */
public final class TerminalFactory {

	public static final String TYPE = "TerminalFactory";

	private final TerminalFactorySpi spi;

	private TerminalFactory(TerminalFactorySpi spi) {
		this.spi = spi;
	}

	/**
	 * @param type terminal type, e.g. "Contactless"
	 * @param params handed to the SPI's constructor (a USB device, a USB bus, or anything else
	 *            for all buses)
	 */
	public static TerminalFactory getInstance(String type, Object params) throws NoSuchAlgorithmException {
		// Checked first, so a null type fails here and not inside a provider lookup.
		if (type == null) {
			throw new NullPointerException();
		}
		// Providers are tried in preference order. The first that offers the type wins, and later
		// ones are never asked.
		Provider[] providers = Security.getProviders();
		for (int i = 0; i < providers.length; i++) {
			Service service = Service.newInstance(providers[i], TYPE, type);
			if (service != null) {
				// params goes to the SPI as given. A registered class that is not a
				// TerminalFactorySpi fails here with ClassCastException.
				return new TerminalFactory((TerminalFactorySpi)service.newInstance(params));
			}
		}
		// Also reached when no providers are installed at all.
		throw new NoSuchAlgorithmException(type);
	}

	public CardTerminals terminals() {
		return spi.engineTerminals();
	}

}
