/*
 * A plain RSA private key holding the modulus and private exponent, which the signer uses in its
 * non-CRT path. getEncoded returns null here and is overridden by the CRT subclass.
 */
package jp.co.beltelio.security.RSA;

import java.math.BigInteger;
import java.security.interfaces.RSAPrivateKey;

public class PrivateKey implements RSAPrivateKey
{
	protected BigInteger	modulus;
	protected BigInteger	privateExponent;
	public PrivateKey(BigInteger n, BigInteger d)
	{
		super();
		modulus = n;
		privateExponent = d;
	}
	public String toString()
	{
		// Prints only the modulus in hexadecimal, never the private exponent.
		return	"modulus                 :" + modulus.toString(16);
	}
	public BigInteger getModulus()			{ return modulus;			}
	public BigInteger getExponent()			{ return privateExponent;	}
	public BigInteger getPrivateExponent()	{ return privateExponent;	}
	public String getAlgorithm()			{ return "RSA";				}
	public String getFormat()				{ return "none";			}
	public byte[] getEncoded()				{ return null;				}

}
