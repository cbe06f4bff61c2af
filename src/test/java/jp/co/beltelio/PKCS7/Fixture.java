/*
 * Each instance runs the JDK's keytool to create an RSA 2048 key and a self-signed certificate in
 * a PKCS #12 file under dir. It loads them back, wraps the certificate as the project's
 * Certificate, and writes PEM copies for openssl. The static helpers serialise and parse
 * X209Object values, look for openssl on PATH, run external commands in a directory, and find a
 * byte sequence inside an array.
 */
package jp.co.beltelio.PKCS7;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.co.beltelio.X209.X209Object;
import jp.co.beltelio.rfc2459.Certificate;

/**
 * Test data made by keytool: an RSA key with its self-signed certificate in a PKCS #12 file
 * (legacy algorithms: 3DES key bag, RC2-40 certificates, SHA-1 MAC), also as PEM files for openssl.
 */
public class Fixture {
	/**
	 * Both the keystore and the key entry use this password, so keytool, load and getKey all need
	 * the same value.
	 */
	public static final String PASSWORD = "secret";

	public final Path dir, p12, keyPem, certPem;
	public final PrivateKey key;
	public final X509Certificate x509;
	public final Certificate cert;

	public Fixture(Path dir, String cn) throws Exception {
		this.dir = dir;
		p12 = dir.resolve(cn + ".p12");
		// keytool is taken from the running JVM's java.home. -J passes the legacy PKCS #12
		// property to keytool's own JVM, and -validity 2 keeps the certificate valid for two days.
		run(dir, new File(System.getProperty("java.home"), "bin/keytool").getPath(),
			"-J-Dkeystore.pkcs12.legacy", "-genkeypair", "-keystore", p12.toString(),
			"-storetype", "PKCS12", "-storepass", PASSWORD, "-alias", cn, "-keyalg", "RSA",
			"-keysize", "2048", "-dname", "CN=" + cn + ",O=Beltelio,C=JP", "-validity", "2");
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(p12)) {
			ks.load(in, PASSWORD.toCharArray());
		}
		// keytool stored the entry under the alias cn, so it is read back with that name.
		key = (PrivateKey) ks.getKey(cn, PASSWORD.toCharArray());
		x509 = (X509Certificate) ks.getCertificate(cn);
		cert = new Certificate(x509);
		keyPem = write(cn + ".key", pem("PRIVATE KEY", key.getEncoded()));
		certPem = write(cn + ".pem", pem("CERTIFICATE", x509.getEncoded()));
	}

	public Path write(String name, byte[] data) throws Exception {
		return Files.write(dir.resolve(name), data);
	}

	/**
	 * The MIME encoder breaks lines every 64 characters and adds no separator at the end, hence
	 * the explicit "\n" before END. For example, 100 bytes become 136 characters, split into lines
	 * of 64, 64 and 8.
	 */
	static byte[] pem(String type, byte[] der) {
		return ("-----BEGIN " + type + "-----\n"
			+ Base64.getMimeEncoder(64, new byte[] { '\n' }).encodeToString(der)
			+ "\n-----END " + type + "-----\n").getBytes();
	}

	public static byte[] der(X209Object object) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		object.Store(out);
		return out.toByteArray();
	}

	/**
	 * The same object is returned so that a call can be chained, as in load(new ContentInfo(),
	 * der).getEnvelopedData().
	 */
	public static <T extends X209Object> T load(T object, byte[] der) throws Exception {
		object.Load(new ByteArrayInputStream(der));
		return object;
	}

	public static boolean hasOpenssl() {
		// Returns true when some PATH directory holds an executable file named exactly openssl.
		for (String p : System.getenv("PATH").split(File.pathSeparator)) {
			if (new File(p, "openssl").canExecute()) return true;
		}
		return false;
	}

	/** Runs a command in dir; returns its standard output, or throws with its output if it fails. */
	public static String run(Path dir, String... command) throws Exception {
		// Standard error is merged into standard output, so the failure message carries both.
		Process p = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
		// Closing stdin gives a command that reads input an immediate end of file instead of a
		// wait.
		p.getOutputStream().close();
		// All output is read before waiting, so a full pipe cannot stall the process.
		String out = new String(p.getInputStream().readAllBytes());
		// If the process is still running after 60 seconds, it is killed and the call throws.
		if (!p.waitFor(60, TimeUnit.SECONDS)) {
			p.destroyForcibly();
			throw new IllegalStateException("timed out: " + String.join(" ", command));
		}
		if (p.exitValue() != 0) {
			throw new IllegalStateException(String.join(" ", command) + " failed:\n" + out);
		}
		return out;
	}

	public static String openssl(Path dir, String... args) throws Exception {
		List<String> command = new ArrayList<>();
		command.add("openssl");
		command.addAll(List.of(args));
		return run(dir, command.toArray(new String[0]));
	}

	public static int indexOf(byte[] data, byte[] part) {
		outer:
		for (int i = 0; i + part.length <= data.length; i++) {
			for (int j = 0; j < part.length; j++) {
				if (data[i + j] != part[j]) continue outer;
			}
			return i;
		}
		// Throwing an AssertionError makes a missing sequence fail the calling test.
		throw new AssertionError("not found");
	}
}
