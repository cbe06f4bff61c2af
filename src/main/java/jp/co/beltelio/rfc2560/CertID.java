package jp.co.beltelio.rfc2560;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.PublicKey;

import jp.co.beltelio.X209.AlgorithmIdentifier;
import jp.co.beltelio.X209.ObjectID;
import jp.co.beltelio.X209.Sequence;
import jp.co.beltelio.rfc2459.Name;
import jp.co.beltelio.rfc2459.SubjectPublicKeyInfo;

/**
 * RFC2560 $4.1.1
 *
 * CertID          ::=     SEQUENCE {
 * 	hashAlgorithm       AlgorithmIdentifier,
 * 	issuerNameHash      OCTET STRING, -- Hash of Issuer's DN
 * 	issuerKeyHash       OCTET STRING, -- Hash of Issuers public key
 * 	serialNumber        CertificateSerialNumber }
 *
 */
public class CertID extends Sequence {

	public AlgorithmIdentifier
		hashAlgorithm ;
	public byte[]
		issuerNameHash ;
	public byte[]
		issuerKeyHash ;
	public BigInteger
		serialNumber ;

	/**
	 * Universal tags: 16 is SEQUENCE, 4 is OCTET STRING and 2 is INTEGER.
	 */
	private void init() {
		Require("hashAlgorithm", 0, 16);
		Require("issuerNameHash", 0, 4);
		Require("issuerKeyHash", 0, 4);
		Require("serialNumber", 0, 2);

		// SHA-1 by default, matching the hashes the second constructor computes; change both
		// together.
		hashAlgorithm = new AlgorithmIdentifier(ObjectID.SHA1);
		issuerNameHash = new byte[0];
		issuerKeyHash = new byte[0];
		serialNumber = BigInteger.ZERO;
	}

	public CertID() { init(); }

	/**
	 * The name hash is the SHA-1 of the issuer's DER-encoded name; the key hash is the SHA-1 of
	 * the issuer's subjectPublicKey bits, without the tag, length and unused-bits count.
	 */
	public CertID(Name issuer, PublicKey issuerKey, BigInteger serial) {
		init();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			issuer.Store(out);
			out.close();
			// A null issuer or key, or a missing SHA1 digest, ends up in the catch below as a
			// RuntimeException, so the constructor declares no checked exception.
			issuerNameHash = MessageDigest.getInstance("SHA1").digest(out.toByteArray());
			issuerKeyHash = keyHash(issuerKey);
		} catch (Exception e) {
			throw new RuntimeException("Can not hash the issuer: " + e);
		}
		serialNumber = serial;
	}

	/**
	 * SHA-1 of the subjectPublicKey bits of the key's X.509 encoding (the KeyHash of RFC2560).
	 */
	static byte[] keyHash(PublicKey key) throws Exception {
		SubjectPublicKeyInfo info = new SubjectPublicKeyInfo();
		ByteArrayInputStream in = new ByteArrayInputStream(key.getEncoded());
		info.Load(in);
		in.close();
		// The 160-bit identifier is the key hash described above.
		return info.getKeyIdentifier(SubjectPublicKeyInfo.KEY_ID_LENGTH_160);
	}

	/**
	 * The hashes in hex and the serial number: equal CertIDs give equal strings.
	 */
	public String toString() {
		// new BigInteger(1, ...) reads each hash as unsigned, so a first byte 0x80 gives no minus
		// sign; leading zero bytes drop out, e.g. {0x00, 0x1f} prints "1f".
		return new StringBuffer()
				.append(hashAlgorithm)
				.append(':')
				.append(new BigInteger(1, issuerNameHash).toString(16))
				.append(':')
				.append(new BigInteger(1, issuerKeyHash).toString(16))
				.append(':')
				.append(serialNumber.toString(16))
				.toString();
	}
}
