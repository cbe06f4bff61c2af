/*
 * Sequence of two optional context-specific components, certs as [0] and crls as [1], both created
 * empty.
 */
package jp.co.beltelio.rfc2630;

import jp.co.beltelio.PKCS7.CertificateRevocationLists;
import jp.co.beltelio.X209.Sequence;

public class OriginatorInfo extends Sequence {

	public CertificateSet
		certs = new CertificateSet();

	public CertificateRevocationLists
		crls = new CertificateRevocationLists();

	public OriginatorInfo() {
		Optional("certs", 128, 0);
		Optional("crls", 128, 1);
	}

}
