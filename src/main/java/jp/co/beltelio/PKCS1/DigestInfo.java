/*
 * Describes a PKCS#1 DigestInfo as a sequence of an algorithm identifier and a digest, registering
 * each field's expected tag in structure order; toString shows only the algorithm.
 */
package jp.co.beltelio.PKCS1;

import jp.co.beltelio.X209.AlgorithmIdentifier;
import jp.co.beltelio.X209.Sequence;

/**
 * ＜構造＞
 * <pre>
 *       DigestInfo : [UNIVERSAL SEQUENCE] {
 *               digestAlgorithm : AlgorithmIdentifier,
 *               digest          : OCTET STRING,
 *       }
 * </pre>
 *
 * @see AlgorithmIdentifier
 */
public class DigestInfo extends Sequence {

	public AlgorithmIdentifier digestAlgorithm;

	public byte[] digest;

	public DigestInfo () {
		digestAlgorithm = new AlgorithmIdentifier();
		Require( "digestAlgorithm", UNIVERSAL, SEQUENCE );
		// The digest starts as a zero-length array, not null.
		digest = new byte[0];
		Require( "digest", UNIVERSAL, OCTETSTRING );
	}

	public String toString () {
		return digestAlgorithm.toString();
	}

}
