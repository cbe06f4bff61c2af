/*
 * One signer's entry, encoded as a sequence: the issuer and serial number, the digest and
 * digest-encryption algorithms, the encrypted digest, and optional authenticated and
 * unauthenticated attribute sets.
 */
package jp.co.beltelio.PKCS7;

import jp.co.beltelio.PKCS10.Attributes;
import jp.co.beltelio.X209.AlgorithmIdentifier;
import jp.co.beltelio.X209.Sequence;

public class SignerInfo
	extends Sequence
{
  public int                                                    version;
  public IssuerAndSerialNumber                                  issuerAndSerialNumber;
  public AlgorithmIdentifier                                    digestAlgorithm;
  public Attributes                                			authenticatedAttributes;
  public DigestEncryptionAlgorithmIdentifier                    digestEncryptionAlgorithm;
  public byte[]                                                 encryptedDigest;
  public Attributes												unauthenticatedAttributes;

  public SignerInfo()
  {
    // Members are registered in encoding order; the two attribute sets are optional, with tags 0
    // and 1 under class 128. version is not set here, so it keeps Java's default of 0.
    Require ("version",                   0, 2);
    Require ("issuerAndSerialNumber",    0,16);
    Require ("digestAlgorithm",           0,16);
    Optional("authenticatedAttributes", 128, 0);
    Require ("digestEncryptionAlgorithm",0,16);
    Require ("encryptedDigest",           0, 4);
    Optional("unauthenticatedAttributes", 128, 1);

    this.issuerAndSerialNumber         = new IssuerAndSerialNumber();
    this.digestAlgorithm               = new AlgorithmIdentifier();
    this.authenticatedAttributes       = new Attributes();
    this.digestEncryptionAlgorithm     = new DigestEncryptionAlgorithmIdentifier();
    // Starts as an empty array rather than null until a digest is stored.
    this.encryptedDigest               = new byte[0];
    this.unauthenticatedAttributes     = new Attributes();
  }

  public String toString()
  {
		// Prints only the signer's issuer and serial number.
		return issuerAndSerialNumber.toString();
  }
}
