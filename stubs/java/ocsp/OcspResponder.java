package ocsp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import host.Console;
import jp.co.beltelio.PKI.InternalErrorException;
import jp.co.beltelio.PKI.SignRequiredException;
import jp.co.beltelio.PKI.TryLaterException;
import jp.co.beltelio.PKI.UnauthrizedException;
import jp.co.beltelio.PKI.implement.OCSPV1Protocol;
import jp.co.beltelio.X209.GeneralizedTime;
import jp.co.beltelio.X209.ObjectID;
import jp.co.beltelio.base64.Base64;
import jp.co.beltelio.rfc2459.Certificate;
import jp.co.beltelio.rfc2459.GeneralName;
import jp.co.beltelio.rfc2459.Name;
import jp.co.beltelio.rfc2560.CertID;
import jp.co.beltelio.rfc2560.CertStatus;
import jp.co.beltelio.rfc2560.OCSPRequest;
import jp.co.beltelio.rfc2560.OCSPResponse;
import jp.co.beltelio.rfc2560.Request;
import jp.co.beltelio.rfc2560.SingleResponse;

/**
 * Stand-in for an outside OCSP responder (RFC 2560 over HTTP, POST or GET), served by the JDK's
 * com.sun.net.httpserver on 127.0.0.1. Each request is decoded and answered through the project's
 * own responder side (OCSPV1Protocol.recvRequest / sendResponse, which signs the response):
 * a certificate whose CertID names another issuer than the responder's CA is unknown, one whose
 * serial the run has revoked is revoked, any other is good.
 * <p>
 * Console lines: "ocsp revoke SERIAL" (hex) revokes a serial from now on, "ocsp clear" forgets
 * all revocations, "ocsp start PORT PKCS12-FILE PASSWORD" starts a responder whose key and
 * certificate are the file's first key entry; the CA it answers for is the next certificate of
 * that entry's chain (or the responder's own certificate when the chain has no other).
 * Each answer is printed as one line "[ocsp] SERIAL STATUS".
 */
public class OcspResponder implements HttpHandler {

	/** Revoked serial (BigInteger) to the Date it was revoked. */
	private static final Map revoked = new HashMap();

	static {
		Console.on("ocsp", OcspResponder::command);
	}

	private final HttpServer server;
	private final OCSPV1Protocol protocol = new OCSPV1Protocol();
	private final CertID issuer;

	/**
	 * Starts a responder on 127.0.0.1 (port 0 picks a free one). It answers for the certificates
	 * issued by ca, signs with key and names certs[0] as the responder; all certs go into each
	 * response.
	 */
	public static OcspResponder start(int port, X509Certificate ca, PrivateKey key, X509Certificate[] certs)
		throws Exception
	{
		return new OcspResponder(port, ca, key, certs);
	}

	private OcspResponder(int port, X509Certificate ca, PrivateKey key, X509Certificate[] certs) throws Exception {
		issuer = new CertID(name(ca.getSubjectX500Principal().getEncoded()), ca.getPublicKey(), BigInteger.ZERO);

		Certificate[] list = new Certificate[certs.length];
		for (int i = 0; i < certs.length; i++) {
			list[i] = new Certificate(certs[i]);
		}
		protocol.init(new GeneralName(name(certs[0].getSubjectX500Principal().getEncoded())), key, certs[0].getPublicKey());
		protocol.setAddCertificates(true, list);

		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
		server.start();
	}

	/** The responder's URL, http://127.0.0.1:PORT/ */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	public static void revoke(BigInteger serial) {
		synchronized (revoked) {
			revoked.put(serial, new Date());
		}
	}

	public static void clear() {
		synchronized (revoked) {
			revoked.clear();
		}
	}

