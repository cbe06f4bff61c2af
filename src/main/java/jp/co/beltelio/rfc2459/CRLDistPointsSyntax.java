/*
 * A SEQUENCE OF DistributionPoint, with typed add and get over the base's items and a toString
 * that joins the elements with ", ". main builds two sample distribution points and writes their
 * DER encoding to CRLDP.der in the working directory.
 */
package jp.co.beltelio.rfc2459;

import java.io.FileOutputStream;
import java.io.OutputStream;

import jp.co.beltelio.X209.SequenceOf;
import jp.co.beltelio.X209.X209Object;

public class CRLDistPointsSyntax extends SequenceOf {

	public X209Object newInstance() {
		return new DistributionPoint();
	}

	public void add(DistributionPoint obj) {
		addItem(obj);
	}

	public DistributionPoint get(int offset) {
		return (DistributionPoint)getItem(offset);
	}

	public String toString() {
		// result starts as null, so an empty list returns null rather than an empty string.
		String result = null;
		for(int i=0; i<length(); i++) {
			if(result == null) {
				result = get(i).toString();
			} else {
				result = result + ", " + get(i);
			}
		}
		return result;
	}

	public static void main(String args[]) throws Exception {
		CRLDistPointsSyntax sequence = new CRLDistPointsSyntax();

		DistributionPoint element = new DistributionPoint();

		// Each optional field is enabled before its members are filled in; the indented lines
		// below set that field's content.
		element.Enable("explicitDistributionPoint");
			element.distributionPoint.fullName = new GeneralNames();
			element.distributionPoint.fullName.add(new GeneralName("Uhttp://localhost/SampleCA/CRL"));
			element.distributionPoint.fullName.add(new GeneralName("Uhttp://localhost/SampleCA/CRL"));

			// Selects the alternative tagged context-specific [0] on the distribution point name,
			// after its fullName has been filled.
			element.distributionPoint.Enable(128, 0);
		element.Enable("reasons");
			element.reasons.unused = true;
		element.Enable("cRLIssuer");
			element.cRLIssuer.add(new GeneralName("XC=JP,O=Example Org,CN=Sample RSA CA"));

		sequence.add(element);

		// element is reassigned only after the first point has been added, so the sequence keeps
		// the first object.
		element = new DistributionPoint();
		element.Enable("explicitDistributionPoint");
			// The second point names itself with a RelativeDistinguishedName parsed from a
			// two-attribute string joined by '+'.
			element.distributionPoint = new DistributionPointName(new RelativeDistinguishedName("CN=test entity+CN=CRL Issuer"));

		element.Enable("cRLIssuer");
			element.cRLIssuer.add(new GeneralName("XC=JP, O=Example Org, CN=test"));
			element.cRLIssuer.add(new GeneralName("Uhttp://localhost"));

		sequence.add(element);

		OutputStream out = new FileOutputStream("CRLDP.der");
		sequence.Store(out);
		out.close();
	}
}
