/*
 * Maps a mode name, compared without regard to case, to a new chain link; "NONE" gives null so the
 * caller can leave the mode out, and any other name throws.
 */
package jp.co.beltelio.crypto.mode;

import java.security.NoSuchAlgorithmException;

import jp.co.beltelio.crypto.ChainProcesser;

public abstract class ModeProcesser
extends ChainProcesser {
	public static ModeProcesser getInstance( String name ) throws NoSuchAlgorithmException {

		if ( name.equalsIgnoreCase("CBC") ) {
			return new CBC();
		} else if ( name.equalsIgnoreCase("ECB") ) {
			return new ECB();
		} else if ( name.equalsIgnoreCase("NONE") ) {
			return null;
		}
		throw new NoSuchAlgorithmException(name);
	}
}
