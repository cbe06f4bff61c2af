package jp.co.beltelio.crypto.factory;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;
import javax.crypto.spec.PBEKeySpec;

import jp.co.beltelio.crypto.spec.SaltedKeySpec;

/**
 * Derives a cipher key, an IV and a MAC key from one password and salt, with one keyGen run per
 * id.
 */
public class pkcs12 extends SecretKeyFactorySpi {
	private static final byte[] oneImage = { 1 };
	/**
	 * The constant one, added to B in the block update.
	 */
	private static final BigInteger ONE = new BigInteger(oneImage);
	
	/*
	 * key-id for keygen
	 */
	private static final int PKCS12_KEY_ID =1 ;
	private static final int PKCS12_IV_ID = 2;
	private static final int PKCS12_MAC_ID = 3;
	
	/**
	 * Default iteration number for key generation
	 */
	public static final int DEFAULT_ITERATIONS = 1024;
	
	/* cipher algorithm id (default) */
	static int cipherAlgorithID = PKCS12_KEY_ID;

	/* IV (initial vector) id (default) */
	static int ivAlgorithmID = PKCS12_IV_ID;

	/* HMAC algorithm id (default) */
	static int macAlgorithmID = PKCS12_MAC_ID;

	/*
	 * constructor arguments
	 */
	/* MessageDigest for key (background algorithm) */
	MessageDigest digest = null;
	
	/* input block size (v) for key generation */
	int blockSize = -1;
	
	/* digest output length (u) */
	int digestSize = -1;

	/**
	 * One generator shared by all instances.
	 */
	private static SecureRandom rand = new SecureRandom();
	
	/**
	 * convert inputed password to terminated byte array
	 * @param password	password
	 * @return			0 terminated unicode	byte array
	 */
	protected byte[] createPasswdByteArray(char[] password) {
		// Two bytes per char, high byte first, then two zero bytes; e.g. "ab" gives 00 61 00 62 00
		// 00, 6 bytes.
		byte result[] = new byte[(password.length + 1) * 2];
		for (int i = 0; i < password.length; ++i) {
			byte high = (byte)((password[i] >> 8) & 0xff);
			byte low = (byte)((password[i] >> 0) & 0xff);
			result[i * 2 + 0] = high;
			result[i * 2 + 1] = low;
		}
		result[result.length - 2] = 0;
		result[result.length - 1] = 0;
		return result;
	}
	
	/**
	 * create key buffer for cipher algorithm
	 * @return	key buffer(length 24)
	 */
	protected byte[] createCipherKeyBuffer() {
		return new byte[24];
	}
	
	/**
	 * create IV byte array
	 * @return	IV buffer (length 8)
	 */
	protected byte[] createIVBuffer() {
		return new byte[8];
	}
	
	/**
	 * create key buffer for HMAC algorithm
	 * @return	key buffer (same length with digestSize)
	 */
	protected byte[] createMacKeyBuffer() {
		// Sized from digestSize, so the MAC key length follows the digest, e.g. 20 bytes with SHA.
		return new byte[digestSize];
	}
	
	/**
	 * Constructor 
	 *
	 * @param owf (One Way Function) MessageDigest object
	 * @param inputSize   input block size for key generation
	 * @param resultSize  output length of the digest
	 */
	protected pkcs12(MessageDigest owf, int inputSize, int resultSize) {
		super();
		digest = owf;
		blockSize = inputSize;
		digestSize = resultSize;
	}

	/**
	 * Generate key
	 * @param keySpec key generation information 
	 * @return  generated key
	 */
	protected SecretKey engineGenerateSecret(KeySpec keySpec)
		throws InvalidKeySpecException {
		if (keySpec instanceof SaltedKeySpec) {
			SaltedKeySpec keyInfo = (SaltedKeySpec)keySpec;
			byte passwd[] = createPasswdByteArray(keyInfo.getPassword());
			byte cipher[] = createCipherKeyBuffer();
			byte iv[] = createIVBuffer();
			byte mac[] = createMacKeyBuffer();

			/* Generate keys */
			keyGen(passwd, keyInfo.getSaltData(), keyInfo.getIteration(), cipherAlgorithID, cipher);
			keyGen(passwd, keyInfo.getSaltData(), keyInfo.getIteration(), ivAlgorithmID, iv);
			keyGen(passwd, keyInfo.getSaltData(), keyInfo.getIteration(), macAlgorithmID, mac);

			return new SaltedKey(keyInfo.getPassword(), keyInfo.getSaltData(),
								 keyInfo.getIteration(), cipher, iv, mac);
		}
		else if (keySpec instanceof PBEKeySpec) {
			PBEKeySpec keyInfo = (PBEKeySpec)keySpec;
			// The spec's own salt and count are not read: a random digestSize salt and
			// DEFAULT_ITERATIONS are used, so each call gives a different key.
			byte salt[] = new byte[digestSize];
			rand.nextBytes(salt);
			SaltedKeySpec newKeySpec = new SaltedKeySpec(keyInfo.getPassword(), salt, DEFAULT_ITERATIONS);
			return engineGenerateSecret(newKeySpec);
		}
		throw new InvalidKeySpecException();
	}

