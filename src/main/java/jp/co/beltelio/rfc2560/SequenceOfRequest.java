/*
 * Typed list of OCSP Request elements: newInstance yields an empty Request, and get casts stored
 * items back to Request.
 */
package jp.co.beltelio.rfc2560;

import jp.co.beltelio.X209.SequenceOf;
import jp.co.beltelio.X209.X209Object;

public class SequenceOfRequest extends SequenceOf {

	/*
	 *  (non-Javadoc)
	 * @see jp.co.beltelio.X209.SequenceOf#newInstance()
	 */
	public X209Object newInstance() {
		return new Request();
	}

	public void add(Request obj) {
		addItem((X209Object)obj);
	}

	public Request get(int offset) { return (Request)getItem(offset); }


}
