package jp.co.beltelio.rfc2459;

import jp.co.beltelio.X209.ObjectID;
import jp.co.beltelio.X209.Sequence;

/**
 * PolicyInformation
 *     <PRE>
 *     PolicyInformation ::= SEQUENCE {
 *          policyIdentifier   CertPolicyId,
 *          policyQualifiers   SEQUENCE SIZE (1..MAX) OF
 *                                  PolicyQualifierInfo OPTIONAL }
 *
 *     CertPolicyId ::= OBJECT IDENTIFIER
 *     </PRE>
 */

public class PolicyInformation extends Sequence {
	public ObjectID policyIdentifier;
	public PolicyQualifiers policyQualifiers;

	private void init() {
		// Universal tag 6 is OBJECT IDENTIFIER; tag 16 is SEQUENCE.
		Require("policyIdentifier", 0, 6);
		Optional("policyQualifiers", 0, 16);
	}

	public PolicyInformation() {
		init();
		policyIdentifier = new ObjectID();
		policyQualifiers = new PolicyQualifiers();
	}

	/**
	 * The qualifiers are written only when they are given.
	 */
	public PolicyInformation(ObjectID id, PolicyQualifiers qualifiers) {
		init();
		policyIdentifier = id;
		policyQualifiers = new PolicyQualifiers();
		// With null qualifiers the field stays optional and unset. A failing Enable is ignored.
		if (qualifiers != null) {
			policyQualifiers = qualifiers;
			try { Enable("policyQualifiers"); } catch (Exception e) {}
		}
	}

	public String toString() {
		return policyIdentifier + "(" + policyQualifiers + ")";
	}
}
