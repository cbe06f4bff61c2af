/*
 * Decrypts enveloped content for one recipient. The recipient is looked up by issuer and serial
 * number, and its RSA-wrapped content key is opened with the private key. That key then decrypts
 * the content with the cipher and IV named by the content encryption algorithm, and the plain
 * bytes return as a new ContentInfo with the stored content type.
 */
package jp.co.beltelio.PKCS7;

import java.security.PrivateKey;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jp.co.beltelio.rfc2459.Certificate;

/**
 * Opens an EnvelopableData for one recipient: its RecipientInfo gives the content key, which
 * decrypts the content; the twin of ExternalEncrypter.
 */
class ExternalDecrypter implements Decrypter {

  EnvelopableData target = null;

  public ExternalDecrypter(EnvelopableData target) {
    this.target = target;
  }

  /**
   * Builds the same issuer-and-serial pair that ExternalEncrypter.addRecipient(Certificate)
   * stores, so the certificate used to add a recipient finds it here.
   */
  public ContentInfo getPlainContent(Certificate certificate, PrivateKey key) throws PKCS7Exception {
    return getPlainContent(
        new IssuerAndSerialNumber(certificate.issuer(), certificate.serialNumber()), key);
  }

  /**
   * A recipient that is not listed, a key that does not open its content key, or content that
   * does not decrypt is reported as PKCS7Exception.
   */
  public ContentInfo getPlainContent(IssuerAndSerialNumber issuer, PrivateKey key) throws PKCS7Exception {
    RecipientInfo info = findRecipientInfo(issuer);
    if (info == null) {
      throw new PKCS7Exception(issuer + " is not a recipient");
    }

    EncryptedContentInfo encrypted = target.getEncryptedContentInfo();
    ContentEncryptionAlgorithmIdentifier algorithm = encrypted.contentEncryptionAlgorithm;
    String cipherName = algorithm.getCipherName();
    if (cipherName == null) {
      throw new PKCS7Exception("unsupported content encryption: " + algorithm);
    }

    byte[] plain = null;
    try {
      // Must match the transformation ExternalEncrypter wraps the key with.
      Cipher rsa = Cipher.getInstance(ExternalEncrypter.KEY_ENCRYPTION);
      rsa.init(Cipher.DECRYPT_MODE, key);
      byte[] keyImage = rsa.doFinal(info.encryptedKey.getBytes());

      // The key algorithm is the cipher name up to its first '/', e.g. DES/CBC/PKCS5Padding gives
      // DES.
      SecretKey contentKey = new SecretKeySpec(keyImage, cipherName.substring(0, cipherName.indexOf('/')));
      Cipher cipher = Cipher.getInstance(cipherName);
      cipher.init(Cipher.DECRYPT_MODE, contentKey, new IvParameterSpec(algorithm.getIV()));
      plain = cipher.doFinal(encrypted.encryptedContent.getBytes());
    } catch (Exception e) {
      throw new PKCS7Exception(e);
    }

    ContentInfo result = new ContentInfo();
    result.setContentInfo(encrypted.contentType.getArray(), plain);
    try {
      result.Enable("content");
    } catch (Exception e) {
      throw new PKCS7Exception(e);
    }
    return result;
  }

  /**
   * Returns the first RecipientInfo whose issuer and serial equal the given one, or null when the
   * list is missing or has no match.
   */
  protected RecipientInfo findRecipientInfo(IssuerAndSerialNumber issuer) {
    RecipientInfos infos = target.getRecipientInfos();
    if (infos == null) { return null; }
    for (int i = 0; i < infos.length(); i++) {
      if (infos.get(i).issuerAndSerialNumber.equals(issuer)) {
        return infos.get(i);
      }
    }
    return null;
  }

}
