/*
 * Builds shared PKI data once per JVM by running keytool as a subprocess, makes a CRL with the
 * JDK's internal CRL classes, and serves that CRL over a loopback HTTP server. make() is
 * synchronized and returns at once when crlDer is already set, so any number of tests may call it.
 * The server starts first, because its port goes into the end-entity certificate's distribution
 * point. Its handler reads crlDer only when a request comes in. Every keytool call works on one
 * PKCS #12 store in a temp directory, which is emptied and deleted at the end.
 */
package jp.co.beltelio.security.cert;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.sun.net.httpserver.HttpServer;

import jp.co.beltelio.security.SecurityProvider;
import sun.security.x509.X500Name;
import sun.security.x509.X509CRLEntryImpl;
import sun.security.x509.X509CRLImpl;

/**
 * Test data made once per run by the JDK's keytool: a root, a CA it certified and two
 * end-entity certificates the CA issued, one whose CRL distribution point is an http URL on a
 * local HTTP server, one whose distribution point is the CA's directory name; and a CRL of the
 * CA revoking both, made by the JDK and served at that URL.
 */
final class TestCA {
	static final String ROOT_DN = "CN=Test Root,O=Beltelio Test";
	static final String CA_DN = "CN=Test CA,O=Beltelio Test";
	static final String STOREPASS = "secret";

	static Provider provider;
	static byte[] rootDer;
	static byte[] caDer;
	static byte[] eeDer;
	static byte[] eeDirDer;
	/**
	 * An end-entity certificate from the same request, carrying a critical extension that no one
	 * knows.
	 */
	static byte[] eeCriticalDer;
	static byte[] crlDer;
	/**
	 * The CA's private key, read back from the keytool store.
	 */
	static PrivateKey caKey;
	/**
	 * The loopback URL whose port is chosen when the server starts.
	 */
	static String crlUrl;

	private static Path dir;

	private TestCA() {}

