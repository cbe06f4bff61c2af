package jp.co.beltelio.crypto.mac;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.MacSpi;

import jp.co.beltelio.crypto.factory.SaltedKey;

/**
 * This class is an implementation of Message Authentication Codes(MACs).
 */
public abstract class Mac
extends MacSpi {
	/**
	 * Block length in bytes of the digests used here. Every key is hashed or zero-filled to
	 * exactly this size.
	 */
	private static final int maxLength = 64;
	/**
	 * XOR constants that turn the key into the inner and outer keys.
	 */
	private static final byte inPad  = 0x36;
	private static final byte outPad = 0x5c;

	private byte[] inboundKey = null;
	private byte[] outboundKey = null;
	private MessageDigest digest = null;
	private int resultSize = 0;
	/**
	 * Creates an instence of MAC object.
	 * @param owf (one way function) a message digest object.
	 * @param result MAC value size in byes.
	 */
	protected Mac( MessageDigest owf, int result ) {
		digest = owf;
		resultSize = result;
	}
	protected int engineGetMacLength() {
		return resultSize;
	}
	protected void engineInit( Key key, AlgorithmParameterSpec spec ) throws InvalidKeyException, InvalidAlgorithmParameterException {
		byte[] src = null;
		if ( key instanceof SaltedKey ) {
			SaltedKey keyInfo = (SaltedKey)key;
		 	src = keyInfo.getHMACKey();
		} else {
			src = key.getEncoded();
		}
		// engineReset must follow init so the digest starts already fed with the inner key.
		init( src );
		engineReset();
	}
	private void init( byte[] src ) {
		byte[] key = null;
		// If the key is longer than maxLength, its digest is used as the key.
		if ( src.length > maxLength ) {
			digest.reset();
			src = digest.digest( src );
		}
		// Shorter keys are zero-filled: a 20-byte key gets 44 zero bytes, which become 0x36 and
		// 0x5c after the XOR.
		key = new byte[maxLength];
		System.arraycopy( src, 0, key, 0, src.length );
		inboundKey = new byte[maxLength];
		outboundKey = new byte[maxLength];

		for ( int i = 0; i < maxLength; i++ ) {
			inboundKey[i] = (byte)((key[i] ^ inPad)&0xff);
			outboundKey[i] = (byte)((key[i] ^ outPad)&0xff);
		}
		key = null;
	}

	protected void engineReset() {
		digest.reset();
		digest.update( inboundKey );
	}

	/**
	 * Result is digest(outboundKey || digest(inboundKey || message)). Its length is the digest's
	 * own output length.
	 */
	protected byte[] engineDoFinal() {
		byte[] result = digest.digest();
		digest.reset();
		digest.update( outboundKey );
		result = digest.digest( result );
		return result;
    }

	protected void engineUpdate( byte[] input, int offset, int len ) {
		digest.update( input, offset, len );
	}
	/**
	 * A single byte goes through the array path so both update forms feed the digest the same way.
	 */
	protected void engineUpdate( byte octet ) {
		byte[] data = new byte[1];
		data[0] = octet;
		engineUpdate( data, 0, 1 );
	}
}
