package jp.co.beltelio.security.cert;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.util.Date;
import java.util.Set;

import jp.co.beltelio.X209.ObjectID;
import jp.co.beltelio.rfc2459.BasicConstraints;
import jp.co.beltelio.rfc2459.Certificate;
import jp.co.beltelio.rfc2459.Extension;
import jp.co.beltelio.rfc2459.Extensions;
import jp.co.beltelio.rfc2459.Name;

/**
 * X.509 certificate format
 */
public class X509Certificate extends java.security.cert.X509Certificate {
    private Certificate rawCertificate = null;
    private X509Extension extensions = null;
    private Signature signature = null;

    /**
     * Checks that the certificate is currently valid,
     * i.e. the current date and time is within the validity
     * period given in the certificate.
     */
    public void checkValidity()
	throws CertificateExpiredException,
	CertificateNotYetValidException {
        checkValidity(new java.util.Date());
    }

    /**
     * Checks that the given date is within the certificates
     * validity period.
     */
    public void checkValidity(Date now)
	throws CertificateExpiredException,
	CertificateNotYetValidException {
        Date notBefore = getNotBefore();
        Date notAfter = getNotAfter();

        // Both bounds are exclusive. A date exactly equal to notBefore counts as not yet valid,
        // and one exactly equal to notAfter counts as expired.
        if (!notBefore.before(now)) {
            throw new CertificateNotYetValidException();
        }

        if (!notAfter.after(now)) {
            throw new CertificateExpiredException();
        }
    }

    /**
     * Gets the version number from the TBSCertificate (the to-be-signed certificate) .
     */
    public int getVersion() {
        // The stored version is zero-based as in X.509: 2 in the encoding means v3, so this
        // returns 3.
        return rawCertificate.certificate.version.version + 1;
    }

    /**
     * Gets the serial number of the certificate.
     */
    public BigInteger getSerialNumber() {
        return rawCertificate.certificate.serialNumber;
    }

    /**
     * Gets the issuer (issuer distinguished name) of the certificate.
     */
    public Principal getIssuerDN() {
        return translateIntoSunImplementation(rawCertificate.issuer());
    }

    /**
     * Gets the subject (subject distinguished name) of the certificate.
     */
    public Principal getSubjectDN() {
        return translateIntoSunImplementation(rawCertificate.subject());
    }

    /**
     * X509CRL shares this method, so issuer names of certificates and CRLs from this package get
     * the same conversion before isRevoked compares them with equals.
     */
    protected static Principal translateIntoSunImplementation(Name original) {
        try {
            // Use Sun's X.500 name implementation from the JDK's
            // unsupported package when it is available.
            return new sun.security.x509.X500Name(original.toString(Name.TYPE_OF_SUN_COMPAT));
        } catch (Exception e) {
            // Sun's implementation is not available or failed;
            // fall back to the own wrapper, which offers no more
            // functions than rawCertificate.issuer().
            return new X500Name(original);
        }
    }

    /**
     * The earliest (-from-) time at which the certificate is valid.
     */
    public Date getNotBefore() {
        return rawCertificate.certificate.validity.notBefore.Date();
    }

    /**
     * The latest (-to-) time at which the certificate is valid.
     */
    public Date getNotAfter() {
        return rawCertificate.certificate.validity.notAfter.Date();
    }

