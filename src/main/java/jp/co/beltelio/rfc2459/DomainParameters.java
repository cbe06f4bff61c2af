package jp.co.beltelio.rfc2459;

import java.math.BigInteger;

import jp.co.beltelio.X209.Sequence;

/**
 * <PRE>
 *   DomainParameters ::= SEQUENCE {
 *          p       INTEGER, -- odd prime, p=jq +1
 *          g       INTEGER, -- generator, g
 *          q       INTEGER, -- factor of p-1
 *          j       INTEGER OPTIONAL, -- subgroup factor
 *          validationParms  ValidationParms OPTIONAL }
 *
 *   ValidationParms ::= SEQUENCE {
 *          seed             BIT STRING,
 *          pgenCounter      INTEGER }
 * <PRE>
 */
public class DomainParameters extends Sequence {
	public BigInteger p;
	public BigInteger g;
	public BigInteger q;
	public BigInteger j;
	public ValidationParms validationParms;

	private void init() {
		// Universal tag 2 is INTEGER and tag 16 is SEQUENCE, in the order written to the stream.
		Require("p", 0, 2);
		Require("g", 0, 2);
		Require("q", 0, 2);
		Optional("j", 0, 2);
		Optional("validationParms", 0, 16);
	}

	public DomainParameters() {
		init();
		p = null;
		q = null;
		g = null;
		j = null;
		// The default constructor leaves j and validationParms registered as optional but does not
		// disable them.
		validationParms = new ValidationParms();
	}

	public DomainParameters(BigInteger P, BigInteger G, BigInteger Q,
							BigInteger J, ValidationParms param) {
		init();
		p = P;
		g = G;
		q = Q;
		try {
			// A null optional value is both nulled and disabled, so nothing is written for it.
			if (J == null) {
				j = null;
				Disable("j");
			} else {
				j = J;
				Enable("j");
			}

			if (param == null) {
				validationParms = null;
				Disable("validationParms");
			} else {
				validationParms = param;
				Enable("validationParms");
			}
		} catch (Exception e) {
			// A failed Enable or Disable is only printed; construction still completes.
			e.printStackTrace();
		}
	}
}
