/*
 * Declares the signing operations for signable data: each sign overload identifies the signer by
 * issuer and serial number and takes the private key, with optional authenticated and
 * unauthenticated attributes. addCertificate and addCRL attach certificates and revocation lists
 * alongside the signature.
 */
package jp.co.beltelio.PKCS7;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.SignatureException;

import jp.co.beltelio.PKCS10.Attributes;
import jp.co.beltelio.X209.ObjectID;
import jp.co.beltelio.rfc2459.CertificateList;
import jp.co.beltelio.rfc2459.Name;

public interface Signer
{
	void sign(Name issuer, BigInteger serialNumber, PrivateKey key, 
			Attributes authenticateds, Attributes unauthenticateds)
			throws SignatureException;

	void sign(Name issuer, BigInteger serialNumber, PrivateKey key, Attributes authenticateds)
			throws SignatureException;

	void sign(Name issuer, BigInteger serialNumber, PrivateKey key)
			throws SignatureException;

	/**
	 * These three overloads mirror the first three but add an explicit algorithm ObjectID as the
	 * last argument.
	 */
	void sign(Name issuer, BigInteger serialNumber, PrivateKey key,
			Attributes authenticateds, Attributes unauthenticateds, ObjectID algorithm)
			throws SignatureException;

	void sign(Name issuer, BigInteger serialNumber, PrivateKey key,
			Attributes authenticateds, ObjectID algorithm)
			throws SignatureException;

	void sign(Name issuer, BigInteger serialNumber, PrivateKey key, ObjectID algorithm)
			throws SignatureException;

	void addCertificate(ExtendedCertificateOrCertificate ecertificate);

	void addCRL(CertificateList crl);
}
