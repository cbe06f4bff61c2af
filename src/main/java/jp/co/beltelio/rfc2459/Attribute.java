/*
 * Models an attribute as an OID type plus a SET of encoded values, registered under universal tags
 * 6 and 17. toString lists each value's tag class and tag number, not its content.
 */
package jp.co.beltelio.rfc2459;

import jp.co.beltelio.X209.EncodedObject;
import jp.co.beltelio.X209.ObjectID;
import jp.co.beltelio.X209.Sequence;

public class Attribute extends Sequence {

	public Attribute() {
		Require("type", 0, 6);		// OID
		Require("values", 0, 17);	// SetOf ANY
		type = new ObjectID();
		values = new SetOfAttributeValue();
	}

	public ObjectID type;
	public SetOfAttributeValue values;

	public String toString() {
		String result = type.toString() + ":";

		// Each value adds a bracketed tag; for example, a PrintableString value appends "
		// [UNIVERSAL 19]".
		for (int i=0; i<values.length(); i++) {
			EncodedObject attr = values.get(i);
			int contentClass = attr.Class();
			int contentType  = attr.Type();
			result += " [";
			// 0, 64, 128 and 192 are the two top class bits of an ASN.1 identifier octet; any
			// other value adds no class word, only the number.
			if (contentClass == 0) {
				result += "UNIVERSAL ";
			} else if (contentClass == 64) {
				result += "APPLICATION ";
			} else if (contentClass == 128) {
				result += "CONTEXT DEPEND ";
			} else if (contentClass == 192) {
				result += "PRIVATE ";
			}
			result += contentType+"]";
		}

		return result;
	}

}
