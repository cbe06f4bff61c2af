/*
 * A SEQUENCE OF SafeBag whose items are typed as SafeBag on the way in and out.
 */
package jp.co.beltelio.PKCS12;

import jp.co.beltelio.X209.SequenceOf;
import jp.co.beltelio.X209.X209Object;

/**
 * <pre>
 * SafeContents ::= SEQUENCE OF SafeBag
 * </pre>
 */
public class
SafeContents
	extends SequenceOf
{
	/**
	 * Supplies a fresh SafeBag as this list's element type.
	 */
	public X209Object newInstance(){
		return new SafeBag();
	}

	public void add(SafeBag obj){
		addItem(obj);
	}

	/**
	 * The cast holds for every item added through add.
	 */
	public SafeBag get(int offset){
		return (SafeBag)getItem(offset);
	}
}
