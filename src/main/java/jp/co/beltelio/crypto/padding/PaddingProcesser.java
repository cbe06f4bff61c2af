/*
 * Picks a padding link by name, case-insensitively: each call builds a new PKCS1 or PKCS5 object,
 * "NONE" returns null for no padding, and any other name throws.
 */
package jp.co.beltelio.crypto.padding;

import javax.crypto.NoSuchPaddingException;

import jp.co.beltelio.crypto.ChainProcesser;

public abstract class PaddingProcesser
extends ChainProcesser {
	static public PaddingProcesser getInstance( String name ) throws NoSuchPaddingException {

		if ( name.equalsIgnoreCase("PKCS#1") || name.equalsIgnoreCase("PKCS1Padding") ) {
			return new PKCS1();
		}
		if ( name.equalsIgnoreCase("PKCS#5") || name.equalsIgnoreCase("PKCS5Padding") ) {
			return new PKCS5();
		}
		if ( name.equalsIgnoreCase("NONE") ) {
			return null;
		}
		throw new NoSuchPaddingException();
	}
}