	static synchronized void make() throws Exception {
		// crlDer is set near the end of make, so a completed run is not repeated.
		if (crlDer != null)
			return;
		// An already registered instance of the provider is reused rather than added a second
		// time.
		provider = Security.getProvider(SecurityProvider.NAME);
		if (provider == null) {
			provider = new SecurityProvider();
			Security.addProvider(provider);
		}
		dir = Files.createTempDirectory("testca");
		// Port 0 lets the system pick a free port on the loopback address.
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/ca.crl", exchange -> {
			// The length is declared up front as the CRL's byte count.
			exchange.sendResponseHeaders(200, crlDer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(crlDer);
			}
		});
		http.start();
		crlUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/ca.crl";
		// The server stays up for the whole run and stops only when the JVM exits.
		Runtime.getRuntime().addShutdownHook(new Thread(() -> http.stop(0)));

		// bc:c marks the root as a CA.
		keytool("-genkeypair", "-alias", "root", "-keyalg", "RSA", "-keysize", "1024", "-dname", ROOT_DN, "-ext", "bc:c");
		keytool("-genkeypair", "-alias", "ca", "-keyalg", "RSA", "-keysize", "1024", "-dname", CA_DN);
		keytool("-certreq", "-alias", "ca", "-file", "ca.csr");
		// The root signs the CA's request; the returned bytes are the CA certificate.
		caDer = keytool("-gencert", "-alias", "root", "-infile", "ca.csr", "-outfile", "ca.der", "-ext", "bc:c");
		keytool("-genkeypair", "-alias", "ee", "-keyalg", "RSA", "-keysize", "1024", "-dname", "CN=Test EE,O=Beltelio Test");
		keytool("-certreq", "-alias", "ee", "-file", "ee.csr");
		// The end-entity certificate's distribution point is the HTTP URL of the CRL.
		eeDer = keytool("-gencert", "-alias", "ca", "-infile", "ee.csr", "-outfile", "ee.der", "-ext", "crl=uri:" + crlUrl);
		X509Certificate ca = (X509Certificate)CertificateFactory.getInstance("X.509", "SUN").generateCertificate(new java.io.ByteArrayInputStream(caDer));
		// CRLDistributionPoints: one point whose fullName is the CA's directoryName [4]
		byte[] dirName = tlv(0x30, tlv(0x30, tlv(0xa0, tlv(0xa0, tlv(0xa4, ca.getSubjectX500Principal().getEncoded())))));
		// The same request is signed again, so all three end-entity certificates share one key;
		// the extension is given by its OID as raw hex DER.
		eeDirDer = keytool("-gencert", "-alias", "ca", "-infile", "ee.csr", "-outfile", "eedir.der", "-sigalg", "SHA1withRSA", "-ext", "2.5.29.31=" + hex(dirName));
		// a critical extension that no one knows (a NULL under 1.2.3.4)
		eeCriticalDer = keytool("-gencert", "-alias", "ca", "-infile", "ee.csr", "-outfile", "eecrit.der", "-ext", "1.2.3.4:critical=0500");

		// The key store that keytool wrote is read back to get the CA key and the root
		// certificate.
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(dir.resolve("ks.p12").toFile())) {
			store.load(in, STOREPASS.toCharArray());
		}
		caKey = (PrivateKey)store.getKey("ca", STOREPASS.toCharArray());
		rootDer = store.getCertificate("root").getEncoded();

		CertificateFactory jdk = CertificateFactory.getInstance("X.509", "SUN");
		// The two serials are read from the certificates themselves, so the CRL revokes exactly
		// them.
		BigInteger eeSerial = ((X509Certificate)jdk.generateCertificate(new java.io.ByteArrayInputStream(eeDer))).getSerialNumber();
		BigInteger eeDirSerial = ((X509Certificate)jdk.generateCertificate(new java.io.ByteArrayInputStream(eeDirDer))).getSerialNumber();
		Date now = new Date();
		// Issued by the CA's name, valid from a minute ago to a day ahead, revoking both
		// certificates as of now.
		X509CRLImpl crl = new X509CRLImpl(new X500Name(ca.getSubjectX500Principal().getName()),
				new Date(now.getTime() - 60000), new Date(now.getTime() + 86400000L),
				new X509CRLEntryImpl[] {new X509CRLEntryImpl(eeSerial, now), new X509CRLEntryImpl(eeDirSerial, now)});
		crl.sign(caKey, "SHA256withRSA");
		crlDer = crl.getEncoded();

		// Every file in the directory is removed first, since the directory must be empty to
		// delete.
		try (java.util.stream.Stream<Path> files = Files.list(dir)) {
			for (Path file : (Iterable<Path>)files::iterator)
				Files.delete(file);
		}
		Files.delete(dir);
	}

	/** Runs keytool on the run's PKCS #12 key store; returns the bytes of the -file/-outfile it wrote. */
	private static byte[] keytool(String... args) throws Exception {
		List<String> command = new ArrayList<>();
		// The keytool of the JDK running the tests.
		command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool");
		command.addAll(Arrays.asList("-J-XX:TieredStopAtLevel=1", "-J-XX:+UseSerialGC"));
		command.addAll(Arrays.asList(args));
		// Every call shares the store ks.p12 and its password in the run's directory.
		command.addAll(Arrays.asList("-keystore", "ks.p12", "-storetype", "PKCS12", "-storepass", STOREPASS));
		// Only key-making and signing commands take a validity, here 30 days.
		if (args[0].equals("-genkeypair") || args[0].equals("-gencert"))
			command.addAll(Arrays.asList("-validity", "30"));
		Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
		// Standard input is closed, so a prompt reads end of input instead of waiting.
		process.getOutputStream().close();
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// All output is read before waiting, so a full pipe cannot stall keytool.
		process.getInputStream().transferTo(output);
		// A timeout or a non-zero exit throws, with keytool's output in the message.
		if (!process.waitFor(60, TimeUnit.SECONDS) || process.exitValue() != 0)
			throw new IllegalStateException("keytool " + String.join(" ", args) + ": " + output);
		// The first -file or -outfile argument names the result; -certreq returns its request
		// bytes, and other commands return null.
		for (int i = 0; i < args.length - 1; i++)
			if (args[i].equals("-file") || args[i].equals("-outfile"))
				return Files.readAllBytes(dir.resolve(args[i + 1]));
		return null;
	}

	static String pem(String type, byte[] der) {
		// Base64 in 64-character lines joined by "\n".
		return "-----BEGIN " + type + "-----\n" + Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(der)
				+ "\n-----END " + type + "-----\n";
	}

	private static byte[] tlv(int tag, byte[] content) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(tag);
		// Lengths up to 127 fit in one byte; up to 255 they take 0x81 and one byte, and content
		// must stay under 256 bytes for this form.
		if (content.length > 127) {
			out.write(0x81);
		}
		out.write(content.length);
		out.writeBytes(content);
		return out.toByteArray();
	}

	private static String hex(byte[] data) {
		StringBuilder s = new StringBuilder();
		for (byte b : data)
			s.append(String.format("%02x", b & 0xff));
		return s.toString();
	}
}
