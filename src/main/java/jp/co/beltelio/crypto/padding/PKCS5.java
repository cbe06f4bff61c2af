/*
 * Pads data to a multiple of 8 bytes on the last encode call and checks and strips that padding on
 * the last decode call; earlier calls must carry whole 8-byte units.
 */
package jp.co.beltelio.crypto.padding;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public class PKCS5
extends PaddingProcesser {

	public byte[] Encode( boolean last, byte[] array, int offset, int length ) throws IllegalBlockSizeException {

		if ( last ) {
			// padLen is 1 to 8: length 13 gives 3, making 16 bytes ending in three 3s, while
			// length 16 adds a whole block of 8s.
			int padLen = 8-(length%8);
			byte pad = (byte)padLen;
			byte[] padded = new byte[length+padLen];
			System.arraycopy( array, offset, padded, 0, length );
			for ( int i = 0; i < padLen; i++ ) {
				padded[padded.length-i-1] = pad;
			}
			return nextUnit.Encode( last, padded, 0, padded.length );
		}
		if ( (length&7) != 0 ) {
			throw new IllegalBlockSizeException();
		}
		return nextUnit.Encode( last, array, offset, length );
	}

	public byte[] Decode( boolean last, byte[] array, int offset, int length ) throws BadPaddingException, IllegalBlockSizeException {

		if ( (length&7) != 0 ) {
			throw new IllegalBlockSizeException();
		}
		length &= ~7;

		if ( last ) {
			byte[] decoded = nextUnit.Decode( last, array, offset, length );
			// The final byte gives the pad count, and each of that many trailing bytes must equal
			// it.
			byte pad = decoded[decoded.length-1];
			int padLen = pad&0xff;
			for ( int i = 0; i < padLen; i++ ) {
				if ( decoded[decoded.length-1-i] != pad ) {
					throw new BadPaddingException();
				}
			}
			byte[] result = new byte[decoded.length-padLen];
			System.arraycopy( decoded, 0, result, 0, result.length );
			decoded = null;
			return result;
		}
		return nextUnit.Decode( last, array, offset, length );
	}

}
