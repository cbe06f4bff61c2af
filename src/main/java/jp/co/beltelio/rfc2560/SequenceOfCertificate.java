/*
 * Typed list of Certificate elements: add stores one, get casts the item at an offset back to
 * Certificate, and newInstance returns a fresh, empty Certificate as the element type.
 */
package jp.co.beltelio.rfc2560;

import jp.co.beltelio.X209.SequenceOf;
import jp.co.beltelio.X209.X209Object;
import jp.co.beltelio.rfc2459.Certificate;

public class SequenceOfCertificate extends SequenceOf {

	/*
	 *  (non-Javadoc)
	 * @see jp.co.beltelio.X209.SequenceOf#newInstance()
	 */
	public X209Object newInstance() {
		return new Certificate();
	}

	public void add(Certificate obj) {
		addItem((X209Object)obj);
	}

	public Certificate get(int offset) { return (Certificate)getItem(offset); }


}
