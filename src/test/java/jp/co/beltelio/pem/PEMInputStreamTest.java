/*
 * Tests that the PEM readers turn the Base64 between BEGIN and END lines into DER:
 * CertificateInputStream accepts the CERTIFICATE and X509 CERTIFICATE labels, and CRLInputStream
 * accepts X509 CRL. Failures surface as IOException from the constructor, so the block is read and
 * checked before any byte is returned.
 */
package jp.co.beltelio.pem;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.Test;

class PEMInputStreamTest {
	static final byte[] DER = { 0x30, 0x03, 0x02, 0x01, 0x05 };

	static String pem(String label, byte[] der) {
		return "-----BEGIN " + label + "-----\r\n" + Base64.getMimeEncoder().encodeToString(der) + "\r\n-----END " + label + "-----\n";
	}

	@Test
	void pemGivesTheDerBetweenItsLines() throws Exception {
		byte[] der = new byte[200];
		// Seed 2 makes the 200 bytes repeatable; they encode to 268 Base64 characters, which the
		// MIME encoder wraps at 76 into four lines.
		new java.util.Random(2).nextBytes(der);
		// Text before the BEGIN line and after the END line is ignored.
		String text = "leading text\n" + pem("CERTIFICATE", der) + "trailing";
		assertArrayEquals(der, new CertificateInputStream(new ByteArrayInputStream(text.getBytes(StandardCharsets.US_ASCII))).readAllBytes());
		assertArrayEquals(DER, new CertificateInputStream(new ByteArrayInputStream(pem("X509 CERTIFICATE", DER).getBytes(StandardCharsets.US_ASCII))).readAllBytes());
		assertArrayEquals(DER, new CRLInputStream(new ByteArrayInputStream(pem("X509 CRL", DER).getBytes(StandardCharsets.US_ASCII))).readAllBytes());
	}

	@Test
	void otherLabelsAndUnterminatedBlocksFail() {
		// A certificate label is refused by the CRL reader.
		assertThrows(IOException.class, () -> new CRLInputStream(new ByteArrayInputStream(pem("CERTIFICATE", DER).getBytes(StandardCharsets.US_ASCII))));
		// A block cut off before its END line fails.
		assertThrows(IOException.class, () -> new CertificateInputStream(new ByteArrayInputStream("-----BEGIN CERTIFICATE-----\nMAMCAQU=\n".getBytes(StandardCharsets.US_ASCII))));
		// One character replaced by '*', outside the Base64 alphabet, must fail rather than be
		// skipped.
		assertThrows(IOException.class, () -> new CertificateInputStream(new ByteArrayInputStream(pem("CERTIFICATE", DER).replace("MAMC", "MA*C").getBytes(StandardCharsets.US_ASCII))));
	}
}
