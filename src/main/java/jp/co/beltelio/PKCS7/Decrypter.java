/*
 * Contract for getting plain content with a private key, where the holder is named either by
 * issuer and serial number or by certificate.
 */
package jp.co.beltelio.PKCS7;

import java.security.PrivateKey;

import jp.co.beltelio.rfc2459.Certificate;

public interface Decrypter {
    ContentInfo getPlainContent(IssuerAndSerialNumber issuer,PrivateKey key) throws PKCS7Exception;
    ContentInfo getPlainContent(Certificate certificate,PrivateKey key) throws PKCS7Exception ;
}