    /**
     * Gets the DER-encoded certificate information, the
     * <code>TBSCertificate</code>, from this certificate.
     */
    public byte[] getTBSCertificate() throws CertificateEncodingException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            rawCertificate.certificate.Store(out);
            out.close();
            return out.toByteArray();
        } catch (Exception e) {
            throw new CertificateEncodingException();
        }
    }

    /**
     * Gets the signature for this certificate, as a byte array.
     */
    public byte[] getSignature() {
        return signature.getSignature();
    }

    /**
     * Gets the signature algorithm name for the certificate signature algorithm.
     */
    public String getSigAlgName() {
        return signature.getSigAlgName();
    }

    /**
     * Gets the signature algorithm OID string from the certificate.
     */
    public String getSigAlgOID() {
        return signature.getSigAlgOID();
    }

    /**
     * Gets the DER encoded signature algorithm parameters from this
     * certificate's signature algorithm, or null if no parameters are present.
     */
    public byte[] getSigAlgParams() {
        return signature.getSigAlgParams();
    }

    /**
     * Gets the issuer unique ID (the <code>issuerUID</code>) field of the certificate.
     * UID is now deprecated.
     */
    public boolean[] getIssuerUniqueID() {
        return null;
    }

    /**
     * Gets the subject unique ID (the <code>subjectUID</code>) field of the certificate.
     * UID is now deprecated.
     */
    public boolean[] getSubjectUniqueID() {
        return null;
    }

    /**
     * Gets the key usage extension (OID=2.5.29.15) from the certificate.
     */
    public boolean[] getKeyUsage() {
        return null;
    }

    /**
     * Gets the certificate constraints path length from the critical extension,
     * basic constraints (OID=2.5.29.19), from the certificate.
     */
    public int getBasicConstraints() {
        // The return values follow the java.security.cert contract. It returns -1 when the
        // certificate is not a CA, Integer.MAX_VALUE for a CA with no path length limit, and
        // otherwise the limit itself. Example: pathLenConstraint 0 returns 0, a CA that may only
        // issue end-entity certificates.
        if (!rawCertificate.certificate.IsEnable("extensions")) {
            return -1;
        }
        Extensions all = rawCertificate.certificate.extensions.extensions;
        for (int i = 0; i < all.length(); i++) {
            Extension ext = all.get(i);
            // Only the first basic constraints extension is examined. A value that fails to decode
            // is treated the same as not being a CA.
            if (ext.extnID.equals(new ObjectID(ObjectID.BasicConstraints))) {
                BasicConstraints constraints = new BasicConstraints();
                try {
                    ext.LoadValue(constraints);
                } catch (IOException e) {
                    return -1;
                }
                if (!constraints.cA) {
                    return -1;
                }
                // An absent pathLenConstraint means no limit, which is reported as
                // Integer.MAX_VALUE.
                return constraints.IsEnable("pathLenConstraint") ? constraints.pathLenConstraint : Integer.MAX_VALUE;
            }
        }
        return -1;
    }

    /**
     * Checks whether the given certificate has unsupported critical extensions.
     */
    public boolean hasUnsupportedCriticalExtension() {
        return extensions.hasUnsupportedCriticalExtension();
    }

    /**
     * Gets a Set of the OID strings for the critical extensions
     * contained in this certificate.
     */
    public Set getCriticalExtensionOIDs() {
        return extensions.getCriticalExtensionOIDs();
    }

    /**
     * Gets a Set of the OID strings for the non-critical extensions
     * contained in this certificate.
     */
    public Set getNonCriticalExtensionOIDs() {
        return extensions.getNonCriticalExtensionOIDs();
    }

    /**
     * Gets the DER encoded OCTET string for the extension value
     * (extnValue) identified by the passed in oid String.
     */
    public byte[] getExtensionValue(String name) {
        return extensions.getExtensionValue(name);
    }

    public X509Certificate(Certificate certificate) {
        super();
        rawCertificate = certificate;
        // Without an extensions field the wrapper is given null, so the OID set getters and
        // getExtensionValue return null instead of failing.
        if (certificate.certificate.IsEnable("extensions")) {
            extensions = new X509Extension(certificate.certificate.extensions.extensions);
        } else {
            extensions = new X509Extension(null);
        }
        signature = new Signature(certificate);
    }

    /**
     * Gets the ASN.1 DER encoded form of the certificate, using the defined
     * format for certificates, namely X.509.
     */
    public byte[] getEncoded()
	throws CertificateEncodingException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The parsed structure is re-encoded on every call, and a new array is returned each
            // time.
            rawCertificate.Store(out);
            out.close();
            return out.toByteArray();
        } catch (Exception e) {
            throw new CertificateEncodingException(e.toString());
        }
    }

    /**
     * Verifies that this certificate was signed using the
     * private key corresponding to the given public key.
     */
    public void verify(PublicKey publicKey, String provider)
	throws CertificateException, NoSuchAlgorithmException,
	InvalidKeyException, NoSuchProviderException,
	SignatureException {
        // The provider name is not used, and verification takes the same path as
        // verify(PublicKey).
        verify(publicKey);
    }

    /**
     * Verifies that this certificate was signed using the
     * private key corresponding to the given public key.
     */
    public void verify(PublicKey publicKey)
	throws CertificateException, NoSuchAlgorithmException,
	InvalidKeyException, NoSuchProviderException,
	SignatureException {
        try {
            // Every failure, including algorithm and key errors, comes out as a bare
            // SignatureException with no message or cause.
            signature.verify(publicKey);
        } catch (Exception e) {
            throw new SignatureException();
	}
    }

    /**
     * Gets the public key from this certificate.
     */
    public PublicKey getPublicKey() {
        return rawCertificate.certificate.subjectPublicKeyInfo.getPublicKey();
    }

    /**
     * Returns a string representation of this certificate.
     */
    public String toString() {
        return rawCertificate.toString();
    }

}
