/*
 * Declares verification of signed data, either by issuer, serial number and public key or by a
 * certificate, plus access to the signers' issuers and serial numbers and to the carried
 * certificates and CRLs.
 */
package jp.co.beltelio.PKCS7;

import java.math.BigInteger;
import java.security.PublicKey;
import java.security.SignatureException;

import jp.co.beltelio.rfc2459.Certificate;
import jp.co.beltelio.rfc2459.CertificateList;
import jp.co.beltelio.rfc2459.Name;

public interface Verifier
{
	void verify(Name issuer, BigInteger serialNumber, PublicKey key)
			throws SignatureException;

	void verify(Certificate certificate)
			throws SignatureException;

	IssuerAndSerialNumber[] getIssuerAndSerialNumber();

	ExtendedCertificateOrCertificate[] getCertificates();

	CertificateList[] getCRLs();
}
