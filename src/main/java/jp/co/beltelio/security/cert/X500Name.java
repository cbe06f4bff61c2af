/*
 * Adapts a parsed Name to java.security.Principal, rendering it in TYPE_OF_SUN_COMPAT form for
 * toString and getName.
 */
package jp.co.beltelio.security.cert;

import java.security.Principal;

import jp.co.beltelio.rfc2459.Name;

/***
 * Implement X500 Principal class.
 * 
 *
 */
public class X500Name implements Principal {
	protected jp.co.beltelio.rfc2459.Name original = null;
	public X500Name(Name original) {
		this.original = original;
	}
	/**
	 * Equality compares string forms, so any object with a matching toString counts as equal.
	 */
	public boolean equals(Object other) {
		if(other != null && other.toString().equals(toString())) {
			return true;
		} else {
			return false;
		}
	}
	public String toString() {
		return original.toString(Name.TYPE_OF_SUN_COMPAT);
	}
	public int hashCode() {
		return original.hashCode();
	}
	public String getName() {
		return toString();
	}
}
