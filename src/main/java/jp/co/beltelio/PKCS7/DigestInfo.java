package jp.co.beltelio.PKCS7;

/**
 *
 * DigestInfo
 *
 * @see jp.co.beltelio.PKCS1.DigestInfo
 * <pre>
 * DigestInfo ::= SEQUENCE {
 *    algorithm DigestAlgorithmIdentifier,
 *    digest Digest
 * }
 * Digest ::= OCTET STRING
 * </pre>
 *
 *
 */
public class DigestInfo extends jp.co.beltelio.PKCS1.DigestInfo {
}
