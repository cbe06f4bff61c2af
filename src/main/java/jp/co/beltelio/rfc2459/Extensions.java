package jp.co.beltelio.rfc2459;

import jp.co.beltelio.X209.SequenceOf;
import jp.co.beltelio.X209.X209Object;

/**
 * NAME
 *     Extensions
 *
 * FILE
 *     Extensions.java
 */

public class Extensions extends SequenceOf {
	/**
	 * Make a Extension type object and returns this.
	 *
	 * @return  the generated object
	 */
	protected X209Object newInstance() {
		// Used by SequenceOf to create one element per entry while decoding.
		return new Extension();
	}

	/**
	 * Add a Extension type object to this SequenceOf object.
	 *
	 * @param   ext     an Extension to be added in
	 */
	public void add(Extension ext) {
		addItem(ext);
	}

	/**
	 * Returns the extension at the specified position.
	 *
	 * @param   pos     a position order
	 * @return  the extension at that position
	 */
	public Extension get(int pos) {
		return (Extension)getItem(pos);
	}

	/**
	 * Returns this object's string representation
	 *
	 * @return  a string
	 */
	public String toString() {
		String str = "";
		String lineSeparator = System.getProperty("line.separator");

		// Entries are tab-indented with a comma and line break after all but the last; an empty
		// list gives "".
		for (int i = 0; i < length(); i++) {
			if (i != length() - 1) {
				str += "\t" + get(i).toString() + "," + lineSeparator;
			} else {
				str += "\t" + get(i).toString();
			}
		}
		return str;
	}
}
