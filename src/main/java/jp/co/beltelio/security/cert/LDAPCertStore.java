/*
 * Provides an LDAP-backed CertStoreSpi by delegating every lookup to a CertStore of type "LDAP"
 * obtained from the JdkLDAP provider with the same parameters. The constructor creates the
 * delegate. Each query method then forwards its selector and replaces a failed or null result with
 * an empty set.
 */
package jp.co.beltelio.security.cert;

import java.security.InvalidAlgorithmParameterException;
import java.security.cert.CRLSelector;
import java.security.cert.CertSelector;
import java.security.cert.CertStore;
import java.security.cert.CertStoreException;
import java.security.cert.CertStoreParameters;
import java.security.cert.CertStoreSpi;
import java.util.Collection;
import java.util.HashSet;

/*
 * This class extends java.security.cert.CertStoreSpi to access LDAP CertStore.
 * 
 */
public class LDAPCertStore extends CertStoreSpi {
    protected CertStore originalStore = null;

    public LDAPCertStore(CertStoreParameters certStoreParameters) throws InvalidAlgorithmParameterException {
        super(certStoreParameters);
        
        /*
         * create LDAP CertStore by Sun (the JDK provider "JdkLDAP").
         */
        try {
            // Any failure here, such as the named provider being absent or the parameters being
            // rejected, surfaces as InvalidAlgorithmParameterException carrying only the original
            // message.
            originalStore = CertStore.getInstance("LDAP", certStoreParameters, "JdkLDAP");
        } catch(Exception e) {
            /*
             * report problem happens
             */
            throw new InvalidAlgorithmParameterException(e.getMessage());
        }
    }

    /* (non-Javadoc)
     * @see java.security.cert.CertStoreSpi#engineGetCRLs(java.security.cert.CRLSelector)
     */
    public Collection engineGetCRLs(CRLSelector selector) throws CertStoreException {
         Collection crls = null;

        try {
            // A CertStoreException from the delegate is swallowed, so a failed lookup and a lookup
            // with no matches both yield an empty set.
            crls = originalStore.getCRLs(selector);
        } catch(CertStoreException e) {
            //
            // ignore and return empty Collection.
            //
            crls = null;
        }

        if(crls == null) {
            crls = new HashSet();
        }

        return crls;
    }

    /* (non-Javadoc)
     * @see java.security.cert.CertStoreSpi#engineGetCertificates(java.security.cert.CertSelector)
     */
    public Collection engineGetCertificates(CertSelector selector) throws CertStoreException {
        Collection certificates = null;

        try {
            certificates = originalStore.getCertificates(selector);
        } catch(CertStoreException e) {
            //
            // ignore and return empty Collection.
            //
            certificates = null;
        }
        
        // Replacing null here means callers never receive null, only the delegate's collection or
        // a fresh empty HashSet.
        if(certificates == null) {
            certificates = new HashSet();
        }
        
        return certificates;
    }
}
