/*
 * Builds a javax Configuration for a named algorithm by finding a provider that offers a
 * "Configuration" service for it. That service's ConfigurationSpi is created with the given
 * parameters and wrapped in a ConfigurationProxy that records the provider and algorithm. A
 * provider can be found by scanning the installed providers, looked up by registered name, or
 * passed in directly. The name overload resolves the Provider and hands off to the Provider
 * overload, and every successful path ends in the same private newInstance helper.
 */
package jp.co.beltelio.xcp.security.auth.login;

import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Security;

import javax.security.auth.login.Configuration;

import jp.co.beltelio.xcp.java.security.Provider.Service;
import jp.co.beltelio.xcp.java.security.auth.login.Configuration.Parameters;
import jp.co.beltelio.xcp.security.NoSuchAlgorithmException;

/**
 * Factory creating {@link Configuration} instances from the installed security providers.
 * 
 */
public final class ConfigurationFactory
{

	/**
	 * The service type of {@link Security} services.
	 * '{@value}'
	 */
	public static final String TYPE = "Configuration";

	/**
	 * Returns a Configuration for the specified algorithm.
	 */
	public static Configuration getConfiguration(final String algorithm, final Parameters params) throws NoSuchAlgorithmException
	{

		// Providers come back in the platform's preference order, so the first one offering the
		// algorithm wins and later ones are never asked.
		final Provider[] providers = Security.getProviders();

		for (int n = 0; n < providers.length; ++n)
		{

			final Service service = Service.newInstance(providers[n], TYPE, algorithm);

			if (service != null)
			{
				return newInstance(service, algorithm, params, providers[n]);
			}

		}

		throw new NoSuchAlgorithmException("No such provider: "+ algorithm);

	}

	/**
	 * Returns a Configuration for the specified algorithm.
	 */
	public static Configuration getConfiguration(final String algorithm, final Parameters params, final String provider) throws NoSuchProviderException, NoSuchAlgorithmException
	{

		// A null algorithm is rejected with NullPointerException, but a null provider name is
		// rejected with IllegalArgumentException.
		if (algorithm == null)
		{
			throw new NullPointerException();
		}

		if (provider == null)
		{
			throw new IllegalArgumentException();
		}

		final Provider prv = Security.getProvider(provider);

		if (prv != null)
		{
			return getConfiguration(algorithm, params, prv);
		}

		throw new NoSuchProviderException(provider +" not found.");

	}

	/**
	 * Returns a Configuration for the specified algorithm.
	 */
	public static Configuration getConfiguration(final String algorithm, final Parameters params, final Provider provider) throws NoSuchAlgorithmException
	{

		if (algorithm == null)
		{
			throw new NullPointerException();
		}

		if (provider == null)
		{
			throw new IllegalArgumentException();
		}

		final Service service = Service.newInstance(provider, TYPE, algorithm);

		if (service != null)
		{
			return newInstance(service, algorithm, params, provider);
		}

		throw new NoSuchAlgorithmException(algorithm +" in "+ provider.getName());

	}

	/**
	 * Returns a new instance of the specified service.
	 */
	private static Configuration newInstance(final Service service, final String algorithm, final Object params, final Provider provider) throws NoSuchAlgorithmException
	{

		// The object the service creates must be a ConfigurationSpi; anything else fails here with
		// a ClassCastException before a proxy is made.
		return new ConfigurationProxy(
				(ConfigurationSpi)service.newInstance(params),
				provider,
				algorithm
		);

	}

}
