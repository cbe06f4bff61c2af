/*
 * Tests PKCS #12 reading and writing against files made by keytool and by openssl, and against the
 * JDK's own PKCS12 key store. keys() runs once per class: it registers the project's provider and
 * builds the shared fixture in the shared temp directory, and every test reads `me` and `dir`.
 * assertHoldsCertificateAndKey loads a file, opens its authenticated safe with the fixture
 * password, and checks each certificate bag and shrouded key bag against the fixture's certificate
 * and key. writtenByProject builds a PFX with the project's classes, and the JDK must then load
 * it.
 */
package jp.co.beltelio.PKCS12;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.Security;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jp.co.beltelio.PKCS7.Fixture;
import jp.co.beltelio.PKCS8.EncryptedPrivateKeyInfo;
import jp.co.beltelio.PKCS8.PrivateKeyInfo;
import jp.co.beltelio.X209.ObjectID;
import jp.co.beltelio.security.SecurityProvider;

class PFXTest {
	/**
	 * One password serves every file here, for the encrypted contents, the shrouded key and the
	 * MAC.
	 */
	static final char[] PASSWORD = Fixture.PASSWORD.toCharArray();

	/**
	 * Static, so the fixture files and openssl outputs of all tests in the class go into one
	 * directory.
	 */
	@TempDir
	static Path dir;
	static Fixture me;

	@BeforeAll
	static void keys() throws Exception {
		// Adds the project's provider to the JVM's provider list before the fixture is built.
		Security.addProvider(new SecurityProvider());
		me = new Fixture(dir, "owner");
	}

	/** Reads a PKCS #12 file: the certificate and key it holds must be the fixture's. */
	static void assertHoldsCertificateAndKey(Path file, boolean withKey) throws Exception {
		PFX pfx = Fixture.load(new PFX(), Files.readAllBytes(file));
		// Yields the bags of every safe contents, decrypting the password-encrypted ones; with a
		// wrong password this throws IllegalStateException, as the last test checks.
		SafeContents bags = pfx.AuthenticatedSafe().SafeContents(PASSWORD);
		int certificates = 0, keys = 0;
		for (int i = 0; i < bags.length(); i++) {
			SafeBag bag = bags.get(i);
			// Bags of any other type are counted by neither branch and are ignored.
			if (bag.bagId.equals(SafeBag.CertBag)) {
				// Compared as DER bytes, so any difference in the encoding fails too.
				assertArrayEquals(me.x509.getEncoded(), Fixture.der(bag.getCertificate()));
				certificates++;
			} else if (bag.bagId.equals(SafeBag.PKCS8ShroudedKeyBag)) {
				// The key is decrypted with the same password and compared through the encoding of
				// its exported private key.
				PrivateKeyInfo key = bag.getEncryptedPrivateKeyInfo().PrivateKeyInfo(PASSWORD);
				assertArrayEquals(me.key.getEncoded(), key.Export().getPrivate().getEncoded());
				keys++;
			}
		}
		// Exactly one certificate is required; the file path becomes the failure message.
		assertEquals(1, certificates, file.toString());
		assertEquals(withKey ? 1 : 0, keys, file.toString());
	}

	@Test
	void keytoolPfxIsRead() throws Exception {
		assertHoldsCertificateAndKey(me.p12, true);
	}

	@Test
	void opensslPfxIsRead() throws Exception {
		// The test is skipped, not failed, when no openssl binary is found.
		assumeTrue(Fixture.hasOpenssl(), "openssl is not installed");
		// Names the SHA-1 triple-DES PBE for both certificate and key and a SHA-1 MAC, instead of
		// leaving them to openssl's defaults.
		Fixture.openssl(dir, "pkcs12", "-export", "-in", me.certPem.toString(), "-inkey", me.keyPem.toString(),
			"-certpbe", "PBE-SHA1-3DES", "-keypbe", "PBE-SHA1-3DES", "-macalg", "sha1",
			"-passout", "pass:" + Fixture.PASSWORD, "-out", "openssl.p12");
		assertHoldsCertificateAndKey(dir.resolve("openssl.p12"), true);
		// a certificate alone: its bag carries no attributes
		Fixture.openssl(dir, "pkcs12", "-export", "-nokeys", "-in", me.certPem.toString(),
			"-certpbe", "PBE-SHA1-3DES", "-macalg", "sha1",
			"-passout", "pass:" + Fixture.PASSWORD, "-out", "certonly.p12");
		// With withKey false, the file must hold no key bag at all.
		assertHoldsCertificateAndKey(dir.resolve("certonly.p12"), false);
	}

	/** The certificate and the password-encrypted key, paired by a local key ID, with a SHA-1 MAC. */
	static Path writtenByProject() throws Exception {
		// The same PBE encrypts the certificate safe contents and the shrouded key.
		int[] pbe = PFX.PBE_WITH_SHA_AND_3KEY_TRIPLE_DES_CBC;
		// Both bags carry this local key ID and the friendly name "owner", which pair the
		// certificate with the key; the JDK reads the friendly name as the alias.
		byte[] keyId = { 1, 2, 3, 4 };
		SafeContents certificates = new SafeContents();
		certificates.add(new SafeBag(me.cert, "owner", keyId));
		SafeContents keys = new SafeContents();
		keys.add(new SafeBag(new EncryptedPrivateKeyInfo(new PrivateKeyInfo(me.key), pbe, PASSWORD), "owner", keyId));
		AuthenticatedSafe safe = new AuthenticatedSafe();
		// The certificate safe contents is encrypted as a whole with the password.
		safe.add(certificates, PASSWORD, pbe);
		// The key's safe contents is added unencrypted, because the key inside it is already
		// shrouded.
		safe.add(keys);
		PFX pfx = new PFX();
		// The MAC over the authenticated safe uses SHA-1 and is keyed by the password.
		pfx.AuthenticatedSafe(safe, ObjectID.SHA1, PASSWORD);
		return me.write("project.p12", Fixture.der(pfx));
	}

	@Test
	void projectPfxIsReadByTheJdk() throws Exception {
		Path file = writtenByProject();
		// The "SUN" provider is named so that the JDK's PKCS12 reader is used, not the project's
		// provider.
		KeyStore store = KeyStore.getInstance("PKCS12", "SUN");
		try (InputStream in = Files.newInputStream(file)) {
			store.load(in, PASSWORD);
		}
		assertEquals(me.x509, store.getCertificate("owner"));
		assertArrayEquals(me.key.getEncoded(), store.getKey("owner", PASSWORD).getEncoded());
		// the MAC does not match another password
		KeyStore wrong = KeyStore.getInstance("PKCS12", "SUN");
		try (InputStream in = Files.newInputStream(file)) {
			// The JDK reports a failed MAC check as an IOException from load.
			assertThrows(IOException.class, () -> wrong.load(in, "wrong".toCharArray()));
		}
		assertHoldsCertificateAndKey(file, true);
		// nor can the encrypted certificates be read with it
		PFX pfx = Fixture.load(new PFX(), Files.readAllBytes(file));
		// IllegalStateException is expected when the encrypted certificates are opened with the
		// wrong password.
		assertThrows(IllegalStateException.class, () -> pfx.AuthenticatedSafe().SafeContents("wrong".toCharArray()));
	}
}
