/*
 * Checks that the project's PrivateKeyInfo is the JDK's PKCS #8 encoding in both directions. It
 * also checks that a password-encrypted EncryptedPrivateKeyInfo round-trips through DER and yields
 * null for a wrong password. When openssl is installed, openssl must decrypt it to the same PEM
 * text the Fixture wrote.
 */
package jp.co.beltelio.PKCS8;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.Security;
import java.security.spec.PKCS8EncodedKeySpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jp.co.beltelio.PKCS12.PFX;
import jp.co.beltelio.PKCS7.Fixture;
import jp.co.beltelio.security.SecurityProvider;

class EncryptedPrivateKeyInfoTest {
	static final char[] PASSWORD = "key password".toCharArray();

	@TempDir
	static Path dir;
	static Fixture me;

	@BeforeAll
	static void keys() throws Exception {
		// Registers the project's JCA provider before the Fixture or any test uses it.
		Security.addProvider(new SecurityProvider());
		me = new Fixture(dir, "owner");
	}

	@Test
	void privateKeyInfoIsPkcs8() throws Exception {
		// the project's PrivateKeyInfo is the JDK's PKCS #8 form, both ways
		byte[] der = Fixture.der(new PrivateKeyInfo(me.key));
		assertEquals(me.key, KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der)));
		// Only the private key's encoding is loaded, yet Export returns a full KeyPair whose
		// public half must match the certificate's public key.
		KeyPair pair = Fixture.load(new PrivateKeyInfo(), me.key.getEncoded()).Export();
		assertArrayEquals(me.key.getEncoded(), pair.getPrivate().getEncoded());
		assertArrayEquals(me.x509.getPublicKey().getEncoded(), pair.getPublic().getEncoded());
	}

	@Test
	void privateKeyRoundTripsEncryptedWithPassword() throws Exception {
		EncryptedPrivateKeyInfo encrypted = new EncryptedPrivateKeyInfo(
			new PrivateKeyInfo(me.key), PFX.PBE_WITH_SHA_AND_3KEY_TRIPLE_DES_CBC, PASSWORD);
		byte[] der = Fixture.der(encrypted);
		EncryptedPrivateKeyInfo read = Fixture.load(new EncryptedPrivateKeyInfo(), der);
		assertArrayEquals(me.key.getEncoded(), read.PrivateKeyInfo(PASSWORD).Export().getPrivate().getEncoded());
		// A wrong password gives null rather than an exception.
		assertNull(read.PrivateKeyInfo("wrong password".toCharArray()));

		if (Fixture.hasOpenssl()) {
			Fixture.openssl(dir, "pkcs8", "-inform", "DER", "-in", me.write("encrypted.der", der).toString(),
				"-passin", "pass:" + new String(PASSWORD), "-out", "plain.pem");
			// openssl's decrypted PEM must equal the Fixture's key file text exactly, line breaks
			// included.
			assertEquals(Files.readString(me.keyPem), Files.readString(dir.resolve("plain.pem")));
		}
	}
}
