package jp.co.beltelio.rfc2560;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;

import jp.co.beltelio.X209.ObjectUnavailableException;
import jp.co.beltelio.X209.Sequence;
import jp.co.beltelio.X209.SignedObject;
import jp.co.beltelio.X209.X209Object;

/**
 * RFC2560 $4.1.1
 *
 * OCSPRequest     ::=     SEQUENCE {
 * 	tbsRequest                  TBSRequest,
 * 	optionalSignature   [0]     EXPLICIT Signature OPTIONAL }
 *
 */
public class OCSPRequest extends Sequence {

	public TBSRequest
		tbsRequest ;

	public ExplicitSignature
		optionalSignature ;

	/**
	 * tbsRequest is a SEQUENCE (tag 16); the signature is optional under context tag [0].
	 */
	private void init() {
		Require("tbsRequest", 0, 16);
		Optional("optionalSignature", 128, 0);

		tbsRequest = new TBSRequest();
		// The wrapper always exists but is written only once sign enables it.
		optionalSignature = new ExplicitSignature();
	}

	public OCSPRequest() { init(); }

	/**
	 * Signs the DER encoding of tbsRequest and enables optionalSignature. requestorName should be
	 * set before, as the signature covers it.
	 */
	public void sign(PrivateKey key)
		throws ObjectUnavailableException, IOException, NoSuchAlgorithmException,
			InvalidKeyException, SignatureException
	{
		// The signature covers tbsRequest as encoded now; changing tbsRequest afterwards leaves a
		// signature that no longer verifies.
		SignedTBSRequest signed = new SignedTBSRequest();
		signed.sign(key);

		Signature signature = optionalSignature.optionalSignature;
		signature.signatureAlgorithm = signed.algorithm;
		signature.signature = signed.signature;
		try {
			Enable("optionalSignature");
		} catch (Exception e) {}
	}

	/**
	 * Returns true only if optionalSignature verifies over tbsRequest with key; an absent
	 * signature, an unknown algorithm or any other failure gives false.
	 */
	public boolean verify(PublicKey key) {
		// An unsigned request gives false before anything is encoded.
		if (!IsEnable("optionalSignature")) {
			return false;
		}
		try {
			SignedTBSRequest signed = new SignedTBSRequest();
			signed.syncFromOriginal();
			signed.algorithm = optionalSignature.optionalSignature.signatureAlgorithm;
			signed.signature = optionalSignature.optionalSignature.signature;
			return signed.verify(key);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Extra SEQUENCE layer that carries the explicit [0] tag around the Signature.
	 */
	public static class ExplicitSignature extends Sequence {

		public Signature
			optionalSignature;

		public ExplicitSignature() {
			// 16 is SEQUENCE; the [0] tag itself is set on optionalSignature in OCSPRequest.
			Require("optionalSignature", 0, 16);
			optionalSignature = new Signature();
		}
	}

	/**
	 * tbsRequest seen as a signed object, so that signing and verifying use SignedObject's
	 * algorithm tables.
	 */
	private class SignedTBSRequest extends SignedObject {

		protected X209Object getTarget() {
			return tbsRequest;
		}

		/**
		 * Returns the same tbsRequest as getTarget, unlike BasicOCSPResponse, so nothing here
		 * replaces the request being signed or checked.
		 */
		protected X209Object getNewTarget() {
			return tbsRequest;
		}
	}
}
