/*
 * Holds a DSA public value y with its domain parameters, on top of the package's common public key
 * type. Two keys are equal when y, p, q and g all match.
 */
package jp.co.beltelio.security.DSA;

import java.math.BigInteger;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;

public class PublicKey extends jp.co.beltelio.security.PublicKey implements DSAPublicKey
{
	private BigInteger		Y;
	private DSAParams		params;
	public PublicKey(BigInteger y, DSAParams parametor)
	{
		super();
		this.Y				= y;
		this.params			= parametor;
	}
	public PublicKey(BigInteger	y,
					 BigInteger	p,
					 BigInteger	q,
					 BigInteger	g)
	{
		super();
		this.Y				= y;
		this.params			= new Params(p, q, g);
	}
	public BigInteger	getY()			{ return this.Y;		}
	public DSAParams	getParams()		{ return this.params;	}
	public String getAlgorithm()		{ return "DSA";			}
	/**
	 * Accepts any DSAPublicKey, not only this class, and compares y first and then p, q and g; any
	 * other object, null included, gives false.
	 */
	public boolean equals(Object other)
	{
		if (other instanceof DSAPublicKey)
		{
			DSAPublicKey k = (DSAPublicKey)other;
			if (!(k.getY().equals(Y))) return false;
			DSAParams p = k.getParams();
			if (!(p.getP().equals(params.getP()))) return false;
			if (!(p.getQ().equals(params.getQ()))) return false;
			if (!(p.getG().equals(params.getG()))) return false;
			return true;
		}
		return false;
	}
}
