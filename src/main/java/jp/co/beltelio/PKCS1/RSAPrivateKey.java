/*
 * Models the PKCS#1 RSA private key sequence of a version plus eight integers. A key is built
 * either empty or from a Java RSAPrivateCrtKey, and getPrivateKey turns the stored values back
 * into a CRTPrivateKey. Both constructors run init first, so the field tags are registered before
 * any value is set.
 */
package jp.co.beltelio.PKCS1;

import java.math.BigInteger;
import java.security.interfaces.RSAPrivateCrtKey;

import jp.co.beltelio.X209.Sequence;
import jp.co.beltelio.security.RSA.CRTPrivateKey;

/**
 * ＜構造＞
 * <pre>
 *       RSAPrivateKey : [UNIVERSAL SEQUENCE] {
 *               version         : Version, -- = Version1
 *               modulus         : Modulus,
 *               publicExponent  : PublicExponent,
 *               privateExponent : PrivateExponent,
 *               prime1          : Prime1,
 *               prime2          : Prime2,
 *               exponent1       : Exponent1,
 *               exponent2       : Exponent2,
 *               coefficient     : Coefficient,
 *       }
 * </pre>
 */
public class RSAPrivateKey extends Sequence {

	/**
	 * Version values for the version field; both constructors set VERSION1, which is 0.
	 */
	static protected final int VERSION1 = 0,
	                         VERSION2 = 1,
							 DEFAULT_VERSION = VERSION1;
	
	public int version;
	
	public BigInteger modulus,
	                     publicExponent,
	                     privateExponent,
						 prime1,
	                     prime2,
	                     exponent1,
	                     exponent2,
	                     coefficient;
	                     
	/**
	 * Registers each field name with its UNIVERSAL INTEGER tag, in the same order as the structure
	 * above.
	 */
	private void init () {
		Require( "version", UNIVERSAL, INTEGER );

		Require( "modulus", UNIVERSAL, INTEGER );
		Require( "publicExponent", UNIVERSAL, INTEGER );
		Require( "privateExponent", UNIVERSAL, INTEGER );
		Require( "prime1", UNIVERSAL, INTEGER );
		Require( "prime2", UNIVERSAL, INTEGER );
		Require( "exponent1", UNIVERSAL, INTEGER );
		Require( "exponent2", UNIVERSAL, INTEGER );
		Require( "coefficient", UNIVERSAL, INTEGER );
		
	}
	
	public RSAPrivateKey () {
		init();
		version = DEFAULT_VERSION;
		modulus = null;
		publicExponent = null;
		privateExponent = null;
		prime1 = null;
		prime2 = null;
		exponent1 = null;
		exponent2 = null;
		coefficient = null;
	}

	/**
	 * Copies all eight CRT components from the given key; a null key throws NullPointerException
	 * at the first getter.
	 */
	public RSAPrivateKey ( RSAPrivateCrtKey key ) {
		init();
		version = DEFAULT_VERSION;
		modulus = key.getModulus();
		publicExponent = key.getPublicExponent();
		privateExponent = key.getPrivateExponent();
		prime1 = key.getPrimeP();
		prime2 = key.getPrimeQ();
		exponent1 = key.getPrimeExponentP();
		exponent2 = key.getPrimeExponentQ();
		coefficient = key.getCrtCoefficient();
	}

	public RSAPrivateCrtKey getPrivateKey () {
		RSAPrivateCrtKey key;
		// Returns null unless both primes and both exponents are set, as on a key from the
		// no-argument constructor that was never filled.
		if ( prime1 != null &&
		     prime2 != null &&
			 privateExponent != null &&
			 publicExponent != null ) {
			key = new CRTPrivateKey( modulus, publicExponent, privateExponent, prime1, prime2, exponent1, exponent2, coefficient);
		} else {
			key = null;
		}

		return key;
	}

	public boolean IsAvailable () {
		return super.IsAvailable();
	}
}
