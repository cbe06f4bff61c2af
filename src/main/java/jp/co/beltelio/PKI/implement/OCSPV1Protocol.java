/*
 * Extends the OCSP protocol base with a linear lookup of a certificate by subject name and a trust
 * check that accepts none.
 */
package jp.co.beltelio.PKI.implement;

import jp.co.beltelio.PKI.OCSPProtocol;
import jp.co.beltelio.rfc2459.Certificate;
import jp.co.beltelio.rfc2459.Name;
import jp.co.beltelio.rfc2560.SequenceOfCertificate;

public class OCSPV1Protocol extends OCSPProtocol{

	protected Certificate getCertificate( Name name, SequenceOfCertificate certs ){
		int max = certs.length();
		for( int i = 0; i < max; i ++ ){
			Certificate cert = certs.get( i );
			// The first certificate whose subject matches wins; an empty sequence or no match
			// returns null.
			if( cert.subject().equals( name ) ){
				return cert;
			}
		}
		return null;
	}
	/**
	 * No trust anchors are held here, so no certificate is taken as trusted.
	 */
	protected boolean isTrustCertificate( Certificate cert, SequenceOfCertificate certs ){
		return false;
	}
}
