/*
 * Tests the provider's X9.42-DH key pair generator, key factory and signature. Generated
 * parameters must satisfy p − 1 = q·j, and the public value must equal g^x mod p. Signatures
 * verify only for unchanged bytes, data and key. Keys round trip through X.509 and PKCS8
 * encodings, and unsupported sizes or inconsistent parameters are refused. The provider is looked
 * up by name first, so it is registered once across test classes in the same JVM.
 */
package jp.co.beltelio.security.DH;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.Security;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import jp.co.beltelio.security.SecurityProvider;

class X942Test {
	static final byte[] DATA = "X9.42 signed data".getBytes();
	/**
	 * Passed to every getInstance, so no lookup falls through to another provider.
	 */
	static Provider provider;

	@BeforeAll
	static void addProvider() {
		provider = Security.getProvider(SecurityProvider.NAME);
		// Reusing an installed instance keeps the result independent of which test class ran
		// first.
		if (provider == null) {
			provider = new SecurityProvider();
			Security.addProvider(provider);
		}
	}

	static KeyPair generate(int size) throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("X9.42-DH", provider);
		generator.initialize(size);
		return generator.generateKeyPair();
	}

	static boolean verify(java.security.PublicKey key, byte[] data, byte[] sig) throws Exception {
		Signature verifier = Signature.getInstance("X9.42-DH", provider);
		verifier.initVerify(key);
		verifier.update(data);
		return verifier.verify(sig);
	}

	/** 768 is generated, 1024 comes from X942KeyPairGeneratorSpi.properties. */
	@ParameterizedTest
	@CsvSource({"768, 192", "1024, 256"})
	void generatedKeysSignAndVerify(int size, int subprime) throws Exception {
		KeyPair keys = generate(size);
		X942PublicKey pub = (X942PublicKey)keys.getPublic();
		X942DHParameterSpec params = (X942DHParameterSpec)pub.getParams();
		// For example, size 1024 gives a 1024-bit p and a 256-bit q, and 768 gives a 192-bit q, as
		// the CSV rows list.
		assertEquals(size, params.getP().bitLength());
		assertEquals(subprime, params.getQ().bitLength());
		// j must be the exact cofactor of q in p − 1.
		assertEquals(params.getP().subtract(BigInteger.ONE), params.getQ().multiply(params.getJ()));
		// The public value is g raised to the private x, mod p.
		assertEquals(pub.getY(), params.getG().modPow(((X942PrivateKey)keys.getPrivate()).getX(), params.getP()));

		Signature signer = Signature.getInstance("X9.42-DH", provider);
		signer.initSign(keys.getPrivate());
		signer.update(DATA);
		byte[] sig = signer.sign();
		assertTrue(verify(pub, DATA, sig));

		byte[] tampered = sig.clone();
		// Flips the low bit of the last signature byte.
		tampered[sig.length - 1] ^= 1;
		assertFalse(verify(pub, DATA, tampered), "tampered signature");
		assertFalse(verify(pub, "other data".getBytes(), sig), "other data");
		// Same group parameters, but the public value is g^12345 mod p.
		X942PublicKey other = new X942PublicKey(params.getP(), params.getQ(), params.getJ(), params.getG(),
				params.getG().modPow(BigInteger.valueOf(12345), params.getP()));
		assertFalse(verify(other, DATA, sig), "wrong key");
	}

	@Test
	void keysRoundTripThroughKeyFactory() throws Exception {
		KeyPair keys = generate(1024);
		KeyFactory factory = KeyFactory.getInstance("X9.42-DH", provider);
		X942PublicKey pub = (X942PublicKey)factory.generatePublic(new X509EncodedKeySpec(keys.getPublic().getEncoded()));
		X942PrivateKey priv = (X942PrivateKey)factory.generatePrivate(new PKCS8EncodedKeySpec(keys.getPrivate().getEncoded()));
		assertEquals(((X942PublicKey)keys.getPublic()).getY(), pub.getY());
		assertEquals(((X942PrivateKey)keys.getPrivate()).getX(), priv.getX());
		// The decoded keys must also print the same as the originals.
		assertEquals(keys.getPublic().toString(), pub.toString());
		assertEquals(keys.getPrivate().toString(), priv.toString());
	}

	@Test
	void unknownSizesAndBadParametersFail() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("X9.42-DH", provider);
		// 1000 and 512 are refused; any RuntimeException is accepted.
		assertThrows(RuntimeException.class, () -> generator.initialize(1000));
		assertThrows(RuntimeException.class, () -> generator.initialize(512));

		X942DHParameterSpec good = (X942DHParameterSpec)((X942PublicKey)generate(1024).getPublic()).getParams();
		BigInteger p = good.getP(), q = good.getQ(), g = good.getG();
		assertThrows(InvalidAlgorithmParameterException.class,
				() -> generator.initialize(new X942DHParameterSpec(p, q.add(BigInteger.TWO), null, g, 256)));
		assertThrows(InvalidAlgorithmParameterException.class,
				() -> generator.initialize(new X942DHParameterSpec(p, q, good.getJ().add(BigInteger.ONE), g, 256)));
		// The consistent parameters are accepted, and the new key pair keeps the same p.
		generator.initialize(new X942DHParameterSpec(p, q, good.getJ(), g, 256));
		assertEquals(p, ((X942PublicKey)generator.generateKeyPair().getPublic()).getParams().getP());
	}
}
