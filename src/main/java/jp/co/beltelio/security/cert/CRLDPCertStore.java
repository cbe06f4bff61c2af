package jp.co.beltelio.security.cert;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.InvalidAlgorithmParameterException;
import java.security.cert.CRL;
import java.security.cert.CRLSelector;
import java.security.cert.CertSelector;
import java.security.cert.CertStore;
import java.security.cert.CertStoreException;
import java.security.cert.CertStoreParameters;
import java.security.cert.CertStoreSpi;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.LDAPCertStoreParameters;
import java.security.cert.X509CRLSelector;
import java.util.Collection;
import java.util.HashSet;

import jp.co.beltelio.X209.OctetString;
import jp.co.beltelio.rfc2459.CRLDistPointsSyntax;
import jp.co.beltelio.rfc2459.DistributionPointName;
import jp.co.beltelio.rfc2459.GeneralName;
import jp.co.beltelio.security.Debug;

/*
 * This class implements X509CertStore using CRL distribution point.
 * 
 * This class supports both CRLDP containing DistributionPoint.Name.fullName(DirectoryName, URI)
 * and CRLDP containing DistributionPoint.Name.nameRelativeToCRLIssuer(RDN).
 * The later type is not supported yet.
 * 
 */
public class CRLDPCertStore extends CertStoreSpi {
    protected static Debug debug = null;

    static {
        debug = Debug.getInstance("certpath");
    }
    
    /*
     * attributes 
     */
    protected CertStore ldapStore = null;
    protected CertificateFactory certificateFactory = null;

    /**
     * This class uses CertStoreParameters for specifying the certificate certStoreParameters to search CRL.
     * <p>
     * if <code>params</code> instance is not <code>null</code>,
     * it must be <code>java.security.cert.LDAPCertStoreParameters</code> instance.
     * 
     * @param CertStoreParameters
     * @exception InvalidAlgorithmParametersException
     *            if the <code>params</code> parameters is not supported.
     */
    public CRLDPCertStore(CertStoreParameters params) throws InvalidAlgorithmParameterException {
        // The X.509 factory is needed to parse CRLs fetched from URI distribution points; if it
        // cannot be created, construction fails even when no LDAP parameters are given.
        super(params);
        
        try {
            certificateFactory = CertificateFactory.getInstance("X.509");
        } catch(CertificateException ce) {
            throw new InvalidAlgorithmParameterException(ce.getMessage());
        }
        
        // With no parameters there is no LDAP store, so directory-name distribution points yield
        // no CRLs and only URI points are fetched.
        if(params == null) {
            ldapStore = null;
        } else if(params instanceof LDAPCertStoreParameters) {
            try {
                ldapStore = CertStore.getInstance("LDAP", params);
            } catch(Exception e) {
                //
                // Exception may occur if providers does not implement "LDAP" type CertStore.
                //  
                throw new InvalidAlgorithmParameterException(e.getMessage());
            }
        } else {
            // Any parameter type other than LDAPCertStoreParameters is rejected rather than
            // ignored.
            throw new InvalidAlgorithmParameterException(params.getClass().getName() + " dose not extends java.security.cert.LDAPCertStoreParameters");
        }

        return;
    }
    
    /**
     * Looks up CRLs for the certificate set on the X509CRLSelector through setCertificateChecking,
     * visiting each CRL distribution point of that certificate. Results go into a HashSet, so an
     * identical CRL found at several points appears once. An unsupported name type at any point
     * makes the whole call throw.
     */
    public Collection engineGetCRLs(CRLSelector selector) throws CertStoreException {
        Collection result = new HashSet();
        
        if(selector == null) {
            //
            // report error
            //
            debug.println("CRLDPCertStore.engineGetCRLs(): selector is null");
            throw new CertStoreException("selector is null");
        } else if(selector instanceof X509CRLSelector) {
            //
            // get target certificate from X509CRLSelector.
            //
            java.security.cert.X509Certificate target = ((X509CRLSelector)selector).getCertificateChecking();

            //
            // if target is null, return empty Collection.
            //
            if(target == null) {
                return result;
            }
            
            //
            // get CRLDPs from target certificate.
            // 
            CRLDistPointsSyntax crldp = getCRLDistPointsSyntax(target);
            
            // This also covers an extension that is present but could not be decoded.
            if(crldp == null) {
                //
                // no crldp, return empty Collection.
                //
                debug.println("CRLDPCertStore.engineGetCRLs(): no CRLDP");
                return result;
            }

            //
            // get X509 CRLs according to crldp's DistrubitionPointName, available.
            //
            for(int i = 0, items = crldp.length(); i < items; i++) {
                Collection crls = getX509CRL((X509CRLSelector)selector, crldp.get(i).distributionPoint);
                
                if(crls != null) {
                //
                // put available CRLs to the result Collection
                //
                    result.addAll(crls);
                }
            }
            return result;
        } else {
            //
            // report error
            //
            throw new CertStoreException("Invalid selector instance type");
        }
    }
    
