/*
 * Checks PKCS #7 EnvelopedData in both directions against openssl cms, round trips it in the
 * project with three ciphers, and confirms that decryption fails for the wrong key or a
 * non-recipient. envelopedByProject encrypts DATA for two recipients and wraps the result in a
 * ContentInfo, and load reverses that. The content key must exist before any recipient is added:
 * the last test shows addRecipient throwing PKCS7Exception on a fresh Encrypter.
 */
package jp.co.beltelio.PKCS7;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EnvelopedDataTest {
	/**
	 * The text is plain ASCII ending in a newline. The openssl runs use -binary so that the
	 * newline reaches the comparison unchanged.
	 */
	static final byte[] DATA = "content for the recipients only\n".getBytes();

	@TempDir
	static Path dir;
	static Fixture me, other;

	@BeforeAll
	static void keys() throws Exception {
		me = new Fixture(dir, "recipient");
		other = new Fixture(dir, "other");
	}

	static byte[] envelopedByProject(String cipher) throws Exception {
		EnvelopedData enveloped = new EnvelopedData();
		Encrypter encrypter = enveloped.getEncrypter();
		// This call sets up the content encryption, which is why it comes before both addRecipient
		// calls.
		encrypter.setCipherContent(new ContentInfo(DATA), cipher);
		encrypter.addRecipient(other.cert);
		// Because there are two recipients, each one can open the same envelope with its own key.
		encrypter.addRecipient(me.cert);
		return Fixture.der(new ContentInfo(enveloped));
	}

	static EnvelopedData load(byte[] der) throws Exception {
		return Fixture.load(new ContentInfo(), der).getEnvelopedData();
	}

	@Test
	void projectEnvelopedDataDecryptsWithOpenssl() throws Exception {
		assumeTrue(Fixture.hasOpenssl(), "openssl is not installed");
		Path in = me.write("enveloped.der", envelopedByProject("TripleDES"));
		// plain.txt is written into dir because Fixture.run uses dir as the working directory.
		Fixture.openssl(dir, "cms", "-decrypt", "-inform", "DER", "-in", in.toString(),
			"-recip", me.certPem.toString(), "-inkey", me.keyPem.toString(), "-out", "plain.txt");
		assertArrayEquals(DATA, Files.readAllBytes(dir.resolve("plain.txt")));
	}

	@Test
	void opensslEnvelopedDataDecryptsInProject() throws Exception {
		assumeTrue(Fixture.hasOpenssl(), "openssl is not installed");
		Path data = me.write("data.txt", DATA);
		// The envelope is made by openssl with Triple DES for the one recipient whose certificate
		// is named last.
		Fixture.openssl(dir, "cms", "-encrypt", "-des3", "-binary", "-in", data.toString(),
			"-outform", "DER", "-out", "openssl.der", me.certPem.toString());
		EnvelopedData enveloped = load(Files.readAllBytes(dir.resolve("openssl.der")));
		assertArrayEquals(DATA, enveloped.getDecrypter().getPlainContent(me.cert, me.key).getData());
	}

	@Test
	void envelopedDataRoundTripsInProject() throws Exception {
		// Each cipher name goes through encrypt, serialise, parse and decrypt. The name also
		// serves as the assertion message, so a failure shows which cipher failed.
		for (String cipher : new String[] { "TripleDES", "DES", "RC2" }) {
			EnvelopedData enveloped = load(envelopedByProject(cipher));
			assertArrayEquals(DATA, enveloped.getDecrypter().getPlainContent(me.cert, me.key).getData(), cipher);
			// Decrypting as the other recipient shows that both recipient entries wrap the same
			// content key.
			assertArrayEquals(DATA, enveloped.getDecrypter().getPlainContent(other.cert, other.key).getData(), cipher);
		}
	}

	@Test
	void wrongKeyOrRecipientFails() throws Exception {
		EnvelopedData enveloped = load(envelopedByProject("TripleDES"));
		// One decrypter serves both failing calls below, since it holds no state tied to a
		// recipient.
		Decrypter decrypter = enveloped.getDecrypter();
		// the recipient's entry opened with another key
		assertThrows(PKCS7Exception.class, () -> decrypter.getPlainContent(me.cert, other.key));
		// not a recipient
		EnvelopedData forOne = new EnvelopedData();
		// This envelope is built in the usual order but names only me as recipient, so other's
		// certificate matches no entry.
		Encrypter encrypter = forOne.getEncrypter();
		encrypter.setCipherContent(new ContentInfo(DATA), "TripleDES");
		encrypter.addRecipient(me.cert);
		assertThrows(PKCS7Exception.class, () -> forOne.getDecrypter().getPlainContent(other.cert, other.key));
		// a recipient before the content key exists
		assertThrows(PKCS7Exception.class, () -> new EnvelopedData().getEncrypter()
			.addRecipient(new IssuerAndSerialNumber(me.cert.issuer(), me.cert.serialNumber()), me.x509.getPublicKey()));
	}
}
