/*
 * Tests the project's RSA signatures with MD2, MD4, MD5 and SHA1 on 1024-bit keys. Two key pairs
 * are generated once in generateKeys and shared by all tests; the second pair serves only as the
 * wrong key. Signatures must verify, and must fail on changed bytes, changed data or a different
 * key. For the digests also tested against SunRsaSign, they must equal the JDK's signature byte
 * for byte. The sign and verify helpers treat a null provider as the default lookup.
 */
package jp.co.beltelio.security.RSA;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import jp.co.beltelio.security.SecurityProvider;

class SignatureTest {
	static final byte[] DATA = "the quick brown fox".getBytes(StandardCharsets.US_ASCII);
	static Provider provider;
	static KeyPair keys;
	static KeyPair otherKeys;

	@BeforeAll
	static void generateKeys() throws Exception {
		provider = Security.getProvider(SecurityProvider.NAME);
		if (provider == null) {
			provider = new SecurityProvider();
			Security.addProvider(provider);
		}
		java.security.KeyPairGenerator generator = java.security.KeyPairGenerator.getInstance("RSA", provider);
		// 1024 bits gives a 128-byte modulus, the signature length checked below.
		generator.initialize(1024, new SecureRandom());
		keys = generator.generateKeyPair();
		otherKeys = generator.generateKeyPair();
	}

	static byte[] sign(String algorithm, Provider p, java.security.PrivateKey key, byte[] data) throws Exception {
		Signature signature = p == null ? Signature.getInstance(algorithm) : Signature.getInstance(algorithm, p);
		signature.initSign(key);
		signature.update(data);
		return signature.sign();
	}

	static boolean verify(String algorithm, Provider p, java.security.PublicKey key, byte[] data, byte[] sig) throws Exception {
		Signature signature = p == null ? Signature.getInstance(algorithm) : Signature.getInstance(algorithm, p);
		signature.initVerify(key);
		signature.update(data);
		return signature.verify(sig);
	}

	@Test
	void generatedKeysAreConsistent() {
		RSAPrivateCrtKey priv = (RSAPrivateCrtKey)keys.getPrivate();
		PublicKey pub = (PublicKey)keys.getPublic();
		assertEquals(1024, pub.getModulus().bitLength());
		// The modulus must be the product of the two CRT primes.
		assertEquals(pub.getModulus(), priv.getPrimeP().multiply(priv.getPrimeQ()));
		java.math.BigInteger m = new java.math.BigInteger("123456789");
		// Raising 123456789 to e and then to d returns it, so d inverts e for this modulus.
		assertEquals(m, m.modPow(pub.getPublicExponent(), pub.getModulus()).modPow(priv.getPrivateExponent(), priv.getModulus()));
	}

	@ParameterizedTest
	@ValueSource(strings = {"MD2withRSA", "MD4withRSA", "MD5withRSA", "SHA1withRSA"})
	void signsAndVerifies(String algorithm) throws Exception {
		byte[] sig = sign(algorithm, provider, keys.getPrivate(), DATA);
		// 1024 / 8 = 128 bytes, whatever the digest.
		assertEquals(128, sig.length);
		assertTrue(verify(algorithm, provider, keys.getPublic(), DATA, sig));

		byte[] tampered = sig.clone();
		// Flipping the low bit of byte 40, inside the 128 bytes, must break verification.
		tampered[40] ^= 1;
		assertFalse(verify(algorithm, provider, keys.getPublic(), DATA, tampered), "tampered signature");
		byte[] otherData = DATA.clone();
		// Flipping the low bit of the first character changes the signed data.
		otherData[0] ^= 1;
		assertFalse(verify(algorithm, provider, keys.getPublic(), otherData, sig), "other data");
		// otherKeys comes from a separate generateKeyPair call, so it has its own modulus.
		assertFalse(verify(algorithm, provider, otherKeys.getPublic(), DATA, sig), "wrong key");
	}

	/** PKCS #1 v1.5 signatures are deterministic: the JDK's signature of the same data is the same. */
	@ParameterizedTest
	@ValueSource(strings = {"MD2withRSA", "MD5withRSA", "SHA1withRSA"})
	void agreesWithTheJdk(String algorithm) throws Exception {
		Provider jdk = Security.getProvider("SunRsaSign");
		byte[] ours = sign(algorithm, provider, keys.getPrivate(), DATA);
		// Same private key on both sides, so the bytes must match; MD4 is absent from this list
		// because SunRsaSign has no MD4withRSA.
		assertArrayEquals(sign(algorithm, jdk, keys.getPrivate(), DATA), ours);
		assertTrue(verify(algorithm, jdk, keys.getPublic(), DATA, ours));

		java.security.KeyPairGenerator generator = java.security.KeyPairGenerator.getInstance("RSA", jdk);
		generator.initialize(1024);
		KeyPair jdkKeys = generator.generateKeyPair();
		// Keys generated by the JDK also verify under the project's provider.
		assertTrue(verify(algorithm, provider, jdkKeys.getPublic(), DATA, sign(algorithm, jdk, jdkKeys.getPrivate(), DATA)));
		// a digest of another algorithm inside the signature does not verify
		String other = algorithm.equals("SHA1withRSA") ? "MD5withRSA" : "SHA1withRSA";
		assertFalse(verify(other, provider, jdkKeys.getPublic(), DATA, sign(algorithm, jdk, jdkKeys.getPrivate(), DATA)));
	}

	@Test
	void privateKeyWithoutCrtSignsAlike() throws Exception {
		RSAPrivateCrtKey crt = (RSAPrivateCrtKey)keys.getPrivate();
		// A private key holding only modulus and exponent, with no CRT values, must give the same
		// signature as the CRT key.
		PrivateKey plain = new PrivateKey(crt.getModulus(), crt.getPrivateExponent());
		assertArrayEquals(sign("SHA1withRSA", provider, crt, DATA), sign("SHA1withRSA", provider, plain, DATA));
	}
}
