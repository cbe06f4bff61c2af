/*
 * Models the PKCS#1 RSA public key sequence of modulus and public exponent, both registered as
 * UNIVERSAL INTEGER fields in that order; the two-argument constructor also stores the given
 * values, while the empty one leaves them null.
 */
package jp.co.beltelio.PKCS1;

import java.math.BigInteger;

import jp.co.beltelio.X209.Sequence;

/**
 * ＜構造＞
 * <pre>
 *       RSAPublicKey : [UNIVERSAL SEQUENCE] {
 *               modulus         : Modulus,
 *               publicExponent  : PublicExponent,
 *       }
 * </pre>
 */
public class RSAPublicKey extends Sequence {

	public BigInteger modulus,
	                     publicExponent;

	public RSAPublicKey () {
		Require( "modulus", UNIVERSAL, INTEGER );
		Require( "publicExponent", UNIVERSAL, INTEGER );
	}

	public RSAPublicKey ( BigInteger N, BigInteger e ) {
		Require( "modulus", UNIVERSAL, INTEGER );
		Require( "publicExponent", UNIVERSAL, INTEGER );

		modulus = N;
		publicExponent = e;
	}

}
