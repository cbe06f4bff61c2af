/*
 * Wraps data in PKCS#1-style blocks before nextUnit encodes it, and strips them after nextUnit
 * decodes. init picks the block type from the key: type 2 with nonzero random padding for public
 * keys, type 1 with 0xff padding for private keys. Encode right-aligns each chunk of data in its
 * own block, and Decode returns the bytes after each block's first zero separator.
 */
package jp.co.beltelio.crypto.padding;

import java.io.ByteArrayOutputStream;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public class PKCS1
extends PaddingProcesser {
	final static byte PKCS1_EB_HEAD					= (byte)0x00;
	final static byte PKCS1_EB_TYPE_SECRET			= (byte)0x01;
	final static byte PKCS1_EB_TYPE_PUBLIC			= (byte)0x02;
	final static byte PKCS1_EB_PAD					= (byte)0xff;
	final static byte PKCS1_EB_PAD_TERMINATER	= (byte)0x00;

	/**
	 * Stays 0 until an init call sets it from the key; nextBytes and the block header both read
	 * it.
	 */
	protected byte blockType = 0;

	protected SecureRandom randomGenerator = null;

	/**
	 * Initialize by Key
	 */
	protected void init( Key key, java.security.SecureRandom generator ) throws InvalidKeyException {
		if ( key instanceof PublicKey ) {
			blockType = PKCS1_EB_TYPE_PUBLIC;
		} else if ( key instanceof PrivateKey ) {
			blockType = PKCS1_EB_TYPE_SECRET;
		} else {
			throw new InvalidKeyException();
		}
		randomGenerator = generator;
	}
	/**
	 * Initializes this padding with a key and a source of randomness. The padding must be initialized for this type of PaddingProcesser.
	 */
	public void init( int opmode, Key key, java.security.SecureRandom ramdom ) throws InvalidKeyException {
		init( key, ramdom );
		super.init( opmode, key, ramdom );
	}
	/**
	 * Initialize by Key
	 */
	public void init( int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random ) throws InvalidKeyException, InvalidAlgorithmParameterException {
			init( key, random );
		nextUnit.init( opmode, key, params, random );
	}
	/**
	 * Initialize by Key
	 */
	public void init( int opmode, Key key, AlgorithmParameters params, SecureRandom random ) throws InvalidKeyException, InvalidAlgorithmParameterException {
		init( key, random );
		nextUnit.init( opmode, key, params, random );
	}

	/**
	 * Encode
	 * @param array raw data
	 */
	public byte[] Encode( boolean last, byte[] array, int offset, int length ) throws IllegalBlockSizeException {

		int blockSize = nextUnit.OutputBlockSize();
		// Each block reserves 13 bytes for the two header bytes, at least ten padding bytes and
		// the zero separator, so a 64-byte block carries up to 51 data bytes.
		int innerBlockSize = blockSize - 13;
		// Ceiling division: 100 bytes at 51 per block gives (100 + 50) / 51 = 2 blocks; empty
		// input still gets one block of padding only.
		int units = ( length + (innerBlockSize - 1) ) / innerBlockSize;
		if ( units == 0 ) {
			units = 1;
		}
		byte[] paded = new byte[units * blockSize];
		nextBytes( paded );

		// each block: [EB_HEAD, EB_TYPE, EB_PAD..., EB_PAD_TERMINATER, data...]
		for ( int i = 0; i < units; i++ ) {
			int o = i * innerBlockSize;
			int start = i * blockSize;
			int realLength = 0;
			if ( i + 1 == units ) {
				realLength = length - o;
			} else {
				realLength = innerBlockSize;
			}
			// A 49-byte last chunk in a 64-byte block starts at 15, the separator sits at 14, and
			// bytes 2 to 13 keep their padding.
			int innerOffset = blockSize - realLength;
			paded[start+0] = PKCS1_EB_HEAD;					// [0]EB_HEAD
			paded[start+1] = blockType;						// [1]EB_TYPE
			paded[start+innerOffset-1] = PKCS1_EB_PAD_TERMINATER;
			System.arraycopy( array, offset+o, paded, start+innerOffset, realLength );
		}

		return nextUnit.Encode( last, paded, 0, paded.length );
	}

	/**
	 * Public-key padding bytes are redrawn until nonzero, so in an encoded block the first zero
	 * after the type byte is the separator that Decode looks for.
	 */
	protected void nextBytes( byte[] target ) {
		byte[] work = new byte[1];
		if ( blockType == PKCS1_EB_TYPE_PUBLIC ) {
			if ( randomGenerator == null ) {
				randomGenerator = new SecureRandom();
			}
			for ( int i = 0; i < target.length; i++ ) {
				do {
					randomGenerator.nextBytes( work );
				} while ( work[0] == 0 );
				target[i] = work[0];
			}
			return;
		}
		for ( int i = 0; i < target.length; i++ ) {
			target[i] = PKCS1_EB_PAD;
		}
	}

	/**
	 * Decode
	 * @param array encoded data
	 */
	public byte[] Decode( boolean last, byte[] array, int offset, int length ) throws BadPaddingException, IllegalBlockSizeException {
		byte[] plain = nextUnit.Decode( last, array, offset, length );
		length = plain.length;
		offset = 0;
		// The decoded bytes are cut into blocks of nextUnit's input block size; the last block may
		// be shorter.
		int blockSize = nextUnit.InputBlockSize();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for ( int start = offset; start < length; start += blockSize ) {
			int end = Math.min( start + blockSize, length );
			// each block: [EB_HEAD, EB_TYPE, EB_PAD..., EB_PAD_TERMINATER, data...]
			if ( plain[start+0] != PKCS1_EB_HEAD ) {
				throw new BadPaddingException( Integer.toHexString(plain[start+0]) + " was given" );
			}
			byte type = plain[start+1];
			if ( type != PKCS1_EB_TYPE_SECRET && type != PKCS1_EB_TYPE_PUBLIC ) {
				throw new BadPaddingException( );
			}
			int i = start + 2;
			// A block with no zero byte after its type byte is rejected.
			while ( i < end && plain[i] != PKCS1_EB_PAD_TERMINATER ) {
				i++;
			}
			if ( i >= end ) {
				throw new BadPaddingException();
			}
			i++;
			out.write( plain, i, end - i );
		}
		return out.toByteArray();
	}

	/**
	 * Prints rows of up to 16 hex bytes to System.err, each led by its offset in the range, and
	 * stops early if src ends.
	 */
	public static void dump( byte[] src, int offset, int length ) {
		for ( int i = 0; i < length && i + offset < src.length; i+=16 ) {
			System.err.print(hex(i,4) + " : ");
			for ( int j = 0; j < 16 && j + i < length && j + i + offset < src.length; j++ ) {
				System.err.print(hex(src[j+i+offset]&0xff,2) + " ");
			}
			System.err.println();
		}
	}
	/**
	 * Prefixes zeros and keeps the last len digits, so hex(0x1a, 4) gives "001a".
	 */
	private static String hex( int val, int len ) {
		String result = "00000000" + Integer.toHexString(val);
		int length = result.length();
		return result.substring( length - len, length );
	}
}