    /**
     * This method get X509CRL whose location is <code>location</code> with <code>original</code>.
     * <p>
     * This method supports subset of GeneralNames CHOICE, DirectoryName and URI.
     * if <code>location</code> instance is neither DirectoryName GeneralName CHOICE nor URI,
     * CertStoreException shold be thrown.
     * 
     * @param original
     * @param location
     * @return available X509CRLs. if no match CRL is found, return empty Collection.
     * @throws CertStoreException 
     */
    protected Collection getX509CRLByFullName(X509CRLSelector original, GeneralName location) throws CertStoreException {
        debug.println("CRLDPCertStore: CRLDP = " + location);
        
        switch(location.Type()) {
            case GeneralName.DirectoryName: {
                //
                // re-initialize X509CRLSelector with current DistributionPointName 
                //
                LocalX509CRLSelector selector = new LocalX509CRLSelector();
                // setIssuerNames throws IOException for a name it cannot parse; the point then
                // yields no CRLs and the lookup goes on with the other points.
                try {
                    // LocalX509CRLSelector reports only the names added here from getIssuerNames,
                    // so the issuer names copied on the next line are not returned by it.
                    selector.addDirectoryName(location.directoryName.toString(GeneralName.TYPE_OF_RFC2253));
                    selector.setIssuerNames(original.getIssuerNames());
                } catch(IOException ioe) {
                    ioe.printStackTrace(System.err);
                    return new HashSet();
                }
                if(ldapStore == null) {
                    return new HashSet();
                }
                // Every X509CRL the LDAP store returns is accepted, since
                // LocalX509CRLSelector.match ignores the criteria of the original selector.
                return ldapStore.getCRLs(selector);
            }
            case GeneralName.URI: {
                //
                // retrive CRL from specified URI, if available.
                //
                InputStream in = null;
                try {
                    URL uri = new URL(location.uniformResourceIdentifier);
                    in = uri.openStream();
                    // generateCRL reads one CRL from the stream, so only the first CRL at the URI
                    // is returned.
                    CRL crl = certificateFactory.generateCRL(in);
                    
                    Collection result = new HashSet();
                    result.add(crl);
                    return result;
                } catch(Exception e) {
                    // Any failure, whether a malformed URI, an I/O error or an unparsable CRL,
                    // gives an empty result so the other distribution points are still tried.
                    return new HashSet();
                } finally {
                    //
                    // tyr close URL input steram
                    //
                    if(in != null) {
                        try {in.close();} catch(Exception e) {}
                    }
                }
            }
            // Neither getX509CRL nor engineGetCRLs catches this exception, so it ends the whole
            // lookup.
            default:
                //
                // all other GeneralName cannot be supported here.
                //
                throw new CertStoreException("Unsupported location type");
       }
    }
    
    /**
     * This method return appropriate collection of X509CRLs which may be search with "selector"
     * and "location".
     * 
     * @param selector
     * @param location
     * @return CRLs found at the location, or an empty Collection.
     * @throws CertStoreException 
     */
    protected Collection getX509CRL(X509CRLSelector selector, DistributionPointName location) throws CertStoreException {
        // Type 0 is the fullName choice and type 1 is nameRelativeToCRLIssuer.
        switch(location.Type()) {
            case 0: { // fullName
                Collection result = new HashSet();
                
                // CRLs from every name in the full name are merged; a name of unsupported type
                // throws and stops the loop.
                for(int i = 0; i < location.fullName.length(); i++) {
                    Collection crls = getX509CRLByFullName(selector, location.fullName.get(i));
                    if(crls.isEmpty() == false) {
                        result.addAll(crls);
                    }
                }
                
                return result;
            }
            case 1: // nameRelativeToCRLIssuer
                //
                // return empty Colleciton, becasue the subset of this type is not supported yet.
                //
                return new HashSet();
            default:
                //
                // unknown type
                //
                throw new CertStoreException("Unsupported location type");
        }
    }

    /**
     * Decodes the CRL distribution points extension of the certificate.
     * 
     * @param original
     * @return the decoded extension, or <code>null</code> if absent or not decodable.
     */
    protected CRLDistPointsSyntax getCRLDistPointsSyntax(java.security.cert.X509Certificate original) {
        InputStream in = null;
        try {
            byte[] der = original.getExtensionValue("2.5.29.31");
            
            if(der == null) {
                return null;
            }
            
            in = new java.io.ByteArrayInputStream(der);
            OctetString ext = new OctetString();
            ext.Load(in);
            in.close();
            
            in = new java.io.ByteArrayInputStream(ext.getBytes());
            CRLDistPointsSyntax result = new CRLDistPointsSyntax();
            result.Load(in);
            return result;
        } catch(Exception e) {
            // A malformed extension is treated the same as an absent one.
            return null;
        } finally {
            //
            // try to close stream
            //
            if(in != null) {
                try {
                    in.close();
                    in = null;
                } catch(Exception e) {
                    //
                    // instance exists. no error will not be occur. 
                    //
                }
            }
        }
    }
    
    /*
     * (non-Javadoc)
     * @see java.security.cert.CertStoreSpi#engineGetCertificates(java.security.cert.CertSelector)
     */
    public Collection engineGetCertificates(CertSelector selector) throws CertStoreException {
        // This store holds no certificates; every selector gets an empty collection.
        return new HashSet();
    }

    /**
     * Selector that reports only the added directory names as issuer names and matches any X509CRL.
     *
     */
    static class LocalX509CRLSelector extends X509CRLSelector {
        /**
         * Directory names in RFC 2253 form, added through addDirectoryName.
         */
        protected Collection locations;
        
        LocalX509CRLSelector() {
            super();
            locations = new HashSet();
        }
        
        public Collection getIssuerNames() {return locations;}
        public void addDirectoryName(String name) {
            locations.add(name);
        }
        
        /**
         * Accepts any X509CRL; neither the added names nor the copied issuer names are checked
         * here.
         */
        public boolean match(CRL target) {
            if(target instanceof java.security.cert.X509CRL) {
                return true;
            } else {
                return false;
            }
     }
    }
}
