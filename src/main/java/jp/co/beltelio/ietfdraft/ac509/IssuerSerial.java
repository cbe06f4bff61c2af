package jp.co.beltelio.ietfdraft.ac509;

/**
 * <PRE>
 *   IssuerSerial  ::=  SEQUENCE {
 *        issuer         GeneralNames,
 *        serial         CertificateSerialNumber,
 *        issuerUID      UniqueIdentifier OPTIONAL }
 * </PRE>
 * The attribute certificate profile's IssuerSerial.
 */
public class IssuerSerial extends jp.co.beltelio.rfc2634.IssuerSerial
{
}
