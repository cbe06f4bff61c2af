package jp.co.beltelio.xcp.security.auth.login;

import javax.security.auth.login.AppConfigurationEntry;

/**
 * Defines the <i>Service Provider Interface</i> for the {@link Configuration}
 * class.
 *
 * <p> All the abstract methods in this class must be implemented by each
 * service provider who wishes to supply a Configuration implementation.
 * 
 */

public abstract class ConfigurationSpi {
    
    /**
     * Retrieve the <code>AppConfigurationEntry</code>s for the specified
     * <i>application</i>.
     * 
     * @param name the name used to index the AppConfigurationEntry objects.
     *
     * @return an array of {@link AppConfigurationEntry}s for the specified
     *          index name.
     */
    protected abstract
        AppConfigurationEntry[] engineGetAppConfigurationEntry(String name);
    
    /**
     * Refresh and reload the <code>Configuration</code> object for SPI.
     *
     * <p> This method causes this object to refresh/reload its contents
     * in an implementation-dependent manner.  <p> For example, if this
     * <code>Configuration</code> object stores its entries in a file,
     * calling <code>engineRefresh</code> might cause the file to be re-read.
     * 
     * <p> The default implementation of this method does nothing.
     * Subclasses should override this method if necessary.
     */
    protected void engineRefresh() {
    }
}
