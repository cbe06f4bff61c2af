package jp.co.beltelio.PKCS7;

/**
 * HasVerifier show this is possible to verify the signature.
 */
public interface HasVerifier {
  /**
   * Returns the Verifier that checks this object's signatures.
   */
  public Verifier getVerifier();
}
