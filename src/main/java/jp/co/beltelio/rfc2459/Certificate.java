/*
 * Wraps a TBSCertificate as a signed object. SignedObject handles loading, signing and verifying
 * through getTarget and getNewTarget. This class sets the inner signature algorithm before signing
 * and adds a validity-window check after verifying. Its accessors read the subject, issuer, serial
 * number and public key from the inner certificate.
 */
package jp.co.beltelio.rfc2459;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import jp.co.beltelio.X209.ObjectUnavailableException;
import jp.co.beltelio.X209.SignedObject;
import jp.co.beltelio.X209.X209Object;

public class Certificate extends SignedObject implements AlgorithmParameterSpec {

	public Certificate() {
		certificate = new TBSCertificate();
	}

	/**
	 * Non-X.509 input leaves an empty TBSCertificate; any failure while reading the DER encoding
	 * is swallowed, so the result may be empty or only partly loaded.
	 */
	public Certificate(java.security.cert.Certificate org) {
		certificate = new TBSCertificate();
		if (!org.getType().equalsIgnoreCase("X.509")) {
			return;
		}
		try {
			byte[] der = org.getEncoded();
			ByteArrayInputStream in = new ByteArrayInputStream(der);
			Load(in);
			in.close();
		} catch (Exception e) {
		}
	}

	public Certificate(TBSCertificate inner) {
		certificate = inner;
	}

	public TBSCertificate certificate;	// ToBeSigned

	/**
	 * Replaces the inner certificate with a fresh TBSCertificate and returns it.
	 */
	protected X209Object getNewTarget() {
		certificate = new TBSCertificate();
		return getTarget();
	}

	protected X209Object getTarget() {
		return certificate;
	}

	public void sign(PrivateKey key) throws ObjectUnavailableException,IOException,NoSuchAlgorithmException,InvalidKeyException,SignatureException {
		// The algorithm is set before super.sign so that the signed TBS content carries the
		// algorithm that matches the key.
		certificate.signature = getSignAlgorith(key);
		super.sign(key);
	}

	public boolean verify(PublicKey key, Date now) throws ObjectUnavailableException,IOException,NoSuchAlgorithmException,InvalidKeyException,SignatureException {
		boolean result = super.verify(key);

		if (result == false) {
			return false;
		}

		Validity validity = certificate.validity;
		Date notBefore = validity.notBefore.Date();
		Date notAfter  = validity.notAfter.Date();

		// Both bounds are strict, so a time equal to notBefore or notAfter fails; a bad signature
		// has already returned false before validity is read.
		if(now.after(notBefore) && now.before(notAfter)) {
			return true;
		} else {
			return false;
		}
	}

	public boolean verify(PublicKey key) throws ObjectUnavailableException,IOException,NoSuchAlgorithmException,InvalidKeyException,SignatureException {
		// Uses the current instant; the GMT calendar does not change the Date value itself.
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"),Locale.US);
		Date now = calendar.getTime();

		return verify(key, now);
	}

	public String toString() {
		return certificate.toString();
	}

	public Name subject() {
		// certificate is null only when set that way, through the public field or the
		// TBSCertificate constructor.
		if (certificate == null) {
			return null;
		}
		return certificate.subject;
	}

	public BigInteger serialNumber() {
		if (certificate == null) {
			return null;
		}
		return certificate.serialNumber;
	}

	public Name issuer() {
		if (certificate == null) {
			return null;
		}
		return certificate.issuer;
	}

	public PublicKey getPublicKey() {
		if (certificate == null) {
			return null;
		}
		return certificate.subjectPublicKeyInfo.getPublicKey();
	}

}
