/*
 * Abstract typed list of Attribute items, shared by the authenticated and unauthenticated
 * attribute subclasses: newInstance yields an empty Attribute, and get casts stored items back.
 */
package jp.co.beltelio.rfc2630;

import jp.co.beltelio.X209.SequenceOf;
import jp.co.beltelio.X209.X209Object;
import jp.co.beltelio.rfc2459.Attribute;

/**
 * Pseudo class.
 * Make "add" typed.
 */
public abstract class Attributes extends SequenceOf {

	/* (non-Javadoc)
	 * @see jp.co.beltelio.X209.SequenceOf#newInstance()
	 */
	public X209Object newInstance() {
		return new Attribute();
	}

	public void add(Attribute obj) {
		addItem(obj);
	}

	public Attribute get(int offset) { return (Attribute)getItem(offset); }


}
