/*
 * Generates RSA key pairs for the provider framework. initialize sets the modulus length, public
 * exponent and random source; generateKeyPair then draws two primes, derives the private exponent
 * and CRT values, and wraps them in this package's public and CRT private key classes.
 */
package jp.co.beltelio.security.RSA;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGeneratorSpi;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.RSAKeyGenParameterSpec;

public class KeyPairGenerator extends KeyPairGeneratorSpi
{
	private int				keyLength	= 0;
	private BigInteger		e			= new BigInteger(	"65537");
	private SecureRandom	entropySource = null;

	public void initialize(int length, SecureRandom source)
	{
		keyLength		= length;
		e = new BigInteger(	"65537");
		entropySource	= source;
	}
	/**
	 * Only RSAKeyGenParameterSpec is accepted, and a null exponent in it falls back to 65537.
	 */
	public void initialize(AlgorithmParameterSpec spec, SecureRandom source)
							throws InvalidAlgorithmParameterException
	{
		if (spec instanceof RSAKeyGenParameterSpec)
		{
			RSAKeyGenParameterSpec rsaSpec = (RSAKeyGenParameterSpec)spec;
			this.keyLength		= rsaSpec.getKeysize();
			this.e				= rsaSpec.getPublicExponent();
			if (this.e == null)
				e = new BigInteger(	"65537");
			this.entropySource	= source;
		}
		else
			throw new InvalidAlgorithmParameterException();
	}
	public KeyPair generateKeyPair()
	{
		BigInteger				ONE			= new BigInteger("1");

		BigInteger p = null;
		BigInteger q = null;
		BigInteger n = null;
		BigInteger d = null;
		BigInteger L = null;
		
		PrivateKey privateKey = null;
		PublicKey				publicKey	= null;

		// The larger half of the bits goes to q: 1025 bits gives pLength 512 and qLength 513.
		int pLength = keyLength / 2;
		int qLength = keyLength - pLength;
		
		BigInteger e = this.e;
		while (true)
		{
			p = new BigInteger(pLength, 80, this.entropySource);
			q = new BigInteger(qLength, 80, this.entropySource);
			if (q.compareTo(p) > 0)
			{
				BigInteger tmp = q;
				q = p;
				p = tmp;
			}

			n = p.multiply(q);
			// Primes of the right sizes can still give a product one bit short, such as two
			// 512-bit primes making a 1023-bit n. Such pairs are drawn again, as are equal primes.
			if ((p.compareTo(q) == 0) || (n.bitLength() != keyLength)) continue;
			
			L =lcm(p.subtract(ONE), q.subtract(ONE));

			// L is lcm(p-1, q-1). e must be coprime to it or modInverse below would fail, so
			// otherwise new primes are drawn.
			if (gcd(L, e).compareTo(ONE) == 0)	break;

			System.out.println("計算が合わない");
		}
		d					= e.modInverse(L);
		BigInteger dModP	= d.mod(p.subtract(ONE));
		BigInteger dModQ	= d.mod(q.subtract(ONE));
		// U is q^-1 mod p, the factor that Signature's CRT path multiplies with (xp - xq) mod p.
		BigInteger U		= q.modInverse(p);
	
		privateKey = new CRTPrivateKey(n, e, d, p, q, dModP, dModQ, U);
		publicKey = new PublicKey(n, e);
		return new KeyPair(publicKey, privateKey);
	}
	BigInteger gcd(BigInteger v1, BigInteger v2)
	{
		return v1.gcd(v2);
	}
	/**
	 * Computes v1*v2/gcd as g*(v1/g)*(v2/g): for lcm(4, 6), g = 2, so the result is 2*2*3 = 12.
	 */
	BigInteger lcm(BigInteger v1, BigInteger v2)
	{
		BigInteger g		= gcd(v1, v2);
		BigInteger v1l		= v1.divide(g);
		BigInteger v2l		= v2.divide(g);
		return g.multiply(v1l).multiply(v2l);
	}
}
