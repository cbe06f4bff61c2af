/*
 * Builds a PKCS #10 request, fills its subject and public key from a fixture certificate, and
 * signs it. The test then checks that openssl accepts it, that the project's own verify accepts it
 * only with the matching key, and that flipping one byte of the requested key makes verification
 * fail. request() builds new DER on each call, so the tests never share a mutated array.
 */
package jp.co.beltelio.PKCS10;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jp.co.beltelio.PKCS7.Fixture;

class CertificationRequestTest {
	@TempDir
	static Path dir;
	static Fixture me, other;

	/**
	 * The temp dir is static and keytool runs once per class, so both tests share the two key
	 * pairs.
	 */
	@BeforeAll
	static void keys() throws Exception {
		me = new Fixture(dir, "requester");
		other = new Fixture(dir, "other");
	}

	static byte[] request() throws Exception {
		CertificationRequest request = new CertificationRequest();
		request.request.subject = me.cert.subject();
		request.request.subjectPublicKeyInfo = me.cert.certificate.subjectPublicKeyInfo;
		request.sign(me.key);
		return Fixture.der(request);
	}

	@Test
	void requestVerifiesWithOpenssl() throws Exception {
		// The test is skipped, not failed, on a machine without openssl.
		assumeTrue(Fixture.hasOpenssl(), "openssl is not installed");
		Path in = me.write("request.der", request());
		// Fixture.openssl throws on a non-zero exit, so a rejected request fails here before the
		// output checks run.
		String out = Fixture.openssl(dir, "req", "-verify", "-noout", "-subject", "-inform", "DER", "-in", in.toString());
		assertTrue(out.contains("verify OK"), out);
		assertTrue(out.contains("CN = requester"), out);
	}

	@Test
	void requestVerifiesInProjectAndChangedByteFails() throws Exception {
		byte[] der = request();
		assertTrue(Fixture.load(new CertificationRequest(), der).verify(me.x509.getPublicKey()));
		assertFalse(Fixture.load(new CertificationRequest(), der).verify(other.x509.getPublicKey()));
		// a byte of the requested public key
		byte[] key = me.x509.getPublicKey().getEncoded();
		// Sixteen bytes from inside the encoded public key are located in the DER. Flipping their
		// lowest bit changes the signed content, so verifying with the right key must now fail.
		der[Fixture.indexOf(der, java.util.Arrays.copyOfRange(key, 100, 116))] ^= 1;
		assertFalse(Fixture.load(new CertificationRequest(), der).verify(me.x509.getPublicKey()));
	}
}