	private static void command(String args) throws Exception {
		String[] word = args.split("\\s+");
		if (word[0].equals("revoke")) {
			revoke(new BigInteger(word[1], 16));
		} else if (word[0].equals("clear")) {
			clear();
		} else if (word[0].equals("start")) {
			KeyStore store = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(word[2])) {
				store.load(in, word[3].toCharArray());
			}
			String alias = null;
			for (java.util.Enumeration e = store.aliases(); e.hasMoreElements() && alias == null;) {
				String a = (String)e.nextElement();
				if (store.isKeyEntry(a)) {
					alias = a;
				}
			}
			java.security.cert.Certificate[] chain = store.getCertificateChain(alias);
			X509Certificate[] certs = Arrays.copyOf(chain, chain.length, X509Certificate[].class);
			PrivateKey key = (PrivateKey)store.getKey(alias, word[3].toCharArray());
			OcspResponder responder = start(Integer.parseInt(word[1]), certs[Math.min(1, certs.length - 1)], key, certs);
			System.out.println("[ocsp] responder at " + responder.url());
		} else {
			throw new IllegalArgumentException("ocsp revoke SERIAL | clear | start PORT PKCS12-FILE PASSWORD");
		}
	}

	private static Name name(byte[] der) throws IOException {
		Name name = new Name();
		name.Load(new ByteArrayInputStream(der));
		return name;
	}

	public void handle(HttpExchange exchange) throws IOException {
		byte[] der;
		if (exchange.getRequestMethod().equals("POST")) {
			der = exchange.getRequestBody().readAllBytes();
		} else {
			// GET: the base64 request follows the context path, URL-encoded (RFC 2560 A.1.1).
			String path = exchange.getRequestURI().getRawPath().substring(1);
			der = new Base64().decode(URLDecoder.decode(path, "UTF-8").getBytes("US-ASCII"));
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			answer(der).Store(out);
		} catch (Exception e) {
			throw new IOException(e.toString());
		}
		byte[] body = out.toByteArray();
		exchange.getResponseHeaders().set("Content-Type", "application/ocsp-response");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream stream = exchange.getResponseBody();
		stream.write(body);
		stream.close();
	}

	/**
	 * The OCSPResponse to one DER request; a request that does not decode is malformedRequest (1).
	 */
	private OCSPResponse answer(byte[] der) {
		OCSPResponse response = new OCSPResponse();
		try {
			OCSPRequest request = new OCSPRequest();
			request.Load(new ByteArrayInputStream(der));
			Request[] list = protocol.recvRequest(request);

			SingleResponse[] singles = new SingleResponse[list.length];
			for (int i = 0; i < list.length; i++) {
				singles[i] = status(list[i].reqCert);
			}
			response.responseBytes = protocol.sendResponse(singles, request);
			response.Enable("explicitResponseBytes");
			response.responseStatus = 0;
		} catch (InternalErrorException e) {
			response.responseStatus = 2;
		} catch (TryLaterException e) {
			response.responseStatus = 3;
		} catch (SignRequiredException e) {
			response.responseStatus = 5;
		} catch (UnauthrizedException e) {
			response.responseStatus = 6;
		} catch (Exception e) {
			response.responseStatus = 1;
		}
		if (response.responseStatus != 0) {
			System.out.println("[ocsp] request refused with status " + response.responseStatus);
		}
		return response;
	}

	private SingleResponse status(CertID id) throws Exception {
		SingleResponse single = new SingleResponse();
		single.certID = id;

		Date revokedAt;
		synchronized (revoked) {
			revokedAt = (Date)revoked.get(id.serialNumber);
		}
		if (!id.hashAlgorithm.algorithm.equals(ObjectID.SHA1)
			|| !Arrays.equals(id.issuerNameHash, issuer.issuerNameHash)
			|| !Arrays.equals(id.issuerKeyHash, issuer.issuerKeyHash)) {
			single.certStatus.Enable(128, CertStatus.UNKNOWN);
		} else if (revokedAt != null) {
			single.certStatus.revoked.revocationTime = new GeneralizedTime(revokedAt);
			single.certStatus.Enable(128, CertStatus.REVOKED);
		} else {
			single.certStatus.Enable(128, CertStatus.GOOD);
		}
		System.out.println("[ocsp] " + id.serialNumber.toString(16) + " " + single.certStatus);
		return single;
	}
}
