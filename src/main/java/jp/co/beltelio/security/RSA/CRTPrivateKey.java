/*
 * Extends the plain RSA private key with the public exponent and the Chinese remainder theorem
 * values: the two primes, the two reduced exponents and the coefficient. The RSA signer uses these
 * for its CRT path, and getEncoded turns the key into bytes through a PrivateKeyInfo structure.
 */
package jp.co.beltelio.security.RSA;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.interfaces.RSAPrivateCrtKey;

import jp.co.beltelio.PKCS8.PrivateKeyInfo;
import jp.co.beltelio.X209.X209Object;

//PrivateKeyInfoを使って
//getEncodedを実装
//
public class CRTPrivateKey extends PrivateKey
							implements RSAPrivateCrtKey
{
	private BigInteger	e;
	private BigInteger	P;
	private BigInteger	Q;
	private BigInteger	U;

	private BigInteger	dModQ;
	private BigInteger	dModP;

	/**
	 * The argument order is modulus, public exponent, private exponent, p, q, d mod (p-1), d mod
	 * (q-1), then the coefficient, which is the order the key pair generator passes.
	 */
	public CRTPrivateKey(	BigInteger	n,
							BigInteger	pe,
							BigInteger	d,
							BigInteger	p,
							BigInteger	q,
							BigInteger	dp,
							BigInteger	dq,
							BigInteger	c)
	{
		super(n, d);
		e			= pe;
		P			= p;
		Q			= q;
		dModP		= dp;
		dModQ		= dq;
		U			= c;
	}

	public String toString()
	{
		// Adds the public exponent to the modulus line; neither method prints the private values.
		return	super.toString()					+ "\n" +
				"publicExponent          :" + e.toString(16);
	}

	public BigInteger	getPublicExponent()		{ return e;				}
	public BigInteger	getPrimeP()				{ return P;				}
	public BigInteger	getPrimeQ()				{ return Q;				}

	public BigInteger	getPrimeExponentP()		{ return dModP;			}
	public BigInteger	getPrimeExponentQ()		{ return dModQ;			}
	public BigInteger	getCrtCoefficient()		{ return U;				}

	/**
	 * Any failure while building or storing the structure is swallowed, and the method returns
	 * null instead of throwing.
	 */
	public byte[] getEncoded()
	{
		try
		{
			X209Object		obj	= new PrivateKeyInfo( this );
			ByteArrayOutputStream	stream = new ByteArrayOutputStream();
			obj.Store(stream);
			stream.close();
			return stream.toByteArray();
		}
		catch (Exception e) { return null; }
	}
}
