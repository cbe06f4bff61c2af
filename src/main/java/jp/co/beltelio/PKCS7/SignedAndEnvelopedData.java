package jp.co.beltelio.PKCS7;

import jp.co.beltelio.X209.Sequence;

/**
 * Models a signed-and-enveloped structure as a Sequence of seven fields. init registers them in
 * order, with certificates and crls optional. Unlike EnvelopedData, it fills no defaults, so every
 * object field starts null and version starts at 0 until assigned.
 */
public class SignedAndEnvelopedData extends Sequence {
  private void init() {
    Require("version", 0, 2);
    Require("recipientInfos", 0, 17);
    Require("digestAlgorithms", 0, 16);
    Require("encryptedContentInfo", 0, 16);
    Optional("certificates");
    Optional("crls");
    Require("signerInfos", 0, 16);
  }

  /**
   * creates an empty SignedAndEnvelopedData.
   */
  public SignedAndEnvelopedData() {
    init();
  }
  
  //
  // ------------------ directly accessable fields -----------------------
  //
  public int version;
  public RecipientInfos recipientInfos;
  public DigestAlgorithmIdentifiers digestAlgorithms;
  public EncryptedContentInfo encryptedContentInfo;
  public ExtendedCertificatesAndCertificates certificates;
  public CertificateRevocationLists crls;
  public SignerInfos signerInfos;
}
