package jp.co.beltelio.PKCS7;

import jp.co.beltelio.X209.ObjectID;

/**
 * Lets a signer or verifier read a signed structure's version, digest algorithms, content bytes
 * and type, certificates, CRLs and signer infos, and enable the optional parts.
 */
public interface SignableData {
  int getVersion();
  DigestAlgorithmIdentifiers getDigestAlgorithms();
  byte[] getContentInfo() throws PKCS7Exception;
  ObjectID getContentInfoType();
  void enableCertificates();
  ExtendedCertificatesAndCertificates getCertificates();
  void enableCRLs();
  CertificateRevocationLists getCRLs();
  SignerInfos getSignerInfos();
  void enableSignerInfos();
}
