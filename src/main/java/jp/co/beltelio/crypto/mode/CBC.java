/*
 * Implements cipher block chaining over the block unit in nextUnit, which Encode and Decode call
 * once per block. One of the init overloads must run first. Each sets initialVector from an
 * IvParameterSpec, a SaltedKey, fresh random bytes when encrypting, or the key encoding, then
 * passes on to the superclass. initialVector then holds the previous ciphertext block, so
 * successive Encode or Decode calls continue one chain.
 */
package jp.co.beltelio.crypto.mode;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;

import jp.co.beltelio.crypto.factory.SaltedKey;

public class CBC
extends ModeProcesser {
	private byte[] initialVector = null;
	public CBC() {}
	public void init( int mode, Key key, AlgorithmParameters spec, SecureRandom random ) throws InvalidKeyException, InvalidAlgorithmParameterException {
		IvParameterSpec ivSpec = null;
		if ( spec != null ) {
			try {
				ivSpec = spec.getParameterSpec( IvParameterSpec.class );
			} catch ( InvalidParameterSpecException e ) {
				// A parameter object that yields no IvParameterSpec falls through to myInit below.
				ivSpec = null;
			}
		}
		if ( ivSpec != null ) {
			// Only the first OutputBlockSize bytes are kept; an IV shorter than that makes
			// arraycopy throw.
			initialVector = new byte[OutputBlockSize()];
			System.arraycopy( ivSpec.getIV(), 0, initialVector, 0, OutputBlockSize() );
		} else {
			myInit( mode, key, random );
		}
		super.init( mode, key, spec, random );
	}
	public void init( int mode, Key key, AlgorithmParameterSpec spec, SecureRandom random ) throws InvalidKeyException, InvalidAlgorithmParameterException {
		if ( spec instanceof IvParameterSpec ) {
			IvParameterSpec ivSpec = (IvParameterSpec)spec;
			initialVector = new byte[OutputBlockSize()];
			System.arraycopy( ivSpec.getIV(), 0, initialVector, 0, OutputBlockSize() );
		} else {
			myInit( mode, key, random );
		}
		super.init( mode, key, spec, random );
	}
	public void init( int mode, Key key, SecureRandom random ) throws InvalidKeyException {
		myInit( mode, key, random );
		super.init( mode, key, random );
	}
	/**
	 * Picks the IV when none was passed: a SaltedKey's own IV first, random bytes only in encrypt
	 * mode, otherwise the key encoding.
	 */
	private void myInit( int mode, Key key, SecureRandom random ) throws InvalidKeyException {
		if ( key instanceof SaltedKey ) {
			SaltedKey saltedKey = (SaltedKey)key;
			initialVector = new byte[OutputBlockSize()];
			System.arraycopy( saltedKey.getIV(), 0, initialVector, 0, OutputBlockSize() );
		} else if ( mode == Cipher.ENCRYPT_MODE ) {
			// a random IV, which getIV reports
			initialVector = new byte[OutputBlockSize()];
			( random != null ? random : new SecureRandom() ).nextBytes( initialVector );
		} else {
			initialVector = new byte[OutputBlockSize()];
			// Decrypting without a given IV takes the first block-size bytes of the key encoding.
			System.arraycopy( key.getEncoded(), 0, initialVector, 0, OutputBlockSize() );
		}
	}
	public byte[] getIV() {
		// a copy: Encode and Decode chain through initialVector
		return initialVector == null ? null : initialVector.clone();
	}
	public byte[] Encode( boolean last, byte[] src, int offset, int length ) throws IllegalBlockSizeException {

		length = RealOutputBlockSize(length);
		byte[] result = new byte[length];
		byte[] tmp = new byte[initialVector.length];

		// If RealOutputBlockSize gives 16 with 8-byte blocks, i runs 0 and 8, and the first output
		// block is XORed into the second plaintext block.
		for ( int i = 0; i < length; i += initialVector.length ) {
			// xor initial vector
			for ( int j = 0; j < initialVector.length; j ++ ) {
				tmp[j] = (byte)((src[i+j+offset] ^ initialVector[j])&0xff);	
			}
			// encrypt
			byte[] cipher = nextUnit.Encode( last, tmp, 0, initialVector.length );
			// The new ciphertext becomes the vector for the next plaintext block.
			System.arraycopy( cipher, 0, initialVector, 0, initialVector.length );
			System.arraycopy( cipher, 0, result, i, initialVector.length );
		}
		return result;
	}
	public byte[] Decode( boolean last, byte[] src, int offset, int length ) throws IllegalBlockSizeException, BadPaddingException {
		length = RealOutputBlockSize(length);
		byte[] result = new byte[length];

		for ( int i = 0; i < length; i += initialVector.length ) {
			byte[] plain = nextUnit.Decode( last, src, offset + i, initialVector.length );
			//  xor initial vector
			for ( int j = 0; j < initialVector.length; j ++ ) {
				result[i+j] = (byte)((plain[j] ^ initialVector[j])&0xff);	
			}
			// This copy comes after the XOR because the vector still had to hold the previous
			// ciphertext block for this one.
			System.arraycopy( src, offset + i, initialVector, 0, initialVector.length );
		}
		return result;
	}
}
