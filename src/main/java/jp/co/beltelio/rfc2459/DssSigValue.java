/*
 * A SEQUENCE of two INTEGERs, r and s. The no-argument constructor sets both to zero, so neither
 * starts null.
 */
package jp.co.beltelio.rfc2459;

import java.math.BigInteger;

import jp.co.beltelio.X209.Sequence;

public class DssSigValue extends Sequence {
	public BigInteger r;
	public BigInteger s;

	public DssSigValue(BigInteger r, BigInteger s) {
		Require("r", 0, 2);
		Require("s", 0, 2);
		this.r = r;
		this.s = s;
	}

	public DssSigValue() {
		Require("r", 0, 2);
		Require("s", 0, 2);
		r = BigInteger.valueOf(0);
		s = BigInteger.valueOf(0);
	}

}
