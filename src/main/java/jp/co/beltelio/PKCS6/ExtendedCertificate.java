/*
 * Signed wrapper around an ExtendedCertificateInfo. getNewTarget swaps in a fresh info object and
 * returns it, getTarget returns the current one, and issuer and serialNumber read through to the
 * embedded certificate.
 */
package jp.co.beltelio.PKCS6;

import java.math.BigInteger;

import jp.co.beltelio.X209.SignedObject;
import jp.co.beltelio.X209.X209Object;
import jp.co.beltelio.rfc2459.Name;

public class ExtendedCertificate extends SignedObject {
    protected X209Object getNewTarget() {
        extendedCertificateInfo = new ExtendedCertificateInfo();
        return getTarget();
    }

    protected X209Object getTarget() {
        return extendedCertificateInfo;
    }

    public ExtendedCertificateInfo extendedCertificateInfo = new ExtendedCertificateInfo();

    public ExtendedCertificate() {
    }

    public Name issuer() {
        return extendedCertificateInfo.certificate.issuer();
    }

    public BigInteger serialNumber() {
        return extendedCertificateInfo.certificate.serialNumber();
    }
}
