/*
 * Checks that an OCSP request built by OCSPV1Protocol as a client survives DER encoding and is
 * accepted or refused by a second OCSPV1Protocol acting as a responder with signature checking on.
 * sent() builds the request, stores it and loads it back, so the responder sees only what the
 * encoding carries. checking() gives a fresh responder for each assertion.
 */
package jp.co.beltelio.PKI;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import org.junit.jupiter.api.Test;

import jp.co.beltelio.PKI.implement.OCSPV1Protocol;
import jp.co.beltelio.PKI.implement.OcspFixture;
import jp.co.beltelio.rfc2459.Certificate;
import jp.co.beltelio.rfc2459.GeneralName;
import jp.co.beltelio.rfc2560.OCSPRequest;
import jp.co.beltelio.rfc2560.Request;

class OCSPProtocolTest {
	/**
	 * Made once per test instance; the requester certificate and the signature both use it.
	 */
	private final KeyPair keys = OcspFixture.keys();
	private final X509Certificate requester;

	OCSPProtocolTest() throws Exception {
		// Subject and issuer are both CN=Requester, and the certificate is signed with its own
		// private key.
		requester = OcspFixture.issue("CN=Requester", keys.getPublic(), "CN=Requester", keys.getPrivate(), 1, false, null);
	}

	/** A request as the responder receives it: built by a client protocol, sent as DER. */
	private OCSPRequest sent(boolean signed, PrivateKey key) throws Exception {
		Certificate cert = new Certificate(requester);
		OCSPV1Protocol client = new OCSPV1Protocol();
		// The signing key is a parameter, so a test can sign with a key that does not match the
		// certificate.
		client.init(new GeneralName(cert.subject()), key, keys.getPublic());
		client.setAddSignatureForRequest(signed);
		// Attaches the requester's own certificate to the request.
		client.setAddCertificates(true, new Certificate[] {cert});
		// The request is for serial number 7, which the responder must report back.
		OCSPRequest request = client.sendRequest(new Request[] {OcspFixture.request(requester, 7)});

		// Round trip through DER, so fields kept only in memory cannot make the test pass.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		request.Store(out);
		OCSPRequest received = new OCSPRequest();
		received.Load(new ByteArrayInputStream(out.toByteArray()));
		return received;
	}

	private static OCSPProtocol checking() {
		OCSPV1Protocol responder = new OCSPV1Protocol();
		// Without this the responder would not check the signature, and the refusal cases below
		// would not apply.
		responder.setCheckSignature(true);
		return responder;
	}

	@Test
	void signedRequestIsReadByResponder() throws Exception {
		Request[] list = checking().recvRequest(sent(true, keys.getPrivate()));
		assertEquals(1, list.length);
		assertEquals(7, list[0].reqCert.serialNumber.intValue());
	}

	@Test
	void unsignedOrWronglySignedRequestIsRefused() throws Exception {
		OCSPRequest unsigned = sent(false, keys.getPrivate());
		// Signed with a new key pair's private key, which does not match the attached certificate.
		OCSPRequest wrong = sent(true, OcspFixture.keys().getPrivate());
		// recvRequest reports every refusal as a malformed request
		assertThrows(MalformedRequestException.class, () -> checking().recvRequest(unsigned));
		assertThrows(MalformedRequestException.class, () -> checking().recvRequest(wrong));
		// a signer's certificate is not trusted without a trust anchor
		OCSPProtocol validating = checking();
		// Adds a check of the signer's certificate, which fails here because the self-signed
		// requester has no trust anchor.
		validating.setCertificateValidationCheck(true);
		assertThrows(MalformedRequestException.class, () -> validating.recvRequest(sent(true, keys.getPrivate())));
	}
}
