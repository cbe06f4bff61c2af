/*
 * Tests the rfc2459 certificate and CRL classes against keytool-made data and against the JDK's
 * CertificateFactory. The decoding tests load the fixture DER, require byte-identical re-encoding,
 * and compare the fields with the JDK's parse; they also check that altered bytes fail signature
 * verification. The building tests fill a TBSCertificate or a TBSCertList, sign it with the RSA
 * key from make(), and require the JDK to parse and verify the result. store, certificate and crl
 * are the DER round-trip helpers that all tests use.
 */
package jp.co.beltelio.rfc2459;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jp.co.beltelio.X209.AlgorithmIdentifier;
import jp.co.beltelio.X209.ObjectID;
import jp.co.beltelio.X209.X209Object;
import jp.co.beltelio.pem.CRLInputStream;
import jp.co.beltelio.pem.CertificateInputStream;

class CertificateTest {
	static KeyPair keys;

	@BeforeAll
	static void make() throws Exception {
		// The keytool data is built before any test reads it.
		KeytoolFixture.make();
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		// This key pair signed none of the fixture data, so it serves as the wrong key in verify
		// checks and as the signer of the objects built here.
		keys = generator.generateKeyPair();
	}

	static byte[] store(X209Object o) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		o.Store(out);
		return out.toByteArray();
	}

	static Certificate certificate(byte[] der) throws IOException {
		Certificate c = new Certificate();
		c.Load(new ByteArrayInputStream(der));
		return c;
	}

	static CertificateList crl(byte[] der) throws IOException {
		CertificateList c = new CertificateList();
		c.Load(new ByteArrayInputStream(der));
		return c;
	}

	/**
	 * Flips the lowest bit of one byte in a copy, leaving the fixture bytes as they are.
	 */
	static byte[] flip(byte[] der, int index) {
		byte[] altered = der.clone();
		altered[index] ^= 0x01;
		return altered;
	}

	@Test
	void keytoolCertificateDecodesReencodesAndVerifies() throws Exception {
		X509Certificate jdk = KeytoolFixture.jdkCertificate;
		Certificate c = certificate(KeytoolFixture.certificate);

		// Re-encoding must give the keytool bytes exactly, so nothing is lost or reordered in
		// decoding.
		assertArrayEquals(KeytoolFixture.certificate, store(c));
		assertEquals(jdk.getSerialNumber(), c.serialNumber());
		assertEquals(jdk.getSubjectX500Principal(), new javax.security.auth.x500.X500Principal(store(c.subject())));
		// The keytool certificate is self-signed, so its issuer equals its subject.
		assertEquals(c.subject(), c.issuer());
		assertEquals(jdk.getNotBefore(), c.certificate.validity.notBefore.Date());
		assertEquals(jdk.getNotAfter(), c.certificate.validity.notAfter.Date());
		assertEquals(ExplicitVersion.VERSION3, c.certificate.version.version);
		assertArrayEquals(jdk.getPublicKey().getEncoded(), store(c.certificate.subjectPublicKeyInfo));
		assertEquals(jdk.getPublicKey(), java.security.KeyFactory.getInstance("RSA")
			.generatePublic(new java.security.spec.X509EncodedKeySpec(store(c.certificate.subjectPublicKeyInfo))));

		assertTrue(c.verify(jdk.getPublicKey()));
		// The key taken from the certificate's own SubjectPublicKeyInfo verifies it, as fits a
		// self-signed certificate.
		assertTrue(c.verify(c.getPublicKey()));
		assertFalse(c.verify(keys.getPublic()));
		// Verify with a date also checks validity: one second before notBefore fails, and so does
		// the notAfter instant itself.
		assertFalse(c.verify(jdk.getPublicKey(), new Date(jdk.getNotBefore().getTime() - 1000)));
		assertFalse(c.verify(jdk.getPublicKey(), jdk.getNotAfter()));
	}

	@Test
	void alteredCertificateOrCrlFailsToVerify() throws Exception {
		byte[] der = KeytoolFixture.certificate;
		// the last byte is in the signature, byte 20 in the serial number of the signed part
		assertFalse(certificate(flip(der, der.length - 1)).verify(KeytoolFixture.jdkCertificate.getPublicKey()));
		assertFalse(certificate(flip(der, 20)).verify(KeytoolFixture.jdkCertificate.getPublicKey()));
		byte[] crl = KeytoolFixture.crl;
		assertFalse(crl(flip(crl, crl.length - 1)).verify(KeytoolFixture.jdkCertificate.getPublicKey()));
		// Data cut short by ten bytes must fail in Load with an IOException, not parse partly.
		assertThrows(IOException.class, () -> certificate(Arrays.copyOf(der, der.length - 10)));
	}

	@Test
	void keytoolCertificateExtensionsDecode() throws Exception {
		Certificate c = certificate(KeytoolFixture.certificate);
		Extensions extensions = c.certificate.extensions.extensions;
		BasicConstraints bc = new BasicConstraints();
		GeneralNames san = new GeneralNames();
		CRLDistPointsSyntax dp = new CRLDistPointsSyntax();
		// Extensions other than these three are skipped.
		for (int i = 0; i < extensions.length(); i++) {
			Extension e = extensions.get(i);
			if (e.extnID.equals(ObjectID.BasicConstraints)) {
				e.LoadValue(bc);
				assertTrue(e.critical);
			} else if (e.extnID.equals(ObjectID.SubjectAltName)) {
				e.LoadValue(san);
			} else if (e.extnID.equals(ObjectID.CRLDistributionPoints)) {
				e.LoadValue(dp);
			}
		}
		assertTrue(bc.cA);
		// Each name prints with a one-letter prefix for its kind, the same form GeneralName's
		// string constructor takes in the test below.
		assertEquals("Dca.example, Eca@example.com, I10.0.0.1", san.toString());
		assertEquals("Uhttp://crl.example/ca.crl", dp.get(0).distributionPoint.fullName.get(0).toString());

		// a private key usage period with notAfter [1] alone
		byte[] period = { 0x30, 0x11, (byte)0x81, 0x0f, '2', '0', '3', '0', '1', '2', '3', '1', '2', '3', '5', '9', '5', '9', 'Z' };
		// The bytes form a SEQUENCE of 17 bytes holding only a [1] context tag of 15 bytes, the
		// GeneralizedTime text, so notBefore is absent.
		PrivateKeyUsagePeriod usage = new PrivateKeyUsagePeriod();
		usage.Load(new ByteArrayInputStream(period));
		assertFalse(usage.IsEnable("notBefore"));
		// The encoded time read as UTC, in milliseconds.
		assertEquals(new Date(1924991999000L), usage.notAfter.Date());
		// Re-encoding keeps notBefore out and gives the same 19 bytes.
		assertArrayEquals(period, store(usage));
	}

	@Test
	void pemInputGivesTheSameCertificateAndCrl() throws Exception {
		assertArrayEquals(KeytoolFixture.certificate,
			new CertificateInputStream(new ByteArrayInputStream(KeytoolFixture.certificatePem)).readAllBytes());
		// The MIME encoder breaks the Base64 into lines with CRLF, so CRLInputStream must take
		// line breaks inside the armour.
		String pem = "-----BEGIN X509 CRL-----\n" + Base64.getMimeEncoder().encodeToString(KeytoolFixture.crl) + "\n-----END X509 CRL-----\n";
		assertArrayEquals(KeytoolFixture.crl, new CRLInputStream(new ByteArrayInputStream(pem.getBytes("US-ASCII"))).readAllBytes());
	}

	@Test
	void keytoolCrlDecodesReencodesAndVerifies() throws Exception {
		X509CRL jdk = KeytoolFixture.jdkCrl;
		CertificateList c = crl(KeytoolFixture.crl);

		assertArrayEquals(KeytoolFixture.crl, store(c));
		assertEquals(certificate(KeytoolFixture.certificate).subject(), c.tbsCertList.issuer);
		assertEquals(jdk.getThisUpdate(), c.tbsCertList.thisUpdate.Date());
		assertEquals(jdk.getNextUpdate(), c.tbsCertList.nextUpdate.Date());
		SequenceOfRevokedCertificate revoked = c.tbsCertList.revokedCertificates;
		// The fixture revokes two serials, and they are listed in the order the assertions below
		// expect.
		assertEquals(2, revoked.length());
		assertEquals(BigInteger.valueOf(5), revoked.get(0).userCertificate);
		assertEquals(BigInteger.valueOf(1234567), revoked.get(1).userCertificate);
		assertEquals(jdk.getRevokedCertificate(BigInteger.valueOf(5)).getRevocationDate(), revoked.get(0).revocationDate.Date());
		// Only the second entry carries entry extensions.
		assertTrue(c.tbsCertList.revokedCertificates.get(1).IsEnable("crlEntryExtensions"));

		assertTrue(c.verify(KeytoolFixture.jdkCertificate.getPublicKey()));
		assertFalse(c.verify(keys.getPublic()));
	}

	@Test
	void projectCertificateVerifiesWithJdk() throws Exception {
		long now = System.currentTimeMillis();
		TBSCertificate tbs = new TBSCertificate();
		tbs.version.version = ExplicitVersion.VERSION3;
		tbs.serialNumber = BigInteger.valueOf(4711);
		tbs.issuer = new Name("CN=Issuer, O=Example, C=JP", Name.TYPE_OF_SUN_COMPAT);
		tbs.subject = new Name("CN=Subject, O=Example, C=JP", Name.TYPE_OF_SUN_COMPAT);
		// Truncated to whole seconds, because certificate times hold no milliseconds, so the
		// notAfter comparison with the JDK below compares equal.
		tbs.validity.notBefore = new Time(new Date(now / 1000 * 1000 - 3600000));
		// after 2049, so it is written as GeneralizedTime
		tbs.validity.notAfter = new Time(new Date(now / 1000 * 1000 + 3600000L * 24 * 366 * 40));
		tbs.subjectPublicKeyInfo = new SubjectPublicKeyInfo(keys.getPublic());

		BasicConstraints bc = new BasicConstraints();
		bc.cA = true;
		tbs.extensions.add(new Extension(ObjectID.BasicConstraints, true, bc));
		SubjectAltName san = new SubjectAltName();
		san.add(new GeneralName("Esubject@example.com"));
		san.add(new GeneralName("Uhttp://example.com/"));
		tbs.extensions.add(new Extension(ObjectID.SubjectAltName, false, san));
		CertificatePolicies policies = new CertificatePolicies();
		PolicyQualifiers qualifiers = new PolicyQualifiers();
		qualifiers.add(new PolicyQualifierInfo("http://cps.example/"));
		qualifiers.add(new PolicyQualifierInfo(new UserNotice(
			new NoticeReference(new DisplayText(new jp.co.beltelio.X209.VisibleString("Example")), new int[] { 1, 2 }),
			new DisplayText(new jp.co.beltelio.X209.UTF8String("notice")))));
		policies.add(new PolicyInformation(new ObjectID(new int[] { 1, 2, 3, 4 }), qualifiers));
		// critical, so that the JDK fails instead of skipping it if it cannot parse it
		tbs.extensions.add(new Extension(ObjectID.CertificatePolicies, true, policies));
		AuthorityInfoAccessSyntax aia = new AuthorityInfoAccessSyntax();
		aia.add(new AccessDescription(new ObjectID(new int[] { 1, 3, 6, 1, 5, 5, 7, 48, 1 }), new GeneralName("Uhttp://ocsp.example/")));
		// Also critical, so the JDK must parse the access description as well.
		tbs.extensions.add(new Extension(ObjectID.AuthorityInfoAccess, true, aia));
		ExtKeyUsageSyntax eku = new ExtKeyUsageSyntax();
		eku.add(new KeyPurposeId(new int[] { 1, 3, 6, 1, 5, 5, 7, 3, 1 }));
		tbs.extensions.add(new Extension(new int[] { 2, 5, 29, 37 }, false, eku));

		Certificate c = new Certificate(tbs);
		// Signing yields SHA1withRSA, as the JDK reports below.
		c.sign(keys.getPrivate());
		byte[] der = store(c);

		X509Certificate jdk = (X509Certificate)CertificateFactory.getInstance("X.509")
			.generateCertificate(new ByteArrayInputStream(der));
		jdk.verify(keys.getPublic());
		assertEquals("SHA1withRSA", jdk.getSigAlgName());
		assertEquals(3, jdk.getVersion());
		assertEquals("CN=Subject,O=Example,C=JP", jdk.getSubjectX500Principal().getName());
		assertEquals(tbs.validity.notAfter.Date(), jdk.getNotAfter());
		// The JDK returns Integer.MAX_VALUE for a CA with no path length constraint.
		assertEquals(Integer.MAX_VALUE, jdk.getBasicConstraints());
		assertEquals(List.of("1.3.6.1.5.5.7.3.1"), jdk.getExtendedKeyUsage());
		assertEquals(2, jdk.getSubjectAlternativeNames().size());
		// Exactly the three extensions marked critical, so the critical flag is encoded for each
		// one.
		assertEquals(java.util.Set.of("2.5.29.19", "2.5.29.32", "1.3.6.1.5.5.7.1.1"), jdk.getCriticalExtensionOIDs());
		// The second qualifier is the UserNotice, and the JDK reads its ID as the user notice OID.
		assertEquals("1.3.6.1.5.5.7.2.2", new java.security.cert.PolicyQualifierInfo(store(qualifiers.get(1))).getPolicyQualifierId());

		Certificate decoded = certificate(der);
		assertArrayEquals(der, store(decoded));
		assertTrue(decoded.verify(keys.getPublic()));
		assertFalse(decoded.verify(KeytoolFixture.jdkCertificate.getPublicKey()));
	}

	@Test
	void projectCrlVerifiesWithJdk() throws Exception {
		// Whole seconds, so the dates read back from the CRL compare equal.
		long now = System.currentTimeMillis() / 1000 * 1000;
		CertificateList c = new CertificateList();
		c.tbsCertList.issuer = new Name("CN=Issuer, O=Example, C=JP", Name.TYPE_OF_SUN_COMPAT);
		c.tbsCertList.thisUpdate = new Time(new Date(now));
		c.tbsCertList.nextUpdate = new Time(new Date(now + 86400000L));
		// Optional fields are written only when enabled; nextUpdate and the revoked list would be
		// left out without these calls.
		c.tbsCertList.Enable("nextUpdate");
		RevokedCertificate entry = new RevokedCertificate();
		entry.userCertificate = BigInteger.valueOf(99);
		entry.revocationDate = new Time(new Date(now - 1000));
		c.tbsCertList.revokedCertificates.add(entry);
		c.tbsCertList.Enable("revokedCertificates");
		c.sign(keys.getPrivate());
		byte[] der = store(c);

		X509CRL jdk = (X509CRL)CertificateFactory.getInstance("X.509").generateCRL(new ByteArrayInputStream(der));
		jdk.verify(keys.getPublic());
		// No version was set, and the CRL is written as v2.
		assertEquals(2, jdk.getVersion());
		assertEquals(new Date(now + 86400000L), jdk.getNextUpdate());
		assertEquals(new Date(now - 1000), jdk.getRevokedCertificate(BigInteger.valueOf(99)).getRevocationDate());

		CertificateList decoded = crl(der);
		assertArrayEquals(der, store(decoded));
		assertTrue(decoded.verify(keys.getPublic()));

		// a v1 CRL has no version field, and reads back as v1
		c.tbsCertList.version = TBSCertList.VERSION1;
		// The signed part changed, so the CRL must be signed again before it is stored.
		c.sign(keys.getPrivate());
		der = store(c);
		assertEquals(1, ((X509CRL)CertificateFactory.getInstance("X.509").generateCRL(new ByteArrayInputStream(der))).getVersion());
		assertEquals(TBSCertList.VERSION1, crl(der).tbsCertList.version);
	}

	@Test
	void unknownSignatureAlgorithmIsRefused() throws Exception {
		Certificate c = certificate(KeytoolFixture.certificate);
		c.algorithm = new AlgorithmIdentifier(new int[] { 1, 2, 3, 4 });
		assertThrows(NoSuchAlgorithmException.class, () -> c.verify(KeytoolFixture.jdkCertificate.getPublicKey()));
	}
}
