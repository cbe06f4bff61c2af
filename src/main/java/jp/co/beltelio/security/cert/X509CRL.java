package jp.co.beltelio.security.cert;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.Set;

import jp.co.beltelio.rfc2459.CertificateList;
import jp.co.beltelio.rfc2459.RevokedCertificate;
import jp.co.beltelio.rfc2459.SequenceOfRevokedCertificate;

/**
 * CRL format
 */
public class X509CRL extends java.security.cert.X509CRL {
    /**
     * The signature and extension views are built once from rawCRL in the constructor, and all
     * getters read through these three fields.
     */
    private CertificateList rawCRL = null;
    private Signature signature = null;
    private X509Extension extensions = null;

    public X509CRL(CertificateList raw) {
        super();
        rawCRL = raw;
        signature = new Signature(raw);
        // The CRL extensions are dereferenced without a presence check, so raw and its
        // crlExtensions field must both be set or this throws NullPointerException.
        extensions = new X509Extension(raw.tbsCertList.crlExtensions.extensions);
    }


    /**
     * Gets the ASN.1 DER encoded form of the CRL.
     */
    public byte[] getEncoded()
	throws CRLException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The parsed structure is re-encoded on every call, so each caller gets a new array.
            // Any encoding failure comes back as a CRLException carrying only the message text.
            rawCRL.Store(out);
            out.close();
            return out.toByteArray();
        } catch (Exception e) {
            throw new CRLException(e.toString());
        }
    }

    /**
     * Verifies that this CRL was signed using the
     * private key that corresponds to the given public key.
     */
    public void verify(PublicKey key)
	throws CRLException, NoSuchAlgorithmException,
	InvalidKeyException, NoSuchProviderException,
	SignatureException {
        try {
            // A CertificateException from the signature helper becomes a CRLException with no
            // message or cause.
            signature.verify(key);
        } catch (CertificateException ce) {
            throw new CRLException();
        }
    }

    /**
     * Verifies that this CRL was signed using the
     * private key that corresponds to the given public key.
     */
    public void verify(PublicKey key, String provider)
	throws CRLException, NoSuchAlgorithmException,
	InvalidKeyException, NoSuchProviderException,
	SignatureException {
        try {
            signature.verify(key, provider);
        } catch (CertificateException ce) {
            throw new CRLException();
        }
    }

    /**
     * Gets the version number from this CRL.
     */
    public int getVersion() {
        // The stored version is zero-based as in X.509: 1 in the encoding means a v2 CRL, so this
        // returns 2.
        return rawCRL.tbsCertList.version + 1;
    }

    /**
     * Gets the issuer distinguished name from this CRL.
     */
    public Principal getIssuerDN() {
        return X509Certificate.translateIntoSunImplementation(rawCRL.tbsCertList.issuer);
    }

    /**
     * Gets the next Update date from this CRL, or null if it is absent.
     */
    public Date getNextUpdate() {
        // nextUpdate is optional in the encoding, and its absence is reported as null rather than
        // as an exception.
        if (rawCRL.tbsCertList.IsEnable("nextUpdate")) {
            return rawCRL.tbsCertList.nextUpdate.Date();
        }
        return null;
    }

    /**
     * Gets the this Update date from this CRL.
     */
    public Date getThisUpdate() {
        return rawCRL.tbsCertList.thisUpdate.Date();
    }

    /**
     * Gets the CRL entry with the given certificate
     * serial number from this CRL.
     */
    public java.security.cert.X509CRLEntry getRevokedCertificate(BigInteger serial) {
        // This is a linear scan in list order, and the first entry whose serial equals the
        // argument wins. serial must not be null, since equals is called on it.
        SequenceOfRevokedCertificate list =rawCRL.tbsCertList.revokedCertificates;
        for (int i = 0; i < list.length(); i++) {
            RevokedCertificate entry = list.get(i);
            if (serial.equals(entry.userCertificate)) {
                return new X509CRLEntry(entry);
            }
        }
        return null;
    }

    /**
     * Gets all the revoked certificate entries from this CRL.
     */
    public Set getRevokedCertificates() {
        // not implemented
        return null;
    }

    /**
     * Gets the DER-encoded CRL information, the
     * <code>tbsCertList</code> from this CRL.
     * This can be used to verify the signature independently.
     */
    public byte[] getTBSCertList()
	throws CRLException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Only the tbsCertList part is encoded, which is the byte range the signature covers.
            rawCRL.tbsCertList.Store(out);
            out.close();
            return out.toByteArray();
        } catch (Exception e) {
            throw new CRLException(e.toString());
        }
    }

    /**
     * Gets the signature for this CRL, as a byte array.
     */
    public byte[] getSignature() {
        return signature.getSignature();
    }

    /**
     * Gets the signature algorithm name for the CRL
     * signature algorithm.
     */
    public String getSigAlgName() {
        return signature.getSigAlgName();
    }

    /**
     * Gets the signature algorithm OID string from the CRL.
     */
    public String getSigAlgOID() {
        return signature.getSigAlgOID();
    }

    /**
     * Gets the DER encoded signature algorithm parameters from this
     * CRL signature algorithm, or null if no parameters are present. 
     */
    public byte[] getSigAlgParams() {
        return signature.getSigAlgParams();
    }

    /**
     * Checks whether the given CRL has unsupported critical extensions.
     */
    public boolean hasUnsupportedCriticalExtension() {
        return extensions.hasUnsupportedCriticalExtension();
    }

    /**
     * Gets a Set of the OID strings for the critical extensions
     * contained in this CRL.
     */
    public Set getCriticalExtensionOIDs() {
        return extensions.getCriticalExtensionOIDs();
    }

    /**
     * Gets a Set of the OID strings for the non-critical extensions
     * contained in this CRL.
     */
    public Set getNonCriticalExtensionOIDs() {
        return extensions.getNonCriticalExtensionOIDs();
    }

    /**
     * Gets the DER encoded OCTET string for the extension value
     * (extnValue) identified by the passed in OID String.
     */
    public byte[] getExtensionValue(String id) {
        return extensions.getExtensionValue(id);
    }

    /**
     * Returns a string representation of this CRL.
     */
    public String toString() {
        return rawCRL.toString();
    }

    /**
     * Returns true if the certificate has been revoked,
     * false otherwise.
     */
    public boolean isRevoked(Certificate cert) {
        // Only X.509 certificates can be matched. Any other Certificate type is reported as not
        // revoked rather than rejected.
        if (!(cert instanceof java.security.cert.X509Certificate)) {
            return false;
        }
        java.security.cert.X509Certificate certificate = (java.security.cert.X509Certificate)cert;

        Principal certIssuer = certificate.getIssuerDN();
        Principal crlIssuer = getIssuerDN();

        // The serial lookup runs first, so the issuer check below only decides for an entry that
        // already matched by serial.
        java.security.cert.X509CRLEntry entry = getRevokedCertificate(certificate.getSerialNumber());
        if (entry == null) {
            return false;
        }

        // Without the "certificateIssuer" extension in the entry,
        // the crlIssuer must equal the certificate issuer.
        byte[] ext = entry.getExtensionValue("2.5.29.29");
        // With no certificateIssuer extension, a serial match counts only when the certificate
        // issuer equals the CRL issuer. An entry carrying the extension makes this method throw an
        // unchecked exception instead of returning.
        if (ext == null) {
            // There is no "certificateIssuer" extension,
            if (certIssuer.equals(crlIssuer)) {
                // CertificateIssuer and crlIssuer have the same name.
                return true;
            } else {
                return false;
            }
        } else {
            // Indirect CRLs ("certificateIssuer" extension present) are not supported.
            throw new RuntimeException("Indirect CRL was NOT SUPPORTED");
        }
    }
}
