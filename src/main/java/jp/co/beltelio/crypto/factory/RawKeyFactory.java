package jp.co.beltelio.crypto.factory;

import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;
import javax.crypto.spec.SecretKeySpec;

/**
 *  <code>KeyFactory</code> for <code>RawKey</code> type.
 *  You must use <code>SecretKeySpec</code>.  All method are unsupported
 *  except <code>engineGenerateSecret()</code>
 */
public class RawKeyFactory extends SecretKeyFactorySpi {

	/**
	 * Generate RawKey
	 *
	 * @param	spec		<code>SecretKeySpec</code>
	 *						initialized data
	 *
	 * @return	Generated raw key
	 * @exception	InvalidKeySpecException if spec is not a SecretKeySpec
	 */
	protected SecretKey engineGenerateSecret(KeySpec spec)
					throws InvalidKeySpecException {
		if (spec instanceof SecretKeySpec) {
			// Only the spec's bytes are kept; its algorithm name is dropped, and getAlgorithm
			// reports "Unspecified".
			return new RawKey(((SecretKeySpec)spec).getEncoded());
		}
		else {
			throw new InvalidKeySpecException("This factory is special for SecretKey");
		}
	}

	/**
	 * Unsupported method.
	 * @return	null
	 */
	protected SecretKey engineTranslateKey(SecretKey key) {
		// Returns null instead of throwing, so callers have to check the result.
		return null;
	}

	/**
	 * Unsupported method.
	 * @return	null
	 */
	protected KeySpec engineGetKeySpec(SecretKey key, Class c) {
		// Returns null for every key and class.
		return null;
	}

}
// Local Variables:
// mode: java
// c-basic-offset: 4
// c-indent-level: 4
// tab-width: 4
// End:
