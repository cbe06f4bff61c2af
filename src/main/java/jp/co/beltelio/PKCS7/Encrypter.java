/*
 * Describes an object that encrypts a ContentInfo under a named cipher and records recipients,
 * identified either by issuer and serial number with a public key or by a certificate.
 */
package jp.co.beltelio.PKCS7;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;

import javax.crypto.NoSuchPaddingException;

import jp.co.beltelio.rfc2459.Certificate;

public interface Encrypter {
  void setCipherContent(ContentInfo cinfo, String cipherAlgorithm) 
    throws NoSuchAlgorithmException, NoSuchPaddingException, PKCS7Exception;
  public void addRecipient(IssuerAndSerialNumber issuer, PublicKey publicKey) 
    throws InvalidKeyException, PKCS7Exception;
  void addRecipient(Certificate cert) 
    throws InvalidKeyException;
}
