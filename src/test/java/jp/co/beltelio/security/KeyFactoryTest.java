/*
 * Checks that RSA and DSA keys pass both ways between the project's provider and the JDK's
 * SunRsaSign and SUN providers. Keys made on one side are encoded as X.509 or PKCS8, decoded by
 * the other, and compared by value. getKeySpec on the project factory must give encodings the JDK
 * accepts. The last test fixes what the RSA factory refuses: spec types other than the encoded
 * ones, encodings given as the wrong spec, arbitrary bytes, and key translation.
 */
package jp.co.beltelio.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.Security;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class KeyFactoryTest {
	/**
	 * Resolved once in addProvider and used by every test.
	 */
	static Provider provider;

	@BeforeAll
	static void addProvider() {
		provider = Security.getProvider(SecurityProvider.NAME);
		if (provider == null) {
			provider = new SecurityProvider();
			Security.addProvider(provider);
		}
	}

	@Test
	void rsaKeysPassBetweenTheProjectAndTheJdk() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", provider);
		generator.initialize(1024);
		KeyPair ours = generator.generateKeyPair();
		// The project's public key reports the X.509 format that X509EncodedKeySpec expects.
		assertEquals("X.509", ours.getPublic().getFormat());
		KeyFactory jdk = KeyFactory.getInstance("RSA", "SunRsaSign");
		KeyFactory project = KeyFactory.getInstance("RSA", provider);

		// the project's encodings read by the JDK
		RSAPublicKey pub = (RSAPublicKey)jdk.generatePublic(new X509EncodedKeySpec(ours.getPublic().getEncoded()));
		// assertEquals calls ours.equals(pub), so the project's public key must accept a JDK key
		// with the same values.
		assertEquals(ours.getPublic(), pub);
		RSAPrivateCrtKey priv = (RSAPrivateCrtKey)jdk.generatePrivate(new PKCS8EncodedKeySpec(ours.getPrivate().getEncoded()));
		RSAPrivateCrtKey crt = (RSAPrivateCrtKey)ours.getPrivate();
		// The private keys are compared through the RSAPrivateCrtKey interface that both classes
		// implement.
		assertEquals(crt.getPrivateExponent(), priv.getPrivateExponent());
		assertEquals(crt.getCrtCoefficient(), priv.getCrtCoefficient());

		// the JDK's encodings read by the project, and written back
		jp.co.beltelio.security.RSA.PublicKey back = (jp.co.beltelio.security.RSA.PublicKey)
				project.generatePublic(new X509EncodedKeySpec(pub.getEncoded()));
		// The reverse direction: the project's decoded key must equal the JDK's.
		assertEquals(back, pub);
		RSAPrivateCrtKey privBack = (RSAPrivateCrtKey)project.generatePrivate(new PKCS8EncodedKeySpec(priv.getEncoded()));
		// A PKCS8 key with CRT values decodes to the project's CRT class.
		assertTrue(privBack instanceof jp.co.beltelio.security.RSA.CRTPrivateKey);
		assertEquals(priv.getPrimeExponentQ(), privBack.getPrimeExponentQ());
		// The JDK must decode the project's getKeySpec output back to an equal key.
		X509EncodedKeySpec x509 = project.getKeySpec(pub, X509EncodedKeySpec.class);
		assertEquals(pub, jdk.generatePublic(x509));
		PKCS8EncodedKeySpec pkcs8 = project.getKeySpec(priv, PKCS8EncodedKeySpec.class);
		assertEquals(priv, jdk.generatePrivate(pkcs8));
	}

	@Test
	void dsaKeysPassBetweenTheProjectAndTheJdk() throws Exception {
		// The DSA keys come from SUN, so this test covers decoding JDK keys and writing them back.
		KeyPairGenerator generator = KeyPairGenerator.getInstance("DSA", "SUN");
		generator.initialize(1024);
		KeyPair jdkKeys = generator.generateKeyPair();
		KeyFactory jdk = KeyFactory.getInstance("DSA", "SUN");
		KeyFactory project = KeyFactory.getInstance("DSA", provider);

		DSAPublicKey pub = (DSAPublicKey)project.generatePublic(new X509EncodedKeySpec(jdkKeys.getPublic().getEncoded()));
		assertTrue(pub instanceof jp.co.beltelio.security.DSA.PublicKey);
		// The project's DSA key must equal the JDK key it was decoded from.
		assertEquals(pub, jdkKeys.getPublic());
		assertEquals(jdkKeys.getPublic(), jdk.generatePublic(new X509EncodedKeySpec(pub.getEncoded())));

		DSAPrivateKey priv = (DSAPrivateKey)project.generatePrivate(new PKCS8EncodedKeySpec(jdkKeys.getPrivate().getEncoded()));
		assertEquals(((DSAPrivateKey)jdkKeys.getPrivate()).getX(), priv.getX());
		// The project's PKCS8 encoding of the decoded private key must decode in the JDK to the
		// original key.
		assertEquals(jdkKeys.getPrivate(), jdk.generatePrivate(project.getKeySpec(priv, PKCS8EncodedKeySpec.class)));
	}

	@Test
	void unsupportedSpecsAndBadEncodingsFail() throws Exception {
		KeyFactory project = KeyFactory.getInstance("RSA", provider);
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
		generator.initialize(1024);
		KeyPair keys = generator.generateKeyPair();
		RSAPublicKey pub = (RSAPublicKey)keys.getPublic();

		// RSAPublicKeySpec is refused as input, and below as a requested output too.
		assertThrows(InvalidKeySpecException.class,
				() -> project.generatePublic(new RSAPublicKeySpec(pub.getModulus(), pub.getPublicExponent())));
		// A public encoding offered as a private spec fails.
		assertThrows(InvalidKeySpecException.class, () -> project.generatePrivate(new X509EncodedKeySpec(pub.getEncoded())));
		// An arbitrary four-byte array fails to decode as either spec type.
		assertThrows(InvalidKeySpecException.class, () -> project.generatePublic(new X509EncodedKeySpec(new byte[] {0x30, 0x03, 0x02, 0x01})));
		assertThrows(InvalidKeySpecException.class, () -> project.generatePrivate(new PKCS8EncodedKeySpec(new byte[] {0x30, 0x03, 0x02, 0x01})));
		// Asking a public key for PKCS8, or a private key for X.509, fails.
		assertThrows(InvalidKeySpecException.class, () -> project.getKeySpec(pub, PKCS8EncodedKeySpec.class));
		assertThrows(InvalidKeySpecException.class, () -> project.getKeySpec(keys.getPrivate(), X509EncodedKeySpec.class));
		assertThrows(InvalidKeySpecException.class, () -> project.getKeySpec(pub, RSAPublicKeySpec.class));
		// translateKey throws on a JDK RSA key instead of converting it.
		assertThrows(InvalidKeyException.class, () -> project.translateKey(pub));
	}
}
