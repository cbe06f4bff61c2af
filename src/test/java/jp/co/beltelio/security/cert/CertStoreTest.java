/*
 * Tests the provider's LDAP and CRLDP CertStore types against an in-memory LDAP directory started
 * once for the class. The directory holds one CA entry with the CA certificate and the CRL as
 * binary attributes, taken from TestCA along with the ee and eeDir certificates. The LDAP store
 * answers selectors by subject or issuer. The CRLDP store reads distribution points from the
 * certificate set on an X509CRLSelector and fetches by URL or, for a directory name, over LDAP
 * with the given parameters. The directory is shut down after all tests.
 */
package jp.co.beltelio.security.cert;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.InvalidAlgorithmParameterException;
import java.security.cert.CRL;
import java.security.cert.CRLSelector;
import java.security.cert.CertStore;
import java.security.cert.CertStoreException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.LDAPCertStoreParameters;
import java.security.cert.X509CRLSelector;
import java.security.cert.X509CertSelector;
import java.util.Collection;

import javax.security.auth.x500.X500Principal;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.Entry;

class CertStoreTest {
	static InMemoryDirectoryServer directory;
	/**
	 * Holds the loopback host and the port the directory actually bound, set after it starts
	 * listening.
	 */
	static LDAPCertStoreParameters ldap;
	static java.security.cert.X509Certificate ee;
	static java.security.cert.X509Certificate eeDir;

	/** A local LDAP directory holding the CA's certificate and CRL in its entry. */
	@BeforeAll
	static void startDirectory() throws Exception {
		// TestCA.make runs first, because the directory entries take its encodings.
		TestCA.make();
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("o=Beltelio Test");
		// With no schema the server checks entries against none, so the entries below need only
		// the attributes shown.
		config.setSchema(null);
		// Port 0 lets the system choose a free loopback port, which getListenPort reads back
		// below.
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
		directory = new InMemoryDirectoryServer(config);
		directory.add(new Entry("o=Beltelio Test", new Attribute("objectClass", "organization"), new Attribute("o", "Beltelio Test")));
		directory.add(new Entry("cn=Test CA,o=Beltelio Test", new Attribute("objectClass", "certificationAuthority"),
				new Attribute("cn", "Test CA"), new Attribute("cACertificate;binary", TestCA.caDer),
				new Attribute("certificateRevocationList;binary", TestCA.crlDer)));
		directory.startListening();
		ldap = new LDAPCertStoreParameters("127.0.0.1", directory.getListenPort());
		CertificateFactory factory = CertificateFactory.getInstance("X.509", TestCA.provider);
		// Parsed with TestCA's provider; the CRLDP tests set them on selectors.
		ee = (java.security.cert.X509Certificate)factory.generateCertificate(new ByteArrayInputStream(TestCA.eeDer));
		eeDir = (java.security.cert.X509Certificate)factory.generateCertificate(new ByteArrayInputStream(TestCA.eeDirDer));
	}

	@AfterAll
	static void stopDirectory() {
		directory.shutDown(true);
	}

	static CRL only(Collection<? extends CRL> crls) {
		// Fails unless exactly one CRL came back, then returns it.
		assertEquals(1, crls.size());
		return crls.iterator().next();
	}

	@Test
	void ldapCertStoreFindsTheCertificateAndCrl() throws Exception {
		CertStore store = CertStore.getInstance("LDAP", ldap, TestCA.provider);
		// The store reports the provider it was requested from.
		assertEquals(TestCA.provider, store.getProvider());

		X509CertSelector certs = new X509CertSelector();
		certs.setSubject(new X500Principal(TestCA.CA_DN));
		Collection<? extends Certificate> found = store.getCertificates(certs);
		assertEquals(1, found.size());
		assertArrayEquals(TestCA.caDer, found.iterator().next().getEncoded());

		X509CRLSelector crls = new X509CRLSelector();
		crls.addIssuer(new X500Principal(TestCA.CA_DN));
		assertArrayEquals(TestCA.crlDer, ((java.security.cert.X509CRL)only(store.getCRLs(crls))).getEncoded());

		// A subject absent from the directory gives an empty collection, not an exception.
		certs.setSubject(new X500Principal("CN=Nobody,O=Beltelio Test"));
		assertTrue(store.getCertificates(certs).isEmpty());

		int closed;
		// Binding port 0 and closing the socket yields a loopback port on which nothing listens.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closed = socket.getLocalPort();
		}
		// An unreachable server already fails at getInstance, with
		// InvalidAlgorithmParameterException.
		assertThrows(InvalidAlgorithmParameterException.class,
				() -> CertStore.getInstance("LDAP", new LDAPCertStoreParameters("127.0.0.1", closed), TestCA.provider));
	}

	@Test
	void crldpCertStoreFetchesTheCrlFromTheUrl() throws Exception {
		// Even with null parameters the store can fetch URL distribution points.
		CertStore store = CertStore.getInstance("CRLDP", null, TestCA.provider);
		X509CRLSelector selector = new X509CRLSelector();
		// The CRL is found through ee's distribution points, and it must list ee as revoked.
		selector.setCertificateChecking(ee);
		java.security.cert.X509CRL crl = (java.security.cert.X509CRL)only(store.getCRLs(selector));
		assertArrayEquals(TestCA.crlDer, crl.getEncoded());
		assertTrue(crl.isRevoked(ee));
	}

	@Test
	void crldpCertStoreLooksUpADirectoryNameOverLdap() throws Exception {
		// The LDAP parameters give the store a directory to query for eeDir's directory-name
		// distribution point.
		CertStore store = CertStore.getInstance("CRLDP", ldap, TestCA.provider);
		X509CRLSelector selector = new X509CRLSelector();
		selector.setCertificateChecking(eeDir);
		java.security.cert.X509CRL crl = (java.security.cert.X509CRL)only(store.getCRLs(selector));
		assertArrayEquals(TestCA.crlDer, crl.getEncoded());
	}

	@Test
	void crldpCertStoreErrorsAndEmptyAnswers() throws Exception {
		CertStore store = CertStore.getInstance("CRLDP", null, TestCA.provider);
		// Both a null selector and one that is not an X509CRLSelector throw CertStoreException.
		assertThrows(CertStoreException.class, () -> store.getCRLs(null));
		CRLSelector any = new CRLSelector() {
			public boolean match(CRL crl) { return true; }
			public Object clone() { return this; }
		};
		assertThrows(CertStoreException.class, () -> store.getCRLs(any));
		// no certificate to check, or a certificate without distribution points: nothing
		assertTrue(store.getCRLs(new X509CRLSelector()).isEmpty());
		// The CA certificate is parsed by the JDK's SUN provider, so the store must read
		// distribution points from any X509Certificate.
		X509CRLSelector selector = new X509CRLSelector();
		selector.setCertificateChecking((java.security.cert.X509Certificate)CertificateFactory.getInstance("X.509", "SUN")
				.generateCertificate(new ByteArrayInputStream(TestCA.caDer)));
		assertTrue(store.getCRLs(selector).isEmpty());
		// A CRLDP store holds no certificates, so certificate queries return empty.
		assertTrue(store.getCertificates(new X509CertSelector()).isEmpty());

		// Parameters of another type are refused when the store is created.
		assertThrows(InvalidAlgorithmParameterException.class,
				() -> CertStore.getInstance("CRLDP", new CollectionCertStoreParameters(), TestCA.provider));
	}
}
