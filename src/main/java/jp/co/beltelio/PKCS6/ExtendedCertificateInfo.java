/*
 * Sequence of a version number, a certificate and an attribute set, all required. The certificate
 * and the set start empty and version starts at zero.
 */
package jp.co.beltelio.PKCS6;

import jp.co.beltelio.PKCS10.Attributes;
import jp.co.beltelio.X209.Sequence;
import jp.co.beltelio.rfc2459.Certificate;

public class ExtendedCertificateInfo extends Sequence {
    public int version;
    public Certificate certificate;
    public Attributes attributes;

    public ExtendedCertificateInfo() {
        certificate = new Certificate();
        attributes = new Attributes();
        Require("version", 0, 2);
        Require("certificate", 0, 16);
        Require("attributes", 0, 17);
    }
}
