package jp.co.beltelio.ietfdraft.ac509;

import jp.co.beltelio.X209.BitString;
import jp.co.beltelio.rfc2459.Certificate;

/**
 * <PRE>
 *   IssuerSerial  ::=  SEQUENCE {
 *        issuer         GeneralNames,
 *        serial         CertificateSerialNumber,
 *        issuerUID      UniqueIdentifier OPTIONAL }
 * </PRE>
 * The attribute certificate profile's IssuerSerial: the ESS one with the issuer's unique ID.
 */
public class IssuerSerial extends jp.co.beltelio.rfc2634.IssuerSerial
{
    public BitString issuerUID;

    public IssuerSerial()
    {
        super();
        issuerUID = new BitString();

        Optional("issuerUID", 0, 3);
    }

    /**
     * The issuerUID is written only when the certificate carries an issuerUniqueID.
     */
    public IssuerSerial( Certificate certificate )
    {
        super( certificate );
        issuerUID = new BitString();

        Optional("issuerUID", 0, 3);

        if( certificate.certificate.IsEnable("issuerUniqueID") ) {
            issuerUID = certificate.certificate.issuerUniqueID;
            try { Enable("issuerUID"); } catch( Exception e ) {}
        }
    }
}
