package jp.co.beltelio.PKCS7;

/**
 * HasSigner show this is possible to create the signature.
 */
public interface HasSigner {
  /**
   * Returns the Signer used to create this object's signatures.
   */
  public Signer getSigner();
}
