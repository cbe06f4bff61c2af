/*
 * A SEQUENCE of three universal INTEGERs (tag 2): P, Q and G. The empty constructor registers them
 * but leaves the fields null, and toString prints all three.
 */
package jp.co.beltelio.rfc2459;

import java.math.BigInteger;

import jp.co.beltelio.X209.Sequence;

public class DSAParms extends Sequence {

	public DSAParms() {
		Require("P",0,2);
		Require("Q",0,2);
		Require("G",0,2);
	}

	public DSAParms(BigInteger p,BigInteger q,BigInteger g) {
		Require("P",0,2);
		Require("Q",0,2);
		Require("G",0,2);
		P=p;
		Q=q;
		G=g;
	}

	public BigInteger P;
	public BigInteger Q;
	public BigInteger G;

	public String toString() {
		return "DSAParms : p="+P+",q="+Q+",g="+G;
	}

}
