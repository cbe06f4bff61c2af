package jp.co.beltelio.rfc2459;

import jp.co.beltelio.X209.SequenceOf;
import jp.co.beltelio.X209.X209Object;

/**
 * NAME
 *      GeneralSubtrees
 *
 * FILE
 *     GeneralSubtrees.java
 */

public class GeneralSubtrees extends SequenceOf {
	/**
	 * Make a GeneralSubtree type object and returns this.
	 *
	 * @return  the generated object
	 */
	public X209Object newInstance() {
		// Used by SequenceOf to create one element per entry while decoding.
		return new GeneralSubtree();
	}

	/**
	 * Add a GeneralSubtree object to this GeneralSubtrees object.
	 *
	 * @param   tree    a GeneralSubtree to be added in
	 */
	public void add(GeneralSubtree tree) {
		addItem(tree);
	}

	/**
	 * Returns the specific position field.
	 *
	 * @param   pos     a position order<br>
	 * @return  a GeneralSubtree value
	 */
	public GeneralSubtree get(int pos) {
		// The cast fails if an element of another type was stored.
		return (GeneralSubtree)getItem(pos);
	}
}