	/**
	 * unsupported operation
	 */
	protected KeySpec engineGetKeySpec(SecretKey key, Class keySpecClass)
		throws InvalidKeySpecException {
		throw new InvalidKeySpecException();
	}

	/**
	 * unsupported operation
	 */
	protected SecretKey engineTranslateKey(SecretKey key)
		throws InvalidKeyException {
		throw new InvalidKeyException();
	}

	/**
	 * key generation algorithm implement for PKCS#12
	 *
	 * @param	pass password (0 terminated unicode string)
	 * @param salt	salt data
	 * @param iter	number of iteration
	 * @param id	target key id (cipher, iv or mac)
	 * @param dest result of key generation
	 */
	private void keyGen(byte pass[], byte salt[], int iter, int id, byte dest[]) {
		// Salt and password are repeated up to the next multiple of blockSize; e.g. a 6-byte
		// password with blockSize 64 fills 64 bytes. An empty salt gives an empty S.
		byte[] S = new byte[blockSize * ((salt.length + blockSize -1) / blockSize)];
		byte[] P = new byte[blockSize * ((pass.length + blockSize -1) / blockSize)];
		byte[] Diversifier = new byte[blockSize];

		for (int i = 0; i < Diversifier.length; ++i) {
			// Every byte is the id 1, 2 or 3, so the three outputs differ for the same input.
			Diversifier[i] = (byte)id;
		}

		for (int i = 0; i < S.length; ++i) {
			S[i] = salt[i % salt.length];
		}
		for (int i = 0; i < P.length; ++i) {
			P[i] = pass[i % pass.length];
		}

		byte[] I = new byte[S.length + P.length];
		System.arraycopy(S, 0, I, 0, S.length);
		System.arraycopy(P, 0, I, S.length, P.length);

		// Digest blocks needed, rounded up; e.g. a 24-byte key with a 20-byte digest needs 2
		// blocks, 40 bytes, of which 24 are kept.
		int copies = (dest.length + digestSize - 1) / digestSize;
		byte[] out = new byte[digestSize * copies];
		for (int counter = 0; counter < copies; ++counter) {
			// Reset clears state left by an earlier call on this shared digest.
			digest.reset();
			digest.update(Diversifier);
			byte[] tmp = digest.digest(I);
			// An iteration count below 2 means the single hash above.
			for (int i = 1; i < iter; ++i) {
				digest.reset();
				tmp = digest.digest(tmp);
			}
			System.arraycopy(tmp, 0, out, counter * digestSize, digestSize);

			// Update each block of I: I_j = (I_j + B + 1) mod 2^(8 * blockSize)
			byte[] B = new byte[blockSize];
			for (int i = 0; i < blockSize; ++i) {
				B[i] = tmp[i % digestSize];
			}
			// A leading zero byte makes BigInteger read B as unsigned.
			byte[] Btmp = new byte[blockSize + 1];
			System.arraycopy(B, 0, Btmp, 1, B.length);
			BigInteger Bdash = new BigInteger(Btmp);
			Bdash = Bdash.add(ONE);
			for (int start = 0; start < I.length; start += blockSize) {
				byte[] Itmp = new byte[blockSize + 1];
				System.arraycopy(I, start, Itmp, 1, blockSize);
				BigInteger Idash = new BigInteger(Itmp);
				Idash = Idash.add(Bdash);
				// toByteArray gives the minimal length: one byte longer on carry or sign, shorter
				// when high bytes are zero.
				Itmp = Idash.toByteArray();
				// keep only the low blockSize bytes, zero-padding on the left
				for (int i = 0; i < blockSize; ++i) {
					int offset = Itmp.length - (blockSize - i);
					if (offset < 0) {
						I[start + i] = (byte)0;
					}
					else {
						I[start + i] = Itmp[offset];
					}
				}
			}
		}
		System.arraycopy(out, 0, dest, 0, dest.length);
	}

}
// Local Variables:
// mode: java
// c-basic-offset: 4
// c-indent-level: 4
// tab-width: 4
// End:
