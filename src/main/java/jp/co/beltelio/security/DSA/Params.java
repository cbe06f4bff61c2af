package jp.co.beltelio.security.DSA;

import java.math.BigInteger;
import java.security.spec.DSAParameterSpec;

/**
 * DSA domain parameters p, q and g.
 */
public class Params extends DSAParameterSpec
{
	public Params(BigInteger p, BigInteger q, BigInteger g)
	{
		// p, q and g pass to DSAParameterSpec unchanged.
		super(p, q, g);
	}
}
