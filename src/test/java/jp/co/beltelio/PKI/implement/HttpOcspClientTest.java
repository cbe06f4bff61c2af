/*
 * Tests HttpOcspClient against OCSP responders over HTTP. One responder is the OcspFixture's
 * server, whose revocations are set through Console commands. The other, when available, is an
 * openssl ocsp server started as a child process. Each test assigns its own OcspFixture to pki,
 * and the @AfterEach method uses it to stop the server and then clears the console state. The
 * checks cover good, revoked and unknown answers, a signed request sent by POST, and a response
 * signed with a key that does not match the responder certificate.
 */
package jp.co.beltelio.PKI.implement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import host.Console;
import jp.co.beltelio.PKI.OCSP;
import jp.co.beltelio.PKI.OperationAbortedException;
import jp.co.beltelio.rfc2459.Certificate;
import jp.co.beltelio.rfc2459.GeneralName;
import jp.co.beltelio.rfc2560.CertStatus;
import jp.co.beltelio.rfc2560.Request;

class HttpOcspClientTest {
	private OcspFixture pki;

	@AfterEach
	void stop() {
		pki.server.stop();
		// Undoes console commands such as ocsp revoke so they do not carry into the next test.
		Console.execute("ocsp clear");
	}

	private OCSP.Responses ask(Request[] requests) throws Exception {
		OCSPV1Protocol protocol = new OCSPV1Protocol();
		// With signature checking on, verify rejects a response the responder certificate does not
		// vouch for, which responseSignedByWrongKeyIsRefused relies on.
		protocol.setCheckSignature(true);
		return new HttpOcspClient(pki.server.url(), protocol).verify(requests);
	}

	@Test
	void verifyTellsGoodRevokedAndUnknown() throws Exception {
		pki = new OcspFixture(true);
		// Marks serial 0x2a revoked on the responder before the requests are sent.
		Console.execute("ocsp revoke 2a");
		OCSP.Responses responses = ask(new Request[] {
			OcspFixture.request(pki.ca, 0x29),
			OcspFixture.request(pki.ca, 0x2a),
			OcspFixture.request(pki.root, 0x29),	// an issuer the responder does not serve
		});
		// There is one answer per request, in request order, which the index checks below rely on.
		assertEquals(3, responses.response.length);
		assertEquals(CertStatus.GOOD, responses.response[0].certStatus.Type());
		assertEquals(CertStatus.REVOKED, responses.response[1].certStatus.Type());
		assertEquals(CertStatus.UNKNOWN, responses.response[2].certStatus.Type());
		assertEquals(0x2a, responses.response[1].certID.serialNumber.intValue());
		assertNotNull(responses.signer);
	}

	@Test
	void signedRequestIsAnsweredOverPost() throws Exception {
		pki = new OcspFixture(true);
		// with its signature and certificate the request is over the GET limit, so it is posted
		Certificate cert = new Certificate(pki.responder);
		OCSPV1Protocol protocol = new OCSPV1Protocol();
		// init supplies the requestor name and key pair needed to sign the request; the
		// certificate added next lets the responder check that signature.
		protocol.init(new GeneralName(cert.subject()), pki.responderKeys.getPrivate(), pki.responderKeys.getPublic());
		protocol.setAddSignatureForRequest(true);
		protocol.setAddCertificates(true, new Certificate[] {cert});
		// Serial 9 was never revoked, so GOOD shows that the posted request was answered normally.
		OCSP.Responses responses = new HttpOcspClient(pki.server.url(), protocol).verify(OcspFixture.request(pki.ca, 9));
		assertEquals(CertStatus.GOOD, responses.response[0].certStatus.Type());
	}

	@Test
	void responseSignedByWrongKeyIsRefused() throws Exception {
		// false makes the fixture's responder sign with a fresh key that does not match its
		// certificate, so the client's signature check aborts the call.
		pki = new OcspFixture(false);
		assertThrows(OperationAbortedException.class, () -> ask(new Request[] {OcspFixture.request(pki.ca, 5)}));
	}

