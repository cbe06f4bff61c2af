package jp.co.beltelio.rfc2459;

import jp.co.beltelio.X209.SequenceOf;
import jp.co.beltelio.X209.X209Object;

/**
 * 
 ExtKeyUsageSyntax ::= SEQUENCE SIZE (1..MAX) OF KeyPurposeId

 KeyPurposeId ::= OBJECT IDENTIFIER
 *
 */
public class ExtKeyUsageSyntax extends SequenceOf {
	public X209Object newInstance() {
		// Used by SequenceOf to create one element per entry while decoding.
		return new KeyPurposeId();
	}
	
	/**
	 * Add a KeyPurposeId type object to this SequenceOf object.
	 *
	 * @param   obj     a KeyPurposeId to be added in
	 */
	public void add(KeyPurposeId obj) {
		addItem(obj);
	}

	public KeyPurposeId get(int pos) {
		return (KeyPurposeId)getItem(pos);
	}
}
