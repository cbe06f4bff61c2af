package jp.co.beltelio.PKCS7;

import jp.co.beltelio.X209.AlgorithmIdentifier;
import jp.co.beltelio.X209.OctetString;
import jp.co.beltelio.X209.Sequence;

/**
 * Describes one recipient as a Sequence of version, issuer and serial number, key-encryption
 * algorithm and encrypted key. init registers the four fields in that order and fills empty
 * defaults, with version riVer0.
 */
public class RecipientInfo extends Sequence {
  
  public RecipientInfo() {
    init();
  }
  
  private void init() {
    Require("version", 0, 2);
    Require("issuerAndSerialNumber", 0, 16);
    Require("keyEncryptionAlgorithm", 0, 16);
    Require("encryptedKey", 0, 4);
    version = riVer0;
    issuerAndSerialNumber = new IssuerAndSerialNumber();
    keyEncryptionAlgorithm = new AlgorithmIdentifier();
    encryptedKey = new OctetString();
  }
  
  /**
   * encryptedKey is left out, so the text shows only the identifying fields and the algorithm.
   */
  public String toString() {
    return
      "version=" + version + ", " +
      "issuerAndSerialNumber=" + issuerAndSerialNumber + ", " +
      "keyEncryptionAlgorithm=" + keyEncryptionAlgorithm;
  }
  
  public int version;
  public IssuerAndSerialNumber issuerAndSerialNumber;
  public AlgorithmIdentifier keyEncryptionAlgorithm;
  public OctetString encryptedKey;
  
  public static final int riVer0 = 0;
  
}
