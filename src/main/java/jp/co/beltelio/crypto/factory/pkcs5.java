package jp.co.beltelio.crypto.factory;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;
import javax.crypto.spec.PBEKeySpec;

import jp.co.beltelio.crypto.spec.SaltedKeySpec;

/*
 * key factory implementation for pkcs5 method
 */
public abstract class pkcs5 extends SecretKeyFactorySpi {
	/* message digest algorithm object for hashing */
	private MessageDigest digest = null;
	/**
	 * Each factory has its own generator.
	 */
	private SecureRandom rand = new SecureRandom();
	
	/**
	 * default iterations number for PBEKeySpec
	 */
	private final static int DEFAULT_ITERATIONS = 1024;
	
	/**
	 * generate secure key (algorithm depends on the digest)
	 * 
	 * @param	spec			key generation information
	 *
	 * @return	generated secure key.  format is RAW
	 */
	public SecretKey engineGenerateSecret(KeySpec spec)
					throws InvalidKeySpecException {
		
		if (spec instanceof SaltedKeySpec) {
			SaltedKeySpec keySpec = (SaltedKeySpec)spec;
			
			// Extract out the password, and make it into a byte array
			byte passwd[] = new String(keySpec.getPassword()).getBytes();
			byte salt[] = keySpec.getSaltData();
			int iteration = keySpec.getIteration();
			
			// Make the hash
			digest.reset();
			// Password bytes come from the platform default charset, so one password can hash
			// differently on another platform.
			digest.update(passwd);
			digest.update(salt);
			// Rehashes iteration - 1 more times; a count of 0 or 1 means a single hash.
			for (int i = 1; i < iteration; ++i) {
				byte tmp[] = digest.digest();
				digest.reset();
				digest.update(tmp);
			}
			
			byte vector[] = digest.digest();
			byte key[] = new byte[8];
			byte iv[] = new byte[8];
			
			// First 8 bytes are the key, the next 8 the IV, so the digest must give at least 16
			// bytes.
			System.arraycopy(vector, 0, key, 0, 8);
			System.arraycopy(vector, 8, iv, 0, 8);
			
			// The same 8 bytes serve as cipher key and MAC key; SaltedKey copies each one
			// separately.
			return new SaltedKey(keySpec.getPassword(), salt, iteration, key, iv, key);
		}
		else if (spec instanceof PBEKeySpec) {
			PBEKeySpec keyInfo = (PBEKeySpec)spec;
			byte salt[] = keyInfo.getSalt();
			// A null salt is replaced by 16 random bytes, so such specs give a different key on
			// each call.
			if (salt == null) {
				salt = new byte[16];
				rand.nextBytes(salt);
			}
			int iteration = keyInfo.getIterationCount();
			// Zero, as for a spec built without a count, or a negative count falls back to 1024.
			if (iteration <= 0) {
				iteration = DEFAULT_ITERATIONS;
			}
			SaltedKeySpec newKeySpec = new SaltedKeySpec(keyInfo.getPassword(), salt, iteration);
			return engineGenerateSecret(newKeySpec);
		}
		throw new InvalidKeySpecException();
	}
	
	/**
	 * unsupported method (returns null)
	 */
	public KeySpec engineGetKeySpec(SecretKey key, Class c) {
		// Returns null instead of throwing, so callers have to check the result.
		return null;
	}
	
	/**
	 * unsupported method (returns null)
	 */
	public SecretKey engineTranslateKey(SecretKey key) {
		return null;
	}
	
	/**
	 * constructor for password based key generation algorithm
	 *
	 * @param	method	message digest algorithm object
	 */
	protected pkcs5(MessageDigest method) {
		digest = method;
	}
}
// Local Variables:
// mode: java
// c-basic-offset: 4
// c-indent-level: 4
// tab-width: 4
// End:
