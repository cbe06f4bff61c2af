/*
 * A Diffie-Hellman public value y encoded as a plain ASN.1 INTEGER, with an empty constructor and
 * one that takes the value.
 */
package jp.co.beltelio.rfc2459;

import java.math.BigInteger;

import jp.co.beltelio.X209.X209Integer;

public class DHPublicKey extends X209Integer {
	public DHPublicKey() {
		super();
	}
	public DHPublicKey(BigInteger y) {
		super(y);
	}
}
