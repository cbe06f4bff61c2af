/*
 * A SEQUENCE OF AccessDescription: newInstance supplies an empty AccessDescription as the element
 * object, and get and add cast to and from that type.
 */
package jp.co.beltelio.rfc2459;

import jp.co.beltelio.X209.SequenceOf;
import jp.co.beltelio.X209.X209Object;

public class AuthorityInfoAccessSyntax extends SequenceOf {

	public X209Object newInstance() {
		return new AccessDescription();
	}

	public AccessDescription get(int offset) {
		return (AccessDescription)getItem(offset);
	}

	public void add(AccessDescription obj) {
		addItem(obj);
	}

}
