/*
 * Names a certificate by its issuer and serial number as a Sequence of two required fields; the
 * certificate constructor copies both from the certificate's inner structure, and toString joins
 * them with a colon.
 */
package jp.co.beltelio.rfc2634;

import java.math.BigInteger;

import jp.co.beltelio.X209.Sequence;
import jp.co.beltelio.rfc2459.Certificate;
import jp.co.beltelio.rfc2459.GeneralName;
import jp.co.beltelio.rfc2459.GeneralNames;

public class IssuerSerial extends Sequence
{
    public GeneralNames issuer;
    public BigInteger   serialNumber;
    
    public IssuerSerial()
    {
        issuer       = new GeneralNames();
        serialNumber = new BigInteger("0");
        
        Require("issuer",       0, 16);
        Require("serialNumber", 0, 2);
    }

    public IssuerSerial( Certificate certificate )
    {
        issuer       = new GeneralNames();
        serialNumber = new BigInteger("0");
    
        Require("issuer",       0, 16);
        Require("serialNumber", 0, 2);
        
        // The issuer is wrapped as a single GeneralName, so issuer holds one name after this
        // constructor.
        issuer.add( new GeneralName( certificate.certificate.issuer ) );
        serialNumber = certificate.certificate.serialNumber;
    }

    public String toString()
    {
        String buffer="";
        // The serial prints in hex, so a serial of 255 gives "ff".
        buffer += (issuer + ":" + serialNumber.toString(16));
        return buffer;
    }    
}
