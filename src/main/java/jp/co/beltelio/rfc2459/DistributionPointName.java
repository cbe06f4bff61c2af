/*
 * Models the CHOICE between a [0] list of general names and a [1] relative distinguished name,
 * both context-specific (class 128). init registers both alternatives and creates an empty value
 * for each, so neither field starts null. Each constructor fills one field and selects its tag.
 * toString reads back the selected class and tag to decide which field to print.
 */
package jp.co.beltelio.rfc2459;

import jp.co.beltelio.X209.Choice;

/**
 * NAME
 *         DistributionPointName ::= CHOICE {
 *              fullName                [0]     GeneralNames,
 *              nameRelativeToCRLIssuer [1]     RelativeDistinguishedName }
 *
 * FILE
 *         DistributionPointName.java
 */

public class DistributionPointName extends Choice {
	public GeneralNames fullName;

	public RelativeDistinguishedName nameRelativeToCRLIssuer;

	/*
	 * Construct an empty object.
	 */
	public DistributionPointName() {
		init();
	}

	/**
	 *  Construct an builded object with the specified value.
	 *
	 *  @param  names       the location of CRL file.
	 */
	public DistributionPointName(GeneralName[] names) {
		// Appends to the empty GeneralNames made by init; a null array throws NullPointerException
		// at names.length.
		init();
		for (int i = 0; i < names.length; i++) {
			fullName.add(names[i]);
		}

		try {
			Enable(128, 0x00);
		} catch (Exception e) { }
	}

	public DistributionPointName(GeneralNames names) {
		init();
		fullName = names;
		try {
			Enable(128, 0x00);
		} catch (Exception e) { }
	}

	public DistributionPointName(RelativeDistinguishedName rdn) {
		init();
		nameRelativeToCRLIssuer = rdn;
		try {
			Enable(128, 0x01);
		} catch (Exception e) { }
	}

	private void init() {
		Require("fullName", 128, 0x00);
		Require("nameRelativeToCRLIssuer", 128, 0x01);
		fullName = new GeneralNames();
		nameRelativeToCRLIssuer = new RelativeDistinguishedName();
	}
	
	/**
	 * For example, an object built from an RDN has class 128 and type 1, so it prints
	 * "nameRelativeToCRLIssuer(...)". Any class other than 128 gives "UNSPECIFIED", and class 128
	 * with any other tag gives "UNKNOWN".
	 */
	public String toString() {
		switch(Class()) {
		case 128:
			switch(Type()) {
				case 0:
					return "fullName(" + fullName + ")";
				case 1:
					return "nameRelativeToCRLIssuer(" + nameRelativeToCRLIssuer + ")";
				default:
					return "UNKNOWN";
			}
		default:
				return "UNSPECIFIED";
		}
	}
}
