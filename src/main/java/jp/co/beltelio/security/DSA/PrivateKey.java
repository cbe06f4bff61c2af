/*
 * Holds a DSA private value x with its domain parameters, which are either passed in as a
 * DSAParams or built from p, q and g. It reports the format "none" and returns null from
 * getEncoded, so it has no encoded form.
 */
package jp.co.beltelio.security.DSA;

import java.math.BigInteger;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;

public class PrivateKey implements DSAPrivateKey
{
	private BigInteger			X;
	private DSAParams			Params;
	public PrivateKey(BigInteger	x,
					  DSAParams		parametor)
	{
		super();
		this.X			= x;
		this.Params		= parametor;
	}
	public PrivateKey(BigInteger	x, 
					  BigInteger	p,
					  BigInteger	q,
					  BigInteger	g)
	{
		super();
		this.X			= x;
		this.Params		= new Params(p, q, g);
	}
	public BigInteger	getX()			{ return this.X;		}
	public DSAParams	getParams()		{ return this.Params;	}
	public String		getFormat()		{ return "none";		}
	public byte[]		getEncoded()	{ return null;			}
	public String		getAlgorithm()	{ return "DSA";			}
}
