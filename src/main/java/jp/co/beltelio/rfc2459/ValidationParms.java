/*
 * Holds a seed bit string and a generation counter, both required in the encoded sequence.
 */
package jp.co.beltelio.rfc2459;

import java.math.BigInteger;

import jp.co.beltelio.X209.BitString;
import jp.co.beltelio.X209.Sequence;

/**
 * <PRE>
 *   ValidationParms ::= SEQUENCE {
 *          seed             BIT STRING,
 *          pgenCounter      INTEGER }
 * </PRE>
 */
public class ValidationParms extends Sequence {
	public BitString seed;
	public BigInteger pgenCounter;

	public ValidationParms() {
		Require("seed", 0, 3);
		Require("pgenCounter", 0, 2);

		seed = new BitString();
		// A one-byte zero array makes the counter start at zero.
		pgenCounter = new BigInteger(new byte[1]);
	}
}
