package jp.co.beltelio.crypto;

import static org.junit.jupiter.api.Assertions.*;

import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.InvalidKeyException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jp.co.beltelio.security.SecurityProvider;

/** The BlockCipher chains (padding, mode, cipher) through the JCA, against the JDK's own ciphers. */
class BlockCipherTest {
	static Provider provider;
	static final byte[] KEY24 = bytes(24, 1);
	static final byte[] IV = bytes(8, 101);
	static final byte[] DATA = "twenty-nine bytes of plaintext".getBytes();

	@BeforeAll
	static void addProvider() {
		provider = new SecurityProvider();
		Security.addProvider(provider);
	}

	static byte[] bytes(int n, int seed) {
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++) b[i] = (byte)(seed + i * 37);
		return b;
	}

	/** Ours and the JDK's give the same ciphertext, and ours decrypts it back. */
	static void assertSame(String ours, String jdk, Key ourKey, Key jdkKey, java.security.spec.AlgorithmParameterSpec spec) throws Exception {
		Cipher c = Cipher.getInstance(ours, provider);
		Cipher j = Cipher.getInstance(jdk, "SunJCE");
		c.init(Cipher.ENCRYPT_MODE, ourKey, spec);
		j.init(Cipher.ENCRYPT_MODE, jdkKey, spec);
		byte[] ct = c.doFinal(DATA);
		assertArrayEquals(j.doFinal(DATA), ct, ours);
		c.init(Cipher.DECRYPT_MODE, ourKey, spec);
		assertArrayEquals(DATA, c.doFinal(ct), ours);
	}

	@Test
	void desTripleDesAndRc2MatchTheJdk() throws Exception {
		// DES with a RawKey from the RAW key factory
		Key raw = SecretKeyFactory.getInstance("RAW").generateSecret(new SecretKeySpec(KEY24, 0, 8, "DES"));
		SecretKeySpec des = new SecretKeySpec(KEY24, 0, 8, "DES");
		assertSame("DES/CBC/PKCS5Padding", "DES/CBC/PKCS5Padding", raw, des, new IvParameterSpec(IV));
		assertSame("DES/ECB/PKCS#5", "DES/ECB/PKCS5Padding", raw, des, null);

		// three-key and two-key triple DES (their stages are "DES/ECB/NONE" from this provider)
		SecretKeySpec desede = new SecretKeySpec(KEY24, "DESede");
		assertSame("DESede/CBC/PKCS5Padding", "DESede/CBC/PKCS5Padding", desede, desede, new IvParameterSpec(IV));
		byte[] k1k2k1 = Arrays.copyOf(KEY24, 24);
		System.arraycopy(KEY24, 0, k1k2k1, 16, 8);
		assertSame("TripleDES2Key/ECB/PKCS5Padding", "DESede/ECB/PKCS5Padding",
				new SecretKeySpec(KEY24, 0, 16, "DESede"), new SecretKeySpec(k1k2k1, "DESede"), null);

		// RC2: effective bits = key length, or given by RC2ParameterSpec
		SecretKeySpec rc2 = new SecretKeySpec(KEY24, 0, 16, "RC2");
		assertSame("RC2/CBC/PKCS5Padding", "RC2/CBC/PKCS5Padding", rc2, rc2, new IvParameterSpec(IV));
		assertSame("RC2/ECB/PKCS5Padding", "RC2/ECB/PKCS5Padding", rc2, rc2, new RC2ParameterSpec(40));
	}

	@Test
	void rsaPkcs1MatchesTheJdk() throws Exception {
		// seeded, so the keys (and the wrong-key result below) are the same on every run
		SecureRandom seeded = SecureRandom.getInstance("SHA1PRNG");
		seeded.setSeed(4);
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
		g.initialize(1024, seeded);
		KeyPair kp = g.generateKeyPair();
		Cipher ours = Cipher.getInstance("RSA/ECB/PKCS1Padding", provider);
		Cipher jdk = Cipher.getInstance("RSA/ECB/PKCS1Padding", "SunJCE");

		// public-key encryption is randomised: each side decrypts the other's
		ours.init(Cipher.ENCRYPT_MODE, kp.getPublic());
		byte[] ct = ours.doFinal(DATA);
		jdk.init(Cipher.DECRYPT_MODE, kp.getPrivate());
		assertArrayEquals(DATA, jdk.doFinal(ct));
		jdk.init(Cipher.ENCRYPT_MODE, kp.getPublic());
		ct = jdk.doFinal(DATA);
		ours.init(Cipher.DECRYPT_MODE, kp.getPrivate());
		assertArrayEquals(DATA, ours.doFinal(ct));

		// private-key encryption (block type 1) is the same bytes
		ours.init(Cipher.ENCRYPT_MODE, kp.getPrivate());
		jdk.init(Cipher.ENCRYPT_MODE, kp.getPrivate());
		ct = ours.doFinal(DATA);
		assertArrayEquals(jdk.doFinal(DATA), ct);
		ours.init(Cipher.DECRYPT_MODE, kp.getPublic());
		assertArrayEquals(DATA, ours.doFinal(ct));
		// data longer than one block goes in several padded blocks and comes back whole
		byte[] longData = Arrays.copyOf(DATA, 300);
		ours.init(Cipher.ENCRYPT_MODE, kp.getPublic());
		byte[] longCt = ours.doFinal(longData);
		ours.init(Cipher.DECRYPT_MODE, kp.getPrivate());
		assertArrayEquals(longData, ours.doFinal(longCt));
		// a wrong key leaves no PKCS #1 block
		ours.init(Cipher.DECRYPT_MODE, g.generateKeyPair().getPublic());
		final byte[] signed = ct;
		assertThrows(BadPaddingException.class, () -> ours.doFinal(signed));
		// with no padding, a full block at or above the modulus is refused
		Cipher raw = Cipher.getInstance("RSA/NONE/NONE", provider);
		raw.init(Cipher.ENCRYPT_MODE, kp.getPublic());
		byte[] full = new byte[128];
		Arrays.fill(full, (byte)0xff);
		assertThrows(IllegalBlockSizeException.class, () -> raw.doFinal(full));
		// a DES key is not an RSA key
		assertThrows(InvalidKeyException.class, () -> ours.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY24, 0, 8, "DES")));
	}

	@Test
	void wrongKeyAndBadPaddingFail() throws Exception {
		Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding", provider);
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY24, 0, 8, "DES"), new IvParameterSpec(IV));
		byte[] ct = c.doFinal(DATA);

		// with no IV, encryption takes a random one, not the key, and getIV tells it
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY24, 0, 8, "DES"));
		byte[] iv = c.getIV();
		assertFalse(Arrays.equals(Arrays.copyOf(KEY24, 8), iv));
		byte[] randomIvCt = c.doFinal(DATA);
		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY24, 0, 8, "DES"), new IvParameterSpec(iv));
		assertArrayEquals(DATA, c.doFinal(randomIvCt));

		// wrong key: the padding check of PKCS5 fails
		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY24, 8, 8, "DES"), new IvParameterSpec(IV));
		assertThrows(BadPaddingException.class, () -> c.doFinal(ct));
		// the right key, but the last block altered
		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY24, 0, 8, "DES"), new IvParameterSpec(IV));
		byte[] bad = ct.clone();
		bad[bad.length - 9] ^= 0x01;
		assertThrows(BadPaddingException.class, () -> c.doFinal(bad));
		// ciphertext that is not whole blocks
		assertThrows(IllegalBlockSizeException.class, () -> c.doFinal(ct, 0, ct.length - 1));
		// without padding the plaintext must be whole blocks
		Cipher none = Cipher.getInstance("DES/ECB/NONE");
		none.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY24, 0, 8, "DES"));
		assertThrows(IllegalBlockSizeException.class, () -> none.doFinal(DATA));
		// keys too short for DES and for three-key triple DES
		assertThrows(InvalidKeyException.class, () -> none.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY24, 0, 7, "DES")));
		Cipher ede = Cipher.getInstance("DESede/ECB/PKCS#5");
		assertThrows(InvalidKeyException.class, () -> ede.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY24, 0, 16, "DESede")));
	}

	@Test
	void unknownModeOrPaddingName() {
		assertThrows(NoSuchAlgorithmException.class, () -> Cipher.getInstance("DES/OFB/PKCS5Padding", provider));
		assertThrows(NoSuchPaddingException.class, () -> Cipher.getInstance("DES/CBC/ISO10126Padding", provider));
	}
}
