/*
 * Models an enveloped-data structure as a Sequence of version, recipient infos and encrypted
 * content info. It hands itself to ExternalEncrypter and ExternalDecrypter, which reach those
 * fields through the EnvelopableData accessors. init registers the three fields and creates empty
 * recipient and content containers, and version keeps its int default of 0.
 */
package jp.co.beltelio.PKCS7;

import jp.co.beltelio.X209.Sequence;

/**
 * implementation of the PKCS#7 EnvelopedData.
 *
 */


public class EnvelopedData extends Sequence implements HasEncrypter, HasDecrypter, EnvelopableData {
/**
 * creates an empty EnvelopedData.
 */

  public EnvelopedData() {
    init();
  }


  public int version;
  public RecipientInfos recipientInfos;
  public EncryptedContentInfo encryptedContentInfo;

  /**
   * Each call builds a new decrypter bound to this object; the same holds for getEncrypter.
   */
  public Decrypter getDecrypter() {
    return new ExternalDecrypter(this);
  }
  public Encrypter getEncrypter() {
    return new ExternalEncrypter(this);
  }

  public RecipientInfos getRecipientInfos() {
    return recipientInfos;
  }

  public EncryptedContentInfo getEncryptedContentInfo() {
    return encryptedContentInfo;
  }

  public void setEncryptedContentInfo(EncryptedContentInfo content) {
    encryptedContentInfo = content;
  }

  public void setRecipientInfos(RecipientInfos recipients) {
    recipientInfos = recipients;
  }


  private void init() {
    Require("version", 0, 2);
    Require("recipientInfos", 0, 17);
    Require("encryptedContentInfo", 0, 16);
    recipientInfos = new RecipientInfos();
    encryptedContentInfo = new EncryptedContentInfo();
  }

  /**
   * With no recipients, RecipientInfos.toString returns null, which the concatenation prints as
   * "null".
   */
  public String toString() {
    return
      "             Version: " + version + "\n" +
      "      recipientInfos: " + recipientInfos + "\n" +
      "encryptedContentInfo: " + encryptedContentInfo;
  }

}
