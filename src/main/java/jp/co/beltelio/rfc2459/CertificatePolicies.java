/*
 * A SEQUENCE OF PolicyInformation with typed add and get. main is a round-trip exercise: it builds
 * two policy entries sharing one list of four qualifiers. It then writes one qualifier's raw
 * encoding and decodes it as a UserNotice. Finally it stores the policies, loads them back and
 * stores them again.
 */
package jp.co.beltelio.rfc2459;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import jp.co.beltelio.X209.BMPString;
import jp.co.beltelio.X209.EncodedObject;
import jp.co.beltelio.X209.ObjectID;
import jp.co.beltelio.X209.SequenceOf;
import jp.co.beltelio.X209.UTF8String;
import jp.co.beltelio.X209.VisibleString;
import jp.co.beltelio.X209.X209Object;

public class CertificatePolicies extends SequenceOf {

	public X209Object newInstance() {
		return new PolicyInformation();
	}

	public void add(PolicyInformation obj) {
		addItem(obj);
	}

	public PolicyInformation get(int offset) {
		return (PolicyInformation)getItem(offset);
	}

	public static void main(String args[]) throws Exception {
		CertificatePolicies policies = new CertificatePolicies();
		CertificatePolicies another;

		// Sample OID arcs and notice numbers, used only to fill the test structures.
		int someRegionPolicyIdentification[] = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 };
		int numbers[] = { 0, 1, 2 };

		PolicyQualifiers policyQualifiers = new PolicyQualifiers();
		policyQualifiers.add(new PolicyQualifierInfo(new UserNotice(new NoticeReference(new DisplayText(new VisibleString("VisibleString is here")), numbers))));
		policyQualifiers.add(new PolicyQualifierInfo(new UserNotice(new DisplayText(new BMPString("BMPString is here")))));
		policyQualifiers.add(new PolicyQualifierInfo(new UserNotice(new NoticeReference(new DisplayText(new BMPString("BMPString is here")), numbers), new DisplayText(new UTF8String("UTF8String message is here")))));
		policyQualifiers.add(new PolicyQualifierInfo("http://cps.example/CPS.html"));

		policies.add(new PolicyInformation(new ObjectID(someRegionPolicyIdentification), policyQualifiers));
		// Both entries share the same policyQualifiers object, so they encode identically.
		policies.add(new PolicyInformation(new ObjectID(someRegionPolicyIdentification), policyQualifiers));

		// Index 1 is the UserNotice that holds only an explicit BMPString text.
		PolicyQualifierInfo pqi = policyQualifiers.get(1);
		EncodedObject raw = pqi.qualifier;
		UserNotice un = new UserNotice();

		// args[3] receives the raw qualifier, and args[0] and args[1] get the policies before and
		// after reloading, so at least four arguments are needed.
		OutputStream out = new FileOutputStream(args[3]);
		raw.Store(out);
		out.close();

		InputStream in   = new ByteArrayInputStream(raw.getBytes());
		// LoadContent reads the encoded bytes into the empty UserNotice, which is then printed.
		un.LoadContent(in);
		System.out.println(un);

		out = new FileOutputStream(args[0]);
		policies.Store(out);
		out.close();

		// Writing the reloaded copy to args[1] lets the two files be compared byte for byte.
		another = new CertificatePolicies();
		in = new FileInputStream(args[0]);
		another.Load(in);
		in.close();

		out = new FileOutputStream(args[1]);
		another.Store(out);
		out.close();
	}

}
