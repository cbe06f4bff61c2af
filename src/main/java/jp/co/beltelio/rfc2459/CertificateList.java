/*
 * Wraps a TBSCertList as a signed object, the same way Certificate wraps its TBS part. The base
 * class reaches the inner list through getTarget and getNewTarget, and sign sets the list's
 * signature algorithm from the key before signing.
 */
package jp.co.beltelio.rfc2459;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SignatureException;

import jp.co.beltelio.X209.ObjectUnavailableException;
import jp.co.beltelio.X209.SignedObject;
import jp.co.beltelio.X209.X209Object;

public class CertificateList extends SignedObject {

	protected X209Object getNewTarget() {
		tbsCertList = new TBSCertList();
		return getTarget();
	}

	protected X209Object getTarget() {
		return tbsCertList;
	}

	public void sign(PrivateKey key) throws ObjectUnavailableException,IOException,NoSuchAlgorithmException,InvalidKeyException,SignatureException {
		tbsCertList.signature = getSignAlgorith(key);
		super.sign(key);
	}

	/**
	 * Created eagerly, so toString and sign work before any Load.
	 */
	public	TBSCertList	tbsCertList = new TBSCertList();

	public String toString() {
		return tbsCertList.toString();
	}
}
