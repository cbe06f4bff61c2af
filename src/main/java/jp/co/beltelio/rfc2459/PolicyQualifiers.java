/*
 * A list of PolicyQualifierInfo whose items are typed on the way in and out.
 */
package jp.co.beltelio.rfc2459;

import jp.co.beltelio.X209.SequenceOf;
import jp.co.beltelio.X209.X209Object;

/**
 * policyQualifiers  SEQUENCE SIZE (1..MAX) OF PolicyQualifierInfo
 */
public class PolicyQualifiers extends SequenceOf {
	/**
	 * Supplies an empty PolicyQualifierInfo as this list's element type.
	 */
	public X209Object newInstance() {
		return new PolicyQualifierInfo();
	}

	public void add(PolicyQualifierInfo obj) {
		addItem(obj);
	}

	public PolicyQualifierInfo get(int offset) {
		return (PolicyQualifierInfo)getItem(offset);
	}
}
