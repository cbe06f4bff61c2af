/*
 * An OBJECT IDENTIFIER naming a key purpose, built empty or from its arc values.
 */
package jp.co.beltelio.rfc2459;

import jp.co.beltelio.X209.ObjectID;

/**
 * KeyPurposeId ::= OBJECT IDENTIFIER
 */
public class KeyPurposeId extends ObjectID {
	public KeyPurposeId() {
		super();
	}

	public KeyPurposeId(int[] values) {
		super(values);
	}
}
