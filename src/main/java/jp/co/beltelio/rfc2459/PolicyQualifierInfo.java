package jp.co.beltelio.rfc2459;

import jp.co.beltelio.X209.EncodedObject;
import jp.co.beltelio.X209.IA5String;
import jp.co.beltelio.X209.ObjectID;
import jp.co.beltelio.X209.Sequence;

/**
 * PolicyQualifierInfo
 *     <PRE>
 *     PolicyQualifierInfo ::= SEQUENCE {
 *          policyQualifierId  PolicyQualifierId,
 *          qualifier          ANY DEFINED BY policyQualifierId }
 *
 *     PolicyQualifierId ::= OBJECT IDENTIFIER ( id-qt-cps | id-qt-unotice )
 *
 *     Qualifier ::= CHOICE {
 *          cPSuri           CPSuri,
 *          userNotice       UserNotice }
 *
 *     CPSuri ::= IA5String
 *     </PRE>
 */

public class PolicyQualifierInfo extends Sequence {
	/**
	 * The qualifier type OIDs. Each constructor pairs one of them with the matching qualifier
	 * value.
	 */
	public static final int[] id_qt_cps     = { 1, 3, 6, 1, 5, 5, 7, 2, 1 };
	public static final int[] id_qt_unotice = { 1, 3, 6, 1, 5, 5, 7, 2, 2 };

	public ObjectID policyQualifierId;
	public EncodedObject qualifier;

	private void init() {
		Require("policyQualifierId", 0, 6);
		// No tag is given, because ANY takes whatever encoding the qualifier carries.
		Require("qualifier");	// ANY
	}

	public PolicyQualifierInfo() {
		init();
		policyQualifierId = new ObjectID();
		qualifier = new EncodedObject();
	}

	/**
	 * A CPS pointer qualifier holding the URI.
	 */
	public PolicyQualifierInfo(String cpsURI) {
		init();
		policyQualifierId = new ObjectID(id_qt_cps);
		// The URI is wrapped as an IA5String, the CPSuri type.
		qualifier = new EncodedObject(new IA5String(cpsURI));
	}

	public PolicyQualifierInfo(UserNotice notice) {
		init();
		policyQualifierId = new ObjectID(id_qt_unotice);
		qualifier = new EncodedObject(notice);
	}

	public String toString() {
		return policyQualifierId + "=" + qualifier;
	}
}
