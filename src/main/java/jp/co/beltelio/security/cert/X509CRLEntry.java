package jp.co.beltelio.security.cert;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.cert.CRLException;
import java.util.Date;
import java.util.Set;

import jp.co.beltelio.rfc2459.RevokedCertificate;

/**
 * DataFormat jp.co.beltelio.rfc2459.RevokedCertificate
 */
public class X509CRLEntry extends java.security.cert.X509CRLEntry {

    private X509Extension extensions = null;
    private RevokedCertificate rawEntry = null;

    /**
     * Gets the DER-encoded CRL entry, the
     * <code>revokedCertificate</code>
     * from this CRL entry.
     */
    public byte[] getEncoded()
	throws CRLException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            rawEntry.Store(out);
            out.close();
            return out.toByteArray();
        } catch (Exception e) {
            // Unlike the CRL class, an encoding failure here gives a CRLException with no message.
            throw new CRLException();
        }

    }

    /**
     * Gets the serial number from this CRL entry.
     */
    public BigInteger getSerialNumber() {
        return rawEntry.userCertificate;
    }

    /**
     * Gets the revocation date from this CRL entry.
     */
    public Date getRevocationDate() {
        return rawEntry.revocationDate.Date();
    }

    /**
     * Returns true if this CRL entry has extensions, otherwise return false.
     */
    public boolean hasExtensions() {
        // This reports whether the optional crlEntryExtensions field is present in the encoding.
        if (rawEntry.IsEnable("crlEntryExtensions")) {
            return true;
        }
        return false;
    }

    public String toString() {
        // The serial number is printed in hexadecimal, so serial 255 appears as
        // userCertificate=ff.
        return new StringBuffer().append("SEQUENCE {userCertificate=")
            .append(getSerialNumber().toString(16))
            .append(", revocationDate=")
            .append(getRevocationDate())
            .append("}")
            .toString();
    }

    /**
     * Checks whether the given CRL entry has unsupported critical extensions.
     */
    public boolean hasUnsupportedCriticalExtension() {
        return extensions.hasUnsupportedCriticalExtension();
    }

    /**
     * Gets a Set of the OID strings for the critical extensions
     * contained in this CRL entry.
     */
    public Set getCriticalExtensionOIDs() {
        return extensions.getCriticalExtensionOIDs();
    }

    /**
     * Gets a Set of the OID strings for the non-critical extensions
     * contained in this CRL entry.
     */
    public Set getNonCriticalExtensionOIDs() {
        return extensions.getNonCriticalExtensionOIDs();
    }

    /**
     * Gets the DER encoded OCTET string for the extension value
     * (extnValue) identified by the passed in oid String.
     */
    public byte[] getExtensionValue(String id) {
        return extensions.getExtensionValue(id);
    }

    public X509CRLEntry(RevokedCertificate entry) {
        super();
        rawEntry = entry;
        // The extension view is built once from crlEntryExtensions, and all the extension getters
        // above read through it.
        extensions = new X509Extension(rawEntry.crlEntryExtensions);
    }
}
