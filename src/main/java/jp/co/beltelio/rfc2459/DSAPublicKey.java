/*
 * A CHOICE whose only alternative is the INTEGER Y. init registers it and enables it at once,
 * printing any error, so both constructors yield an object with Y selected.
 */
package jp.co.beltelio.rfc2459;

import java.math.BigInteger;

import jp.co.beltelio.X209.Choice;

public class DSAPublicKey extends Choice {

	public	void	init() {
		Require("Y",0,2);	// Integer
		try {
			Enable(0,2);
		} catch (Exception e) {
			System.out.println("DSAPublicKey : "+e);
		}
	}

	public DSAPublicKey() {
		init();
	}

	public DSAPublicKey(BigInteger y) {
		init();
		Y=y;
	}

	public BigInteger Y;

}
