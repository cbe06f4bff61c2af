/*
 * Models an ASN.1 SEQUENCE that pairs an access method OID with a GeneralName location. Both
 * constructors register the same two fields; one fills them with empty objects and the other with
 * the caller's, and toString prints "method=location".
 */
package jp.co.beltelio.rfc2459;

import jp.co.beltelio.X209.ObjectID;
import jp.co.beltelio.X209.Sequence;

public class AccessDescription extends Sequence {

	public AccessDescription() {
		Require("accessMethod",0,6);
		Require("accessLocation");

		accessMethod = new ObjectID();
		accessLocation = new GeneralName();
	}

	public AccessDescription(ObjectID oid,GeneralName location) {
		Require("accessMethod",0,6);
		Require("accessLocation");

		accessMethod = oid;
		accessLocation = location;
	}

	public ObjectID accessMethod;
	public GeneralName accessLocation;

	public String toString() {
		return accessMethod + "=" + accessLocation;
	}

}
