/*
 * Builds a CA certificate and a CRL by running the JDK's keytool in a temporary directory, then
 * reads them back through the JDK's KeyStore and CertificateFactory so project parsers can be
 * compared with the JDK's. make() is synchronized and returns early once certificate is set, so
 * tests sharing the fixture run keytool once per JVM. Every keytool call gets the same keystore
 * options, and the directory's files are deleted after the last step.
 */
package jp.co.beltelio.rfc2459;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A CA certificate (DER and PEM) and a CRL made by the JDK's keytool, once per test run.
 */
final class KeytoolFixture {
	/**
	 * The distinguished name mixes a multi-valued RDN, an escaped comma and an EMAILADDRESS
	 * attribute.
	 */
	static final String DN = "CN=Test CA, OU=Dev+L=Tokyo, O=Example\\, Inc., C=JP, EMAILADDRESS=ca@example.com";

	static final String PASSWORD = "changeit";

	static byte[] certificate;
	static byte[] certificatePem;
	static byte[] crl;
	static X509Certificate jdkCertificate;
	static X509CRL jdkCrl;

	private static Path dir;

	static synchronized void make() throws Exception {
		// certificate is assigned late, after the keystore is read, so a failure in an earlier
		// step leaves it null and the next call starts over.
		if (certificate != null) {
			return;
		}
		dir = Files.createTempDirectory("keytool");
		dir.toFile().deleteOnExit();
		keytool("-genkeypair", "-alias", "ca", "-keyalg", "RSA", "-keysize", "1024", "-validity", "30",
			"-dname", DN, "-ext", "bc:c", "-ext", "ku:c=keyCertSign,cRLSign",
			"-ext", "san=dns:ca.example,email:ca@example.com,ip:10.0.0.1",
			"-ext", "crldp=uri:http://crl.example/ca.crl");
		certificatePem = keytool("-exportcert", "-rfc", "-alias", "ca", "-file", "ca.pem");
		// Revokes the serials given by the -id options, in a CRL signed under the ca alias.
		crl = keytool("-gencrl", "-alias", "ca", "-id", "5", "-id", "1234567:1", "-file", "ca.crl");
		KeyStore store = KeyStore.getInstance("PKCS12");
		// keytool wrote the keystore as ks.p12 in dir, the working directory of every process.
		try (InputStream in = Files.newInputStream(dir.resolve("ks.p12"))) {
			store.load(in, PASSWORD.toCharArray());
		}
		jdkCertificate = (X509Certificate)store.getCertificate("ca");
		// The DER comes from the JDK's loaded certificate, since only the PEM export was written
		// to a file.
		certificate = jdkCertificate.getEncoded();
		CertificateFactory factory = CertificateFactory.getInstance("X.509");
		jdkCrl = (X509CRL)factory.generateCRL(new ByteArrayInputStream(crl));
		// Empties the directory, because deleteOnExit removes a directory only if it is empty.
		for (File f : dir.toFile().listFiles()) {
			f.delete();
		}
	}

	/**
	 * Runs keytool on the fixture's keystore and returns the file named after -file, if any.
	 */
	private static byte[] keytool(String... args) throws Exception {
		List<String> command = new ArrayList<>();
		// keytool is taken from the running JDK's java.home, so it matches the test JVM.
		command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool");
		command.addAll(Arrays.asList(args));
		// Appended after the caller's arguments, so every call names the same keystore, type and
		// password and never waits for input.
		command.addAll(Arrays.asList("-keystore", "ks.p12", "-storetype", "PKCS12", "-storepass", PASSWORD, "-noprompt"));
		Process p = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true)
			.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		// A timeout or a nonzero exit both throw; exitValue is read only after waitFor returned
		// true, thanks to the short-circuit.
		if (!p.waitFor(60, TimeUnit.SECONDS) || p.exitValue() != 0) {
			p.destroy();
			throw new IllegalStateException("keytool failed: " + command);
		}
		// The name after -file, resolved against dir, is the output to read; calls without -file
		// return null.
		int file = command.indexOf("-file");
		return file < 0 ? null : Files.readAllBytes(dir.resolve(command.get(file + 1)));
	}

	private KeytoolFixture() {
	}
}
