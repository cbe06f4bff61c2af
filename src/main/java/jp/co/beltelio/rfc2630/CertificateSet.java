/*
 * Typed SET OF list of ExtendedCertificateOrCertificate items: newInstance yields an empty
 * element, add stores one, and get casts the item at an offset back to that type.
 */
package jp.co.beltelio.rfc2630;

import jp.co.beltelio.PKCS7.ExtendedCertificateOrCertificate;
import jp.co.beltelio.X209.SetOf;
import jp.co.beltelio.X209.X209Object;

/**
 * RFC2630
 *   CertificateSet ::= SET OF ExtendedCertificateOrCertificate
 */
public class CertificateSet extends SetOf {

	/* (non-Javadoc)
	 * @see jp.co.beltelio.X209.SetOf#newInstance()
	 */
	public X209Object newInstance() {
		return new ExtendedCertificateOrCertificate();
	}

	public void add(ExtendedCertificateOrCertificate obj) {
		addItem(obj);
	}
	public ExtendedCertificateOrCertificate get(int offset) { return (ExtendedCertificateOrCertificate)getItem(offset); }


}
