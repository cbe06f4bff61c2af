package jp.co.beltelio.rfc2560;

import java.math.BigInteger;
import java.security.PublicKey;

import jp.co.beltelio.X209.Sequence;
import jp.co.beltelio.rfc2459.ExplicitExtensions;
import jp.co.beltelio.rfc2459.Name;

/**
 * RFC2560 $4.1.1
 *
 * Request         ::=     SEQUENCE {
 * 	reqCert                     CertID,
 * 	singleRequestExtensions     [0] EXPLICIT Extensions OPTIONAL }
 *
 */
public class Request extends Sequence {

	public CertID
		reqCert ;

	public ExplicitExtensions
		singleRequestExtensions ;

	/**
	 * reqCert is a SEQUENCE (tag 16); the extensions are optional under context tag [0].
	 */
	private void init() {
		Require("reqCert", 0, 16);
		Optional("singleRequestExtensions", 128, 0);

		reqCert = new CertID();
		// The extensions wrapper always exists and stays absent until enabled.
		singleRequestExtensions = new ExplicitExtensions();
	}

	public Request() { init(); }

	/**
	 * Asks about the certificate with this serial number, issued by issuer under issuerKey.
	 */
	public Request(Name issuer, PublicKey issuerKey, BigInteger serial) {
		init();
		// init runs first to register the fields; its blank CertID is then replaced. A failure to
		// hash the issuer throws RuntimeException from here.
		reqCert = new CertID(issuer, issuerKey, serial);
	}
}
