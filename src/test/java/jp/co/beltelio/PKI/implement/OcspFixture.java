package jp.co.beltelio.PKI.implement;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;

import jp.co.beltelio.rfc2459.Certificate;
import jp.co.beltelio.rfc2459.Name;
import jp.co.beltelio.rfc2560.Request;
import ocsp.OcspResponder;
import sun.security.x509.AccessDescription;
import sun.security.x509.AlgorithmId;
import sun.security.x509.AuthorityInfoAccessExtension;
import sun.security.x509.BasicConstraintsExtension;
import sun.security.x509.CertificateAlgorithmId;
import sun.security.x509.CertificateExtensions;
import sun.security.x509.CertificateSerialNumber;
import sun.security.x509.CertificateValidity;
import sun.security.x509.CertificateVersion;
import sun.security.x509.CertificateX509Key;
import sun.security.x509.GeneralName;
import sun.security.x509.URIName;
import sun.security.x509.X500Name;
import sun.security.x509.X509CertImpl;
import sun.security.x509.X509CertInfo;

/**
 * Test PKI made with the JDK: a root, a CA under it whose certificates the stand-in responder
 * answers for, and the responder's own certificate under the root (no OCSP pointer, so it is not
 * asked about itself). Certificates issued here name the responder in their AIA extension.
 */
public class OcspFixture {
	/**
	 * Fresh RSA keys for every fixture.
	 */
	public final KeyPair rootKeys = keys(), caKeys = keys(), responderKeys = keys();
	public final X509Certificate root, ca, responder;
	public final OcspResponder server;

	/** Starts a stand-in responder that signs with signKey. */
	public OcspFixture(boolean rightKey) throws Exception {
		// Self-signed root, serial 1, a CA with no OCSP pointer.
		root = issue("CN=Root,O=Example,C=JP", rootKeys.getPublic(), "CN=Root,O=Example,C=JP", rootKeys.getPrivate(), 1, true, null);
		// Serial 2 under the root, not a CA.
		responder = issue("CN=Responder,O=Example,C=JP", responderKeys.getPublic(), "CN=Root,O=Example,C=JP", rootKeys.getPrivate(), 2, false, null);
		// The responder only needs the CA's name and key, so it starts from a first CA certificate;
		// the one used afterwards has the same name and key and points at the started responder.
		X509Certificate first = issue("CN=CA,O=Example,C=JP", caKeys.getPublic(), "CN=Root,O=Example,C=JP", rootKeys.getPrivate(), 3, true, null);
		// With rightKey false, the responder signs with a fresh key unrelated to its certificate,
		// so clients that check signatures refuse its answers.
		PrivateKey signKey = rightKey ? responderKeys.getPrivate() : keys().getPrivate();
		// Port 0 picks a free port. The chain sent with answers is the responder's certificate,
		// then the root.
		server = OcspResponder.start(0, first, signKey, new X509Certificate[] {responder, root});
		// Same subject, key and serial 3 as first. Only now is the URL known for its AIA.
		ca = issue("CN=CA,O=Example,C=JP", caKeys.getPublic(), "CN=Root,O=Example,C=JP", rootKeys.getPrivate(), 3, true, server.url());
	}

	/** An end-entity certificate from the CA, with the responder in its AIA. */
	public X509Certificate endEntity(int serial) throws Exception {
		// The serial also names the subject: 41 gives "CN=EE 41". Each call makes a new key.
		return issue("CN=EE " + serial + ",O=Example,C=JP", keys().getPublic(), "CN=CA,O=Example,C=JP", caKeys.getPrivate(), serial, false, server.url());
	}

	/** The OCSP question about a serial issued by the holder of cert. */
	public static Request request(X509Certificate issuer, long serial) {
		Name name = new Certificate(issuer).subject();
		return new Request(name, issuer.getPublicKey(), BigInteger.valueOf(serial));
	}

	public static KeyPair keys() {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			// 1024 bits keeps generation quick; these keys only live for a test run.
			generator.initialize(1024);
			return generator.generateKeyPair();
		} catch (Exception e) {
			// Wrapped unchecked so keys() can initialise fields directly.
			throw new RuntimeException(e);
		}
	}

	public static X509Certificate issue(String subject, PublicKey key, String issuer, PrivateKey issuerKey,
		long serial, boolean isCA, String ocspUrl) throws Exception
	{
		X509CertInfo info = new X509CertInfo();
		info.set(X509CertInfo.VERSION, new CertificateVersion(CertificateVersion.V3));
		info.set(X509CertInfo.SERIAL_NUMBER, new CertificateSerialNumber(BigInteger.valueOf(serial)));
		info.set(X509CertInfo.ALGORITHM_ID, new CertificateAlgorithmId(AlgorithmId.get("SHA256withRSA")));
		info.set(X509CertInfo.SUBJECT, new X500Name(subject));
		info.set(X509CertInfo.ISSUER, new X500Name(issuer));
		info.set(X509CertInfo.KEY, new CertificateX509Key(key));
		long now = System.currentTimeMillis();
		// Valid from an hour ago (3600000 ms) to a day ahead (86400000 ms), so small clock
		// differences between processes do not make it not yet valid.
		info.set(X509CertInfo.VALIDITY, new CertificateValidity(new Date(now - 3600000L), new Date(now + 86400000L)));
		CertificateExtensions extensions = new CertificateExtensions();
		// The extension is critical only for CAs; -1 sets no path length limit.
		extensions.set(BasicConstraintsExtension.NAME, new BasicConstraintsExtension(isCA, isCA, -1));
		if (ocspUrl != null) {
			extensions.set(AuthorityInfoAccessExtension.NAME, new AuthorityInfoAccessExtension(List.of(
				new AccessDescription(AccessDescription.Ad_OCSP_Id, new GeneralName(new URIName(ocspUrl))))));
		}
		info.set(X509CertInfo.EXTENSIONS, extensions);
		X509CertImpl cert = new X509CertImpl(info);
		cert.sign(issuerKey, "SHA256withRSA");
		// read back from DER, as a received certificate is
		return (X509Certificate)CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(cert.getEncoded()));
	}
}
