/*
 * Typed list of SingleResponse elements: newInstance yields an empty SingleResponse, add stores
 * one, and get casts the item at an offset back.
 */
package jp.co.beltelio.rfc2560;

import jp.co.beltelio.X209.SequenceOf;
import jp.co.beltelio.X209.X209Object;

public class SequenceOfSingleResponse extends SequenceOf {

	/*
	 *  (non-Javadoc)
	 * @see jp.co.beltelio.X209.SequenceOf#newInstance()
	 */
	public X209Object newInstance() {
		return new SingleResponse();
	}

	public void add(SingleResponse obj) {
		addItem((X209Object)obj);
	}

	public SingleResponse get(int offset) { return (SingleResponse)getItem(offset); }


}