	@Test
	@Timeout(60)
	void opensslResponderTellsGoodRevokedAndUnknown(@TempDir Path dir) throws Exception {
		// run returns false if openssl cannot be started or exits with an error, so the test is
		// skipped rather than failed.
		Assumptions.assumeTrue(run("openssl", "version"), "openssl is not installed");
		pki = new OcspFixture(true);
		// These lines use openssl's index format: status, expiry, revocation time, hex serial,
		// file and subject, separated by tabs. Serial 29 is valid and 2A is revoked, matching the
		// 0x29 and 0x2a requests below; 0x2b is not listed and comes back UNKNOWN.
		Files.writeString(dir.resolve("index.txt"),
			"V\t491231235959Z\t\t29\tunknown\t/CN=EE 41\n"
			+ "R\t491231235959Z\t240101000000Z\t2A\tunknown\t/CN=EE 42\n");
		Files.writeString(dir.resolve("ca.pem"), pem("CERTIFICATE", pki.ca.getEncoded()));
		Files.writeString(dir.resolve("responder.pem"), pem("CERTIFICATE", pki.responder.getEncoded()));
		// getEncoded gives the RSA private key in PKCS #8 form, which the PRIVATE KEY label
		// declares.
		Files.writeString(dir.resolve("responder.key"), pem("PRIVATE KEY", pki.responderKeys.getPrivate().getEncoded()));
		// -port 0 lets the system pick a free port, which is then read from openssl's output.
		Process openssl = new ProcessBuilder("openssl", "ocsp", "-index", "index.txt", "-port", "0",
			"-rsigner", "responder.pem", "-rkey", "responder.key", "-CA", "ca.pem")
			.directory(dir.toFile()).redirectErrorStream(true).start();
		try {
			// it prints "ACCEPT [::]:PORT PID=..." and then that it listens
			BufferedReader out = new BufferedReader(new InputStreamReader(openssl.getInputStream()));
			int port = 0;
			String line;
			// Reads until the listening line appears; a null line means openssl ended first.
			while ((line = out.readLine()) != null && !line.contains("waiting for OCSP client connections")) {
				// The greedy match takes the digits after the last colon, e.g. "ACCEPT [::]:43210
				// PID=7" gives 43210.
				Matcher accept = Pattern.compile("^ACCEPT .*:(\\d+)").matcher(line);
				if (accept.find()) {
					port = Integer.parseInt(accept.group(1));
				}
			}
			Assumptions.assumeTrue(line != null && port != 0, "openssl ocsp did not tell the port it listens on");
			OCSPV1Protocol protocol = new OCSPV1Protocol();
			protocol.setCheckSignature(true);
			HttpOcspClient client = new HttpOcspClient("http://127.0.0.1:" + port, protocol);
			assertEquals(CertStatus.GOOD, client.verify(OcspFixture.request(pki.ca, 0x29)).response[0].certStatus.Type());
			assertEquals(CertStatus.REVOKED, client.verify(OcspFixture.request(pki.ca, 0x2a)).response[0].certStatus.Type());
			assertEquals(CertStatus.UNKNOWN, client.verify(OcspFixture.request(pki.ca, 0x2b)).response[0].certStatus.Type());
		} finally {
			// destroy is followed by a bounded waitFor, so a server that ignores the signal cannot
			// hang the test indefinitely.
			openssl.destroy();
			openssl.waitFor(10, TimeUnit.SECONDS);
		}
	}

	private static String pem(String type, byte[] der) {
		// The MIME encoder breaks the Base64 into lines of at most 76 characters.
		return "-----BEGIN " + type + "-----\n" + Base64.getMimeEncoder().encodeToString(der)
			+ "\n-----END " + type + "-----\n";
	}

	private static boolean run(String... command) {
		try {
			Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
			// Drains the output first, so the process cannot block on a full pipe before waitFor.
			p.getInputStream().readAllBytes();
			// Returns false on a timeout as well as on a non-zero exit; any exception while
			// starting or reading also gives false.
			return p.waitFor(10, TimeUnit.SECONDS) && p.exitValue() == 0;
		} catch (Exception e) {
			return false;
		}
	}
}
