/*
 * Wraps a PKCS#10 CertificationRequestInfo as the signed part of a SignedObject. getNewTarget
 * replaces request with an empty info object and returns that same object through getTarget, so
 * both hooks refer to the current request field.
 */
package jp.co.beltelio.PKCS10;

import jp.co.beltelio.X209.SignedObject;
import jp.co.beltelio.X209.X209Object;

/**
<pre>
CertificationRequest : [UNIVERSAL(SEQUENCE)] {
    certificationRequestInfo: CertificationRequestInfo,
    signatureAlgorithm:       AlgorithmIdentifier,
    signature:                BIT STRING
}
</pre>
 */
public class CertificationRequest extends SignedObject {

	protected X209Object getNewTarget () {
		request = new CertificationRequestInfo();
		return getTarget();
	}
	
	protected X209Object getTarget () {
		return request;
	}
	
	public CertificationRequestInfo request;
	
	public CertificationRequest () {
		super();
		request = new CertificationRequestInfo();
	}
	
}
