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

import jp.co.beltelio.crypto.spec.SaltedKeySpec;
import jp.co.beltelio.security.SecurityProvider;

/** PKCS #5 and PKCS #12 key factories give SaltedKeys that work with the JDK's PBE ciphers. */
class PasswordKeyTest {
	static final char[] PASSWORD = "secret pass".toCharArray();
	static final byte[] SALT = { 1, 2, 3, 4, 5, 6, 7, 8 };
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
	void saltedKeysDecryptTheJdkPbeCiphertext() throws Exception {
		String[][] pairs = {
			// our key factory, our cipher, the JDK's PBE cipher
			{ "PKCS12SHA1", "DESede/CBC/PKCS#5", "PBEWithSHA1AndDESede" },
			{ "PKCS5MD5", "DES/CBC/PKCS#5", "PBEWithMD5AndDES" },
		};
		for (String[] p : pairs) {
			SecretKey key = SecretKeyFactory.getInstance(p[0]).generateSecret(new SaltedKeySpec(PASSWORD, SALT, 2048));
			Cipher c = Cipher.getInstance(p[1]);
			c.init(Cipher.DECRYPT_MODE, key);
			assertArrayEquals(DATA, c.doFinal(jdk(Cipher.ENCRYPT_MODE, p[2], SALT, 2048, DATA)), p[2]);
			c.init(Cipher.ENCRYPT_MODE, key);
			assertArrayEquals(DATA, jdk(Cipher.DECRYPT_MODE, p[2], SALT, 2048, c.doFinal(DATA)), p[2]);
		}
	}

	@Test
	void passwordOnlySpecPicksSaltAndIterations() throws Exception {
		// as EncryptedPrivateKeyInfo does: the factory picks salt and count, which are stored beside the ciphertext
		SaltedKey key = (SaltedKey)SecretKeyFactory.getInstance("PKCS12SHA1").generateSecret(new PBEKeySpec(PASSWORD));
		assertEquals(pkcs12.DEFAULT_ITERATIONS, key.getIteration());
		Cipher c = Cipher.getInstance("DESede/CBC/PKCS#5");
		c.init(Cipher.ENCRYPT_MODE, key);
		byte[] ct = c.doFinal(DATA);
		assertArrayEquals(DATA, jdk(Cipher.DECRYPT_MODE, "PBEWithSHA1AndDESede", key.getSaltData(), key.getIteration(), ct));
		// other specs are refused
		assertThrows(java.security.spec.InvalidKeySpecException.class,
				() -> SecretKeyFactory.getInstance("PKCS12SHA1").generateSecret(new javax.crypto.spec.SecretKeySpec(DATA, "RAW")));
	}
}
