/*
 * Tests PKCS #7 SignedData in both directions. A message signed here by two signers, one through
 * authenticated attributes and one straight over the content, is checked by the openssl cms
 * command and by the project's own Verifier. Messages signed by openssl are checked by the
 * Verifier. Two Fixture key pairs are made once for the class in a shared temporary directory and
 * used by every test. Tests that need openssl are skipped through an assumption when it is not
 * installed.
 */
package jp.co.beltelio.PKCS7;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SignatureException;
import java.util.Date;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jp.co.beltelio.PKCS10.Attributes;
import jp.co.beltelio.X209.ObjectID;
import jp.co.beltelio.rfc2459.CertificateList;
import jp.co.beltelio.rfc2459.Time;

class SignedDataTest {
	/**
	 * These bytes are stored unchanged inside the DER message, which lets
	 * changedByteFailsVerification find and alter them with a plain byte search.
	 */
	static final byte[] DATA = "content to be signed\n".getBytes();

	@TempDir
	static Path dir;
	/**
	 * me signs with authenticated attributes and issues the CRL; other signs without attributes
	 * and serves as the wrong certificate for messages openssl makes with me's key.
	 */
	static Fixture me, other;

	@BeforeAll
	static void keys() throws Exception {
		me = new Fixture(dir, "signer");
		other = new Fixture(dir, "other");
	}

	/**
	 * Signed by me with authenticated attributes (SHA-1, the default) and by other without them,
	 * over the content itself (SHA-256); with both certificates and a CRL.
	 */
	static byte[] signedByProject() throws Exception {
		SignedData signed = new SignedData(new ContentInfo(DATA));
		Signer signer = signed.getSigner();
		// Passing an Attributes set, here empty, selects the form with authenticated attributes,
		// unlike the digest ObjectID given to the second signer.
		signer.sign(me.cert.issuer(), me.cert.serialNumber(), me.key, new Attributes());
		signer.sign(other.cert.issuer(), other.cert.serialNumber(), other.key, new ObjectID("2.16.840.1.101.3.4.2.1"));
		signer.addCertificate(new ExtendedCertificateOrCertificate(me.cert));
		signer.addCertificate(new ExtendedCertificateOrCertificate(other.cert));
		// The CRL carries only an issuer and thisUpdate, with no revoked entries; it is signed
		// with me's key so its issuer matches me's certificate, which the in-project test reads
		// back.
		CertificateList crl = new CertificateList();
		crl.tbsCertList.issuer = me.cert.issuer();
		crl.tbsCertList.thisUpdate = new Time(new Date());
		crl.sign(me.key);
		signer.addCRL(crl);
		// The SignedData is wrapped in an outer ContentInfo, the form that both openssl cms
		// -verify and load take in.
		return Fixture.der(new ContentInfo(signed));
	}

	static SignedData load(byte[] der) throws Exception {
		// load fills an empty ContentInfo from the bytes, then getSignedData unwraps the
		// SignedData inside it.
		return Fixture.load(new ContentInfo(), der).getSignedData();
	}

	@Test
	void projectSignedDataVerifiesWithOpenssl() throws Exception {
		assumeTrue(Fixture.hasOpenssl(), "openssl is not installed");
		Path in = me.write("signed.der", signedByProject());
		// Both certificates are put in one PEM file as the CAfile, so that each signer's
		// certificate can be checked against a trusted one.
		Path both = me.write("both.pem", (Files.readString(me.certPem) + Files.readString(other.certPem)).getBytes());
		Fixture.openssl(dir, "cms", "-verify", "-inform", "DER", "-in", in.toString(),
			"-CAfile", both.toString(), "-purpose", "any", "-out", "verified.txt");
		assertArrayEquals(DATA, Files.readAllBytes(dir.resolve("verified.txt")));
	}

	@Test
	void projectSignedDataVerifiesInProject() throws Exception {
		SignedData signed = load(signedByProject());
		Verifier verifier = signed.getVerifier();
		// verify throws SignatureException when a signature does not check against the given
		// certificate, so these two calls pass only if both signatures verify.
		verifier.verify(me.cert);
		verifier.verify(other.cert);
		assertEquals(2, verifier.getIssuerAndSerialNumber().length);
		assertEquals(2, verifier.getCertificates().length);
		// The certificates come back in the order they were added, so index 0 is me's.
		assertEquals(me.cert.serialNumber(), verifier.getCertificates()[0].certificate.serialNumber());
		// Two digest algorithms are listed, one for each signer, because the two signers used
		// different digests.
		assertEquals(2, signed.digestAlgorithms.length());
		assertEquals(me.cert.issuer().toString(), verifier.getCRLs()[0].tbsCertList.issuer.toString());
		assertArrayEquals(DATA, signed.contentInfo.getData());
	}

	@Test
	void opensslSignedDataVerifiesInProject() throws Exception {
		assumeTrue(Fixture.hasOpenssl(), "openssl is not installed");
		Path data = me.write("data.txt", DATA);
		// with authenticated attributes (contentType, signingTime, messageDigest), and without
		for (String attributes : new String[] { "-nosmimecap", "-noattr" }) {
			// -nodetach embeds the content and -binary keeps its newline unchanged; the last
			// argument chooses between openssl's default attributes without S/MIME capabilities
			// and no attributes at all.
			Fixture.openssl(dir, "cms", "-sign", "-nodetach", "-binary", "-in", data.toString(),
				"-signer", me.certPem.toString(), "-inkey", me.keyPem.toString(),
				"-outform", "DER", "-out", "openssl.der", attributes);
			SignedData signed = load(Files.readAllBytes(dir.resolve("openssl.der")));
			Verifier verifier = signed.getVerifier();
			verifier.verify(me.cert);
			assertEquals(me.cert.serialNumber(), verifier.getCertificates()[0].certificate.serialNumber());
			// The message is signed only by me, so checking it against other's certificate must
			// fail in both forms; the attributes flag labels any failure.
			assertThrows(SignatureException.class, () -> verifier.verify(other.cert), attributes);
		}
	}

	@Test
	void changedByteFailsVerification() throws Exception {
		byte[] der = signedByProject();
		// Flipping the lowest bit of a content byte leaves the DER structure intact, so load still
		// succeeds and only verification can notice the change.
		int at = Fixture.indexOf(der, DATA);
		der[at] ^= 1;
		SignedData signed = load(der);
		// both forms: the digest in the authenticated attributes, and the signature over the content
		assertThrows(SignatureException.class, () -> signed.getVerifier().verify(me.cert));
		assertThrows(SignatureException.class, () -> signed.getVerifier().verify(other.cert));
	}
}
