/*
 * Checks that OCSPCertPathChecker, added to a PKIX validation as an extra path checker, passes a
 * chain whose end entity the OCSP fixture reports as good and rejects one whose serial the console
 * has revoked. Each test gets a fresh OcspFixture. Afterwards its server is stopped and the
 * console clears its OCSP state, so a revocation made in one test does not carry into the next.
 */
package jp.co.beltelio.security.cert;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.security.cert.CertPathValidator;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Console;
import jp.co.beltelio.PKI.implement.OcspFixture;

class OCSPCertPathCheckerTest {
	private OcspFixture pki;

	@BeforeEach
	void start() throws Exception {
		pki = new OcspFixture(true);
	}

	@AfterEach
	void stop() {
		pki.server.stop();
		Console.execute("ocsp clear");
	}

	/** Validates EE <- CA <- root with the checker, as a caller joins it. */
	private void validate(X509Certificate endEntity) throws Exception {
		CertPathValidator validator = CertPathValidator.getInstance("PKIX");
		PKIXParameters params = new PKIXParameters(Set.of(new TrustAnchor(pki.root, null)));
		// Built-in revocation checking is off, so the outcome rests on the added checker alone.
		params.setRevocationEnabled(false);
		OCSPCertPathChecker checker = new OCSPCertPathChecker();
		checker.setCertPathValidator(validator, params);
		params.addCertPathChecker(checker);
		// The path lists the end entity first and the CA after it; the root is supplied only as
		// the trust anchor.
		validator.validate(CertificateFactory.getInstance("X.509").generateCertPath(List.of(endEntity, pki.ca)), params);
	}

	@Test
	void goodChainPasses() throws Exception {
		validate(pki.endEntity(0x31));
	}

	@Test
	void chainWithRevokedCertificateFails() throws Exception {
		// The serial given to the console matches the 0x32 passed to endEntity below.
		Console.execute("ocsp revoke 32");
		CertPathValidatorException e = assertThrows(CertPathValidatorException.class, () -> validate(pki.endEntity(0x32)));
		// The failure must come from the revocation status, which the message shows by containing
		// "revoke"; the message is also the assertion text if this fails.
		assertTrue(e.getMessage().contains("revoke"), e.getMessage());
	}
}
