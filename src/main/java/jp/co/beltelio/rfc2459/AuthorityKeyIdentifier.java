/*
 * Models a SEQUENCE of three optional fields under context tags [0], [1] and [2]. Each constructor
 * fills in the values it is given and enables only those. Absent values get empty placeholders, so
 * the fields are never null after construction.
 */
package jp.co.beltelio.rfc2459;

import java.math.BigInteger;

import jp.co.beltelio.X209.NoSuchField;
import jp.co.beltelio.X209.OctetString;
import jp.co.beltelio.X209.Sequence;

public class AuthorityKeyIdentifier extends Sequence {

	public AuthorityKeyIdentifier() {
		init(null,null,null);
	}

	public AuthorityKeyIdentifier(OctetString keyID) {
		init(keyID,null,null);
	}

	public AuthorityKeyIdentifier(GeneralNames name,BigInteger serial) {
		init(null,name,serial);
	}

	private void init(OctetString keyID,GeneralNames name,BigInteger serial) {
		Optional("keyIdentifier",          128, 0);
		Optional("authorityCertIssuer",    128, 1);
		Optional("authorityCertSerialNumber",128, 2);

		keyIdentifier=keyID;
		authorityCertIssuer=name;
		authorityCertSerialNumber=serial;

		try {
			if (keyID == null) {
				keyIdentifier = new OctetString();
			} else {
				Enable("keyIdentifier");
			}
			if (name == null) {
				authorityCertIssuer=new GeneralNames();
			} else {
				Enable("authorityCertIssuer");
			}
			// The serial placeholder has the value zero but stays disabled, like the other
			// placeholders.
			if (serial== null) {
				// BigInteger(new byte[1]) == 0
				authorityCertSerialNumber = new BigInteger(new byte[1]);
			} else {
				Enable("authorityCertSerialNumber");
			}
		} catch (NoSuchField e) {
		}
	}

	public OctetString keyIdentifier;
	public GeneralNames authorityCertIssuer;
	public BigInteger authorityCertSerialNumber;

}
