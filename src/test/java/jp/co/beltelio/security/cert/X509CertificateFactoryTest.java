/*
 * Checks that the X.509 certificate factory from TestCA.provider reads the certificates and CRL
 * held in TestCA the same way the JDK's own "SUN" factory does. The @BeforeAll method sets up both
 * factories once as static fields, and every test then shares them. Each test parses bytes with
 * read, then compares the result with the JDK's reading or checks signatures on it. validate
 * builds a cert path with the JDK factory and runs PKIX validation against one trust anchor.
 */
package jp.co.beltelio.security.cert;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.SignatureException;
import java.security.cert.CRLException;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class X509CertificateFactoryTest {
	/**
	 * The factory under test. Certificates parsed by it are fed to JDK signature checks and PKIX
	 * validation.
	 */
	static CertificateFactory factory;
	/**
	 * The reference factory. It gives the expected field values and builds every cert path in
	 * validate.
	 */
	static CertificateFactory jdk;

	@BeforeAll
	static void makeChain() throws Exception {
		TestCA.make();
		factory = CertificateFactory.getInstance("X.509", TestCA.provider);
		// The "SUN" provider is named explicitly, so expected values come from the JDK parser
		// whatever the provider order is.
		jdk = CertificateFactory.getInstance("X.509", "SUN");
	}

	/**
	 * generateCertificate returns a plain Certificate. A result that is not an X.509 certificate
	 * would fail here with ClassCastException.
	 */
	static java.security.cert.X509Certificate read(CertificateFactory f, byte[] data) throws CertificateException {
		return (java.security.cert.X509Certificate)f.generateCertificate(new ByteArrayInputStream(data));
	}

	static void validate(java.security.cert.X509Certificate anchor, java.security.cert.X509Certificate... chain) throws Exception {
		// The chain is given target first and each entry is issued by the next one. The last entry
		// must be issued by the anchor, as in validate(root, ee, ca).
		CertPath path = jdk.generateCertPath(List.of(chain));
		PKIXParameters params = new PKIXParameters(Collections.singleton(new TrustAnchor(anchor, null)));
		// PKIX checks revocation by default, and no CRLs are supplied here. Without this line,
		// every path would fail validation for lack of revocation data.
		params.setRevocationEnabled(false);
		// Failure is reported as CertPathValidatorException, which the negative cases below
		// expect.
		CertPathValidator.getInstance("PKIX").validate(path, params);
	}

	@Test
	void keytoolChainIsReadAndValidatedByTheJdk() throws Exception {
		java.security.cert.X509Certificate ca = read(factory, TestCA.caDer);
		java.security.cert.X509Certificate ee = read(factory, TestCA.eeDer);
		// The unqualified X509Certificate is this package's class. This proves the factory returns
		// its own implementation.
		assertTrue(ee instanceof X509Certificate);
		java.security.cert.X509Certificate jdkEe = read(jdk, TestCA.eeDer);
		// The encoding must return exactly the input bytes, not a re-encoding.
		assertArrayEquals(TestCA.eeDer, ee.getEncoded());
		assertEquals(jdkEe.getSerialNumber(), ee.getSerialNumber());
		assertEquals(jdkEe.getSubjectDN(), ee.getSubjectDN());
		assertEquals(jdkEe.getIssuerDN(), ee.getIssuerDN());
		assertEquals(jdkEe.getNotAfter(), ee.getNotAfter());
		assertEquals(3, ee.getVersion());
		assertEquals(3, ca.getVersion());
		// The OID is compared as a dotted string. The JDK is not used for this check.
		assertEquals("1.2.840.113549.1.1.11", ee.getSigAlgOID());
		assertEquals(read(jdk, TestCA.eeDirDer).getSigAlgName(), read(factory, TestCA.eeDirDer).getSigAlgName());
		// getExtensionValue returns the DER OCTET STRING wrapping the value, so equal arrays also
		// check that wrapping.
		assertArrayEquals(jdkEe.getExtensionValue("2.5.29.31"), ee.getExtensionValue("2.5.29.31"));
		assertEquals(jdkEe.getPublicKey(), ee.getPublicKey());
		// -1 means the certificate is not a CA.
		assertEquals(-1, ee.getBasicConstraints());
		assertEquals(read(jdk, TestCA.caDer).getBasicConstraints(), ca.getBasicConstraints());
		// a critical basicConstraints is read here, an unknown critical extension is not
		assertFalse(ca.hasUnsupportedCriticalExtension());
		assertTrue(read(factory, TestCA.eeCriticalDer).hasUnsupportedCriticalExtension());
		// Throws if the current time is outside the certificate's validity period, so this test
		// depends on the clock.
		ee.checkValidity();
		ee.verify(ca.getPublicKey());

		validate(read(factory, TestCA.rootDer), ee, ca);
	}

	@Test
	void pemGivesTheSameAsDer() throws Exception {
		// Text before the BEGIN line must be skipped.
		String pem = "a certificate from keytool\n" + TestCA.pem("CERTIFICATE", TestCA.eeDer);
		assertArrayEquals(TestCA.eeDer, read(factory, pem.getBytes(StandardCharsets.US_ASCII)).getEncoded());
		java.security.cert.X509CRL crl = (java.security.cert.X509CRL)factory.generateCRL(
				new ByteArrayInputStream(TestCA.pem("X509 CRL", TestCA.crlDer).getBytes(StandardCharsets.US_ASCII)));
		assertArrayEquals(TestCA.crlDer, crl.getEncoded());
	}

	@Test
	void tamperedCertificateWrongKeyAndWrongAnchorFail() throws Exception {
		java.security.cert.X509Certificate ca = read(factory, TestCA.caDer);
		java.security.cert.X509Certificate ee = read(factory, TestCA.eeDer);
		byte[] tampered = TestCA.eeDer.clone();
		// read on the next line is expected to succeed, so the flipped bit must leave the bytes
		// parseable while breaking the signature.
		tampered[tampered.length - 10] ^= 1;
		java.security.cert.X509Certificate bad = read(factory, tampered);
		assertThrows(SignatureException.class, () -> bad.verify(ca.getPublicKey()));
		// The end-entity certificate is not self-signed, so its own key must not verify it.
		assertThrows(SignatureException.class, () -> ee.verify(ee.getPublicKey()));
		assertThrows(CertPathValidatorException.class, () -> validate(ca, bad));
		// The root is the anchor, but the path lacks the CA certificate, so ee's issuer cannot be
		// linked to the root.
		assertThrows(CertPathValidatorException.class, () -> validate(read(factory, TestCA.rootDer), ee));
		// A five-byte input that is not a certificate must be rejected with CertificateException
		// rather than another exception type.
		assertThrows(CertificateException.class, () -> read(factory, new byte[] {0x30, 0x03, 0x02, 0x01, 0x01}));
		// Certificate bytes given to generateCRL must fail with CRLException.
		assertThrows(CRLException.class, () -> factory.generateCRL(new ByteArrayInputStream(TestCA.caDer)));
	}

	@Test
	void crlIsReadVerifiedAndListsTheRevokedCertificates() throws Exception {
		java.security.cert.X509Certificate ca = read(factory, TestCA.caDer);
		java.security.cert.X509Certificate ee = read(factory, TestCA.eeDer);
		java.security.cert.X509CRL crl = (java.security.cert.X509CRL)factory.generateCRL(new ByteArrayInputStream(TestCA.crlDer));
		assertTrue(crl instanceof X509CRL);
		java.security.cert.X509CRL jdkCrl = (java.security.cert.X509CRL)jdk.generateCRL(new ByteArrayInputStream(TestCA.crlDer));
		assertEquals(jdkCrl.getThisUpdate(), crl.getThisUpdate());
		assertEquals(jdkCrl.getNextUpdate(), crl.getNextUpdate());
		assertEquals(jdkCrl.getVersion(), crl.getVersion());
		assertEquals(ca.getSubjectDN(), crl.getIssuerDN());
		crl.verify(ca.getPublicKey());
		// A wrong key gives CRLException here, whereas certificate verify above gives
		// SignatureException.
		assertThrows(CRLException.class, () -> crl.verify(ee.getPublicKey()));

		assertTrue(crl.isRevoked(ee));
		// Revocation lookup must also work for certificate objects made by the JDK factory.
		assertTrue(crl.isRevoked(read(jdk, TestCA.eeDer)));
		assertFalse(crl.isRevoked(ca));
		// The revoked entry is found by serial number and carries that same serial.
		assertEquals(ee.getSerialNumber(), crl.getRevokedCertificate(ee.getSerialNumber()).getSerialNumber());
	}
}
