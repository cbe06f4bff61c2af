/*
 * Encodes the OCSP Signature structure: an algorithm identifier, a bit string and an optional,
 * explicitly tagged certificate list. Components are registered by field name with class and tag
 * values, then filled with empty objects, and the [0] EXPLICIT wrapping is built as a nested
 * sequence holding the certificate list.
 */
package jp.co.beltelio.rfc2560;

import jp.co.beltelio.X209.AlgorithmIdentifier;
import jp.co.beltelio.X209.BitString;
import jp.co.beltelio.X209.Sequence;

/**
 * RFC2560 $4.2.1
 *     Signature     ::=     SEQUENCE {
 *           signatureAlgorithm      AlgorithmIdentifier,
 *           signature               BIT STRING,
 *           certs               [0] EXPLICIT SEQUENCE OF Certificate OPTIONAL }
 */
public class Signature extends Sequence {

	public AlgorithmIdentifier
		signatureAlgorithm ;
	public BitString
		signature ;
	public ExplicitSequenceOfCertificate
		certs ;

	private void init() {
		// Class 0 with tag 16 and tag 3 are the universal SEQUENCE and BIT STRING tags, and class
		// 128 with tag 0 gives the context-specific [0] of certs.
		Require("signatureAlgorithm", 0, 16);
		Require("signature", 0, 3);
		Optional("certs", 128, 0);
		signatureAlgorithm = new AlgorithmIdentifier();
		signature = new BitString();
		certs = new ExplicitSequenceOfCertificate(this);

	}

	public Signature() { init(); }

	/**
	 * Gives certs its explicit form as a sequence whose one required component is the
	 * SequenceOfCertificate, tagged as a universal SEQUENCE.
	 */
	public static class ExplicitSequenceOfCertificate extends Sequence {

		public SequenceOfCertificate
			certs;

		private final Signature outer;

		public ExplicitSequenceOfCertificate(Signature outer) {
			this.outer = outer;
			Require("certs", 0, 16);
			certs = new SequenceOfCertificate();
		}

	}

}
