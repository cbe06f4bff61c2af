/*
 * A SEQUENCE OF INTEGER: newInstance supplies an empty X209Integer as the element object, and add
 * and get wrap the base's untyped item methods with the X209Integer type.
 */
package jp.co.beltelio.rfc2459;

import jp.co.beltelio.X209.SequenceOf;
import jp.co.beltelio.X209.X209Integer;
import jp.co.beltelio.X209.X209Object;

class ArrayOfInteger extends SequenceOf {

	public X209Object newInstance() {
		return new X209Integer();
	}

	public void add(X209Integer obj) {
		addItem(obj);
	}

	public X209Integer get(int offset) {
		return (X209Integer)getItem(offset);
	}

}
