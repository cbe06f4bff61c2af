/*
 * Two-part sequence of an issuer Name and an AuthorityInfoAccessSyntax locator, both created empty
 * in the constructor and registered as required in that order.
 */
package jp.co.beltelio.rfc2560;

import jp.co.beltelio.X209.Sequence;
import jp.co.beltelio.rfc2459.AuthorityInfoAccessSyntax;
import jp.co.beltelio.rfc2459.Name;

public class ServiceLocator extends Sequence {

	public Name
		issuer ;
	public AuthorityInfoAccessSyntax
		locator;

	public ServiceLocator() {
		issuer = new Name();
		locator = new AuthorityInfoAccessSyntax();
		Require("issuer");
		Require("locator");
	}
}
