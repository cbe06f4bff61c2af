/*
 * Checks that CipherMap resolves password-based encryption schemes and a PKCS12 MAC from object
 * identifiers, comparing against the JDK's SunJCE where it has a matching algorithm. Each scheme
 * derives a key through the project's SecretKeyFactory from a SaltedKeySpec holding password, salt
 * and iteration count, so the mapped Cipher can decrypt with no separate parameter spec. The
 * project's SecurityProvider is registered once before the tests, because the mapped algorithms
 * are looked up through it.
 */
package jp.co.beltelio.crypto;

import static org.junit.jupiter.api.Assertions.*;

import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jp.co.beltelio.X209.ObjectID;
import jp.co.beltelio.crypto.spec.SaltedKeySpec;
import jp.co.beltelio.security.SecurityProvider;

/** Algorithms by object identifier, as PKCS8 EncryptedPrivateKeyInfo and PKCS12 reach them. */
class CipherMapTest {
	static final char[] PASSWORD = "secret pass".toCharArray();
	static final byte[] SALT = { 8, 7, 6, 5, 4, 3, 2, 1 };
	static final byte[] DATA = "safe contents".getBytes();

	@BeforeAll
	static void addProvider() {
		Security.addProvider(new SecurityProvider());
	}

	@Test
	void pbeSchemesByOid() throws Exception {
		// Each row pairs an identifier with a SunJCE algorithm name, or with null when only a
		// round trip through the project's own cipher is checked.
		String[][] schemes = {
			// PKCS #5 (1.2.840.113549.1.5.x) and PKCS #12 (1.2.840.113549.1.12.1.x), the JDK's equal if it has one
			{ "1.2.840.113549.1.5.1", null }, { "1.2.840.113549.1.5.3", "PBEWithMD5AndDES" },
			{ "1.2.840.113549.1.5.4", null }, { "1.2.840.113549.1.5.6", null },
			{ "1.2.840.113549.1.5.10", null }, { "1.2.840.113549.1.5.11", null },
			{ "1.2.840.113549.1.12.1.3", "PBEWithSHA1AndDESede" }, { "1.2.840.113549.1.12.1.4", null },
			{ "1.2.840.113549.1.12.1.5", "PBEWithSHA1AndRC2_128" }, { "1.2.840.113549.1.12.1.6", "PBEWithSHA1AndRC2_40" },
		};
		for (String[] s : schemes) {
			ObjectID oid = new ObjectID(s[0]);
			// The count 1000 also goes into the JDK's PBEParameterSpec below, so both sides derive
			// their keys from the same password, salt and count.
			Key key = CipherMap.getSecretKeyFactory(oid).generateSecret(new SaltedKeySpec(PASSWORD, SALT, 1000));
			// The cipher is looked up by the identifier's integer array rather than the ObjectID,
			// which covers the second lookup form.
			Cipher cipher = CipherMap.getCipher(oid.getArray());
			byte[] ct;
			if (s[1] != null) {
				// the JDK's PBE ciphertext of the same password, salt and count
				Cipher jdk = Cipher.getInstance(s[1], "SunJCE");
				jdk.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance(s[1], "SunJCE").generateSecret(new PBEKeySpec(PASSWORD)),
						new PBEParameterSpec(SALT, 1000));
				ct = jdk.doFinal(DATA);
			} else {
				cipher.init(Cipher.ENCRYPT_MODE, key);
				ct = cipher.doFinal(DATA);
			}
			// Decrypting with the key alone works because salt and count were carried in through
			// the SaltedKeySpec; the identifier string doubles as the assertion message.
			cipher.init(Cipher.DECRYPT_MODE, key);
			assertArrayEquals(DATA, cipher.doFinal(ct), s[0]);
		}
	}

	@Test
	void pkcs12MacByDigestOidMatchesTheJdkHmacPbe() throws Exception {
		// as PFX makes its MacData: key factory and MAC both by the digest's identifier
		Key key = CipherMap.getSecretKeyFactory(ObjectID.SHA1).generateSecret(new SaltedKeySpec(PASSWORD, SALT, 2048));
		// Passing the digest identifier to both getSecretKeyFactory and getMac must yield SunJCE's
		// HmacPBESHA1 result over the same salt and 2048 iterations.
		Mac ours = CipherMap.getMac(ObjectID.SHA1);
		ours.init(key);
		Mac jdk = Mac.getInstance("HmacPBESHA1", "SunJCE");
		jdk.init(SecretKeyFactory.getInstance("PBE", "SunJCE").generateSecret(new PBEKeySpec(PASSWORD)), new PBEParameterSpec(SALT, 2048));
		assertArrayEquals(jdk.doFinal(DATA), ours.doFinal(DATA));
	}

	@Test
	void unmappedOidHasNoCipherOrKeyFactory() {
		// An identifier under the PKCS #12 arc that has no mapping; both lookups by array must
		// fail with NoSuchAlgorithmException.
		int[] rc4 = { 1, 2, 840, 113549, 1, 12, 1, 1 };
		assertThrows(NoSuchAlgorithmException.class, () -> CipherMap.getCipher(rc4));
		assertThrows(NoSuchAlgorithmException.class, () -> CipherMap.getSecretKeyFactory(rc4));
	}
}
