package jp.co.beltelio.rfc2459;

import jp.co.beltelio.X209.SequenceOf;
import jp.co.beltelio.X209.X209Object;

/**
 * NAME
 *      GeneralNames
 *
 * FILE
 *      GeneralNames.java
 */

public class GeneralNames extends SequenceOf {
	/**
	 * Make a GeneralName type object and returns this.
	 *
	 * @return  the generated object
	 */
	public X209Object newInstance() {
		return new GeneralName();
	}

	/**
	 * Returns a GeneralName instance.
	 *
	 * @param   pos     a position order.
	 * @return  a GeneralName object for the argument position field.
	 */
	public GeneralName get(int pos) {
		return (GeneralName)getItem(pos);
	}

	/**
	 * Add a GeneralName object to this GeneralNames object.
	 *
	 * @param   name    a GeneralName to be added in
	 */
	public void add(GeneralName name) {
		addItem(name);
	}

	/**
	 * Returns this object's string representation
	 *
	 * @return  a string
	 */
	public String toString() {
		// Returns null, not "", for an empty list; entries are joined with ", ".
		String str = null;

		for (int i = 0; i < length(); i++) {
			if (str == null) {
				str = "";
			} else {
				str += ", ";
			}
			str += get(i).toString();
		}
		return str;
	}
}
