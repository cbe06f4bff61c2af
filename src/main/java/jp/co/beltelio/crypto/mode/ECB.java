/*
 * Electronic codebook mode as a link in the processing chain: it keeps no chaining state and
 * passes each encode and decode call unchanged to nextUnit.
 */
package jp.co.beltelio.crypto.mode;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public class ECB
extends ModeProcesser {
	public ECB() {}
	public byte[] Encode( boolean last, byte[] src, int offset, int length ) throws IllegalBlockSizeException {
		return nextUnit.Encode( last, src, offset, length );
	}
	public byte[] Decode( boolean last, byte[] src, int offset, int length ) throws IllegalBlockSizeException, BadPaddingException {
		return nextUnit.Decode( last, src, offset, length );
	}
}
