package jp.co.beltelio.PKCS7;

/**
 * Marks a type that can supply an Encrypter for its own content.
 */
public interface HasEncrypter {
  Encrypter getEncrypter();
}
