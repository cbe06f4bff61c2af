package jp.co.beltelio.xcp.security.auth.login;

import java.security.Provider;

import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;

/**
 * This class represents a proxy implementation of the Configuration class.
 */
public class ConfigurationProxy extends Configuration
{

	/** the configuration object of the actual implementation. */
	private final ConfigurationSpi spi;

	/** the provider. */
	private final Provider provider;

	/** the algorithm. */
	private final String type;

	/**
	 * Constructor.
	 *
	 * @param spi the configuration object of the actual implementation.
	 * @param provider the provider.
	 * @param algorithm the algorithm.
	 */

	public ConfigurationProxy(final ConfigurationSpi spi, final Provider provider, final String algorithm)
	{
		// The wrapper holds no state of its own beyond these three fields, so every lookup and
		// refresh goes to the supplied implementation.
		this.spi = spi;
		this.provider = provider;
		this.type = algorithm;
	}

	public AppConfigurationEntry[] getAppConfigurationEntry(final String appName)
	{
		// Results, including null for an unknown name, come straight from the implementation with
		// no filtering or copying.
		return spi.engineGetAppConfigurationEntry(appName);
	}

	public void refresh()
	{
		spi.engineRefresh();
	}

	/**
	 * Returns the provider.
	 *
	 * @return the provider.
	 */
	public Provider getProvider()
	{
		return provider;
	}

	/**
	 * Returns the algorithm.
	 *
	 * @return the algorithm.
	 */
	public String getType()
	{
		return type;
	}

	/**
	 * Returns the configuration object of the implementation.
	 *
	 * @return the configuration object of the implementation.
	 */
	ConfigurationSpi getSpi()
	{
		// Package-private so only code in this package can reach the underlying implementation
		// past the proxy.
		return spi;
	}

}
