/*
 * A pair of required policy OIDs mapping an issuer domain policy to a subject domain policy.
 */
package jp.co.beltelio.rfc2459;

import jp.co.beltelio.X209.ObjectID;
import jp.co.beltelio.X209.Sequence;

/**
 * PolicyMapping
 *     <PRE>
 *     PolicyMapping ::= SEQUENCE {
 *          issuerDomainPolicy      CertPolicyId,
 *          subjectDomainPolicy     CertPolicyId }
 *     </PRE>
 */

public class PolicyMapping extends Sequence {
	public ObjectID issuerDomainPolicy;
	public ObjectID subjectDomainPolicy;

	public PolicyMapping() {
		// Tag 6 is OBJECT IDENTIFIER's.
		Require("issuerDomainPolicy", 0, 6);
		Require("subjectDomainPolicy", 0, 6);

		issuerDomainPolicy = new ObjectID();
		subjectDomainPolicy = new ObjectID();
	}

	/**
	 * Prints as issuerPolicy=subjectPolicy.
	 */
	public String toString() {
		return issuerDomainPolicy + "=" + subjectDomainPolicy;
	}
}
