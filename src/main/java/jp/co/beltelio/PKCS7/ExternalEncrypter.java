/*
 * Encrypts content for an enveloped message in two steps that must come in order. setCipherContent
 * picks DES, triple DES or RC2, encrypts the content under a newly generated key and random IV,
 * and stores the result with its algorithm identifier in the target. Each addRecipient call then
 * wraps that same key, kept in contentKey, with a recipient's RSA public key and appends a
 * RecipientInfo.
 */
package jp.co.beltelio.PKCS7;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import jp.co.beltelio.X209.ObjectID;
import jp.co.beltelio.X209.OctetString;
import jp.co.beltelio.rfc2459.Certificate;

/**
 * Fills an EnvelopableData: the content encrypted under a fresh content key, then that key sent to
 * each recipient with RSA; the twin of ExternalDecrypter.
 */
class ExternalEncrypter implements Encrypter {

  /**
   * Shared with ExternalDecrypter, which unwraps the key with the same transformation.
   */
  public static final String KEY_ENCRYPTION = "RSA/ECB/PKCS1Padding";
  EnvelopableData target = null;
  /**
   * Null until setCipherContent succeeds; addRecipient refuses to run before then.
   */
  SecretKey contentKey = null;

  public ExternalEncrypter(EnvelopableData target) {
    this.target = target;
  }

  /**
   * cipherAlgorithm names the content cipher: DES, TripleDES (or DESede) or RC2, alone or as
   * NAME/CBC/PKCS5Padding; the content is always encrypted in CBC mode with PKCS#5 padding.
   */
  public void setCipherContent(ContentInfo cinfo, String cipherAlgorithm)
    throws NoSuchAlgorithmException, NoSuchPaddingException, PKCS7Exception {
    String name = cipherAlgorithm;
    // Only the part before the first '/' is used, e.g. RC2/CBC/PKCS5Padding gives RC2; any mode
    // and padding given are replaced by CBC and PKCS5Padding.
    if (name.indexOf('/') >= 0) {
      name = name.substring(0, name.indexOf('/'));
    }
    int[] oid = null;
    if (name.equalsIgnoreCase("DES")) {
      oid = ContentEncryptionAlgorithmIdentifier.OID_DES;
    } else if (name.equalsIgnoreCase("TripleDES") || name.equalsIgnoreCase("DESede")) {
      oid = ContentEncryptionAlgorithmIdentifier.OID_TripleDES;
    } else if (name.equalsIgnoreCase("RC2")) {
      oid = ContentEncryptionAlgorithmIdentifier.OID_RC2;
    } else {
      throw new NoSuchAlgorithmException(cipherAlgorithm);
    }

    // Eight bytes, the block size of all three ciphers.
    byte[] iv = new byte[8];
    new SecureRandom().nextBytes(iv);
    SecretKey key = KeyGenerator.getInstance(name).generateKey();
    Cipher cipher = Cipher.getInstance(name + "/CBC/PKCS5Padding");
    byte[] encrypted = null;
    try {
      cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
      encrypted = cipher.doFinal(cinfo.getContentInfo());
    } catch (PKCS7Exception pkcs7e) {
      throw pkcs7e;
    } catch (Exception e) {
      throw new PKCS7Exception(e);
    }

    // The key size in bits is the encoded key length times eight, e.g. an 8-byte DES key gives 64.
    ContentEncryptionAlgorithmIdentifier algorithm = new ContentEncryptionAlgorithmIdentifier(
        oid, key.getEncoded().length * 8, new OctetString(iv));
    target.setEncryptedContentInfo(new EncryptedContentInfo(
        new ObjectID(cinfo.contentType.getArray()), algorithm, encrypted));
    // Set last, so a failed call keeps any earlier key; recipients added before a later call hold
    // the earlier key, so add them after the final one.
    contentKey = key;
  }

  /**
   * The content key is encrypted with publicKey; setCipherContent must come first.
   */
  public void addRecipient(IssuerAndSerialNumber issuer, PublicKey publicKey)
    throws InvalidKeyException, PKCS7Exception {
    if (contentKey == null) {
      throw new PKCS7Exception("cipher content is not set");
    }
    byte[] encryptedKey = null;
    try {
      Cipher cipher = Cipher.getInstance(KEY_ENCRYPTION);
      cipher.init(Cipher.ENCRYPT_MODE, publicKey);
      encryptedKey = cipher.doFinal(contentKey.getEncoded());
    } catch (InvalidKeyException ike) {
      throw ike;
    } catch (Exception e) {
      throw new PKCS7Exception(e);
    }

    RecipientInfo info = new RecipientInfo();
    info.issuerAndSerialNumber = issuer;
    info.keyEncryptionAlgorithm = new KeyEncryptionAlgorithmIdentifier(ObjectID.RSA);
    info.encryptedKey = new OctetString(encryptedKey);

    RecipientInfos infos = target.getRecipientInfos();
    // The first recipient creates the list and attaches it to the target.
    if (infos == null) {
      infos = new RecipientInfos();
      target.setRecipientInfos(infos);
    }
    infos.add(info);
  }

  public void addRecipient(Certificate cert) throws InvalidKeyException {
    try {
      addRecipient(new IssuerAndSerialNumber(cert.issuer(), cert.serialNumber()), cert.getPublicKey());
    } catch (PKCS7Exception pkcs7e) {
      throw new InvalidKeyException(pkcs7e.getMessage());
    }
  }

}
