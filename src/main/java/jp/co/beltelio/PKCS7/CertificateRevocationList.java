package jp.co.beltelio.PKCS7;

import jp.co.beltelio.rfc2459.CertificateList;

/**
 *
 * CertificateRevocationList
 *
 * <pre>
 * CertificateRevocationList ::= CertificateList
 * </pre>
 *
 *
 */

public class CertificateRevocationList extends CertificateList {
}
