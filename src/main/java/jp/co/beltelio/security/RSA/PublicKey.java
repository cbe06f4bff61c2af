/*
 * Holds an RSA modulus and public exponent, which the signer reads through the RSAPublicKey
 * interface when it verifies.
 */
package jp.co.beltelio.security.RSA;

import java.math.BigInteger;
import java.security.interfaces.RSAPublicKey;

public class PublicKey extends jp.co.beltelio.security.PublicKey implements RSAPublicKey
{

	private BigInteger modulus;
	private BigInteger exponent;

	public PublicKey(BigInteger N, BigInteger e)
	{
		super();
		modulus = N;
		exponent = e;
	}

	public BigInteger getModulus()				{ return modulus;	}
	public BigInteger getExponent()				{ return exponent;	}
	public BigInteger getPublicExponent()		{ return exponent;	}
	public String getAlgorithm()				{ return "RSA";		}

	/**
	 * Matches any RSAPublicKey with the same exponent and modulus; other objects fall back to the
	 * superclass comparison.
	 */
	public boolean equals(Object target)
	{
		if (target instanceof RSAPublicKey)
		{
			RSAPublicKey key = (RSAPublicKey)target;
			if (key.getPublicExponent().equals(exponent) &&
				key.getModulus().equals(modulus)) return true;
			else                                          return false;
		}
		else return super.equals(target);
	}
}
