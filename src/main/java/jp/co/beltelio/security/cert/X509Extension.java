package jp.co.beltelio.security.cert;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import jp.co.beltelio.X209.ObjectID;
import jp.co.beltelio.X209.OctetString;
import jp.co.beltelio.rfc2459.Extension;
import jp.co.beltelio.rfc2459.Extensions;

/**
 * Extensions of a CRL, CRL entry or certificate.
 * Extensions ::=  SEQUENCE OF  SEQUENCE {
 *  extnID  ObjectID,
 *  critical  Boolean DEFAULT FALSE,
 *  extnValue  OctetString }
 */
public class X509Extension implements java.security.cert.X509Extension {

    /**
     * Extension ::= SEQUENCE {
     * extnID  ObjectID,
     * critical Boolean DEFAULT  FALSE,
     * extnValue OctetString }
     */
    private Extensions extensions = null;

    /**
     * The critical extensions this provider reads: basicConstraints of a certificate and
     * certificateIssuer of a CRL entry.
     */
    private static final Set SUPPORTED_CRITICAL = new HashSet(Arrays.asList(new String[] {"2.5.29.19", "2.5.29.29"}));

    /**
     * Checks whether the given CRL or certificate has unsupported critical extensions.
     */
    public boolean hasUnsupportedCriticalExtension() {
        Set oids = getCriticalExtensionOIDs();
        if (oids == null) {
            return false;
        }
        oids.removeAll(SUPPORTED_CRITICAL);
        return !oids.isEmpty();
    }

    /**
     * Gets a Set of the OID strings for the critical extensions
     * contained in this CRL or certificate.
     */
    public Set getCriticalExtensionOIDs() {
        return getExtensionOIDs(true);
    }

    /**
     * Gets a Set of the OID strings for the non-critical extensions
     * contained in this CRL or certificate.
     */
    public Set getNonCriticalExtensionOIDs() {
        return getExtensionOIDs(false);
    }

    private Set getExtensionOIDs(boolean critical) {
        if (extensions == null) {
            return null;
        }
        Set oids = new HashSet();
        int elements = extensions.length();
        for (int i = 0; i < elements; i++) {
            Extension ext = extensions.get(i);
            if (ext.critical == critical) {
                oids.add(ext.extnID.toString(ObjectID.STYLE_NUMERIC));
            }
        }
        return oids;
    }

    /**
     * Gets the DER encoded OCTET string for the extension value
     * (extnValue) identified by the passed in OID String.
     */
    public byte[] getExtensionValue(String name) {
        if (extensions == null) {
            return null;
        }
        ObjectID oid = new ObjectID(name);
        int elements = extensions.length();
        for (int i = 0; i < elements; i++) {
            Extension ext = extensions.get(i);
            if (ext.extnID.equals(oid)) {
                byte[] v = null;
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try {
                    OctetString encoded = new OctetString(ext.extnValue);
                    encoded.Store(out);
                    v = out.toByteArray();
                } catch (Exception e) {
                    // encoding failed; return null
                    v = null;
                } finally {
                    try {
                        out.close();
                    } catch (Exception e) {
                    }
                }
                return v;
            }
        }
        return null;
    }

    /**
     * Make X509Extension class from the underlying Extensions struct.
     */
    public X509Extension(Extensions ext) {
        extensions = ext;
    }
}
