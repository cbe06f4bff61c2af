package jp.co.beltelio.crypto.factory;

import static org.junit.jupiter.api.Assertions.*;

import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jp.co.beltelio.security.SecurityProvider;

/** A key factory given only a password picks salt and count; the JDK's PBE cipher decrypts with them. */
class PasswordKeyTest {
	static final char[] PASSWORD = "secret pass".toCharArray();
	static final byte[] DATA = "a private key, say".getBytes();

	@BeforeAll
	static void addProvider() {
		Security.addProvider(new SecurityProvider());
	}

	/** The JDK's PBE cipher on the same password, salt and count. */
	static byte[] jdk(int mode, String pbe, byte[] salt, int iterations, byte[] in) throws Exception {
		SecretKey key = SecretKeyFactory.getInstance(pbe, "SunJCE").generateSecret(new PBEKeySpec(PASSWORD));
		Cipher c = Cipher.getInstance(pbe, "SunJCE");
		c.init(mode, key, new PBEParameterSpec(salt, iterations));
		return c.doFinal(in);
	}

	@Test
	void passwordOnlySpecPicksSaltAndIterations() throws Exception {
		// as EncryptedPrivateKeyInfo does: the factory picks salt and count, which are stored beside the ciphertext
		SaltedKey key = (SaltedKey)SecretKeyFactory.getInstance("PKCS12SHA1").generateSecret(new PBEKeySpec(PASSWORD));
		// Only the count has a known value; the salt is passed on as the key reports it.
		assertEquals(pkcs12.DEFAULT_ITERATIONS, key.getIteration());
		// The cipher is given only the key, with no parameter spec, so salt and count must come
		// from the SaltedKey.
		Cipher c = Cipher.getInstance("DESede/CBC/PKCS#5");
		c.init(Cipher.ENCRYPT_MODE, key);
		byte[] ct = c.doFinal(DATA);
		// The JDK's PKCS #12 SHA-1 triple DES scheme, given that salt and count, must read our
		// ciphertext.
		assertArrayEquals(DATA, jdk(Cipher.DECRYPT_MODE, "PBEWithSHA1AndDESede", key.getSaltData(), key.getIteration(), ct));
		// other specs are refused
		assertThrows(java.security.spec.InvalidKeySpecException.class,
				() -> SecretKeyFactory.getInstance("PKCS12SHA1").generateSecret(new javax.crypto.spec.SecretKeySpec(DATA, "RAW")));
	}
}
