/*
 * Gives get and set access to the recipient infos and encrypted content info of an enveloped
 * structure.
 */
package jp.co.beltelio.PKCS7;

public interface EnvelopableData {
  RecipientInfos getRecipientInfos();
  EncryptedContentInfo getEncryptedContentInfo();
  void setEncryptedContentInfo(EncryptedContentInfo encryptedContent);
  void setRecipientInfos(RecipientInfos recipientInfos);
}
