package jp.co.beltelio.PKCS7;

/**
 * Marks a type that can supply a Decrypter for its own content.
 */
public interface HasDecrypter {
  Decrypter getDecrypter();
}
