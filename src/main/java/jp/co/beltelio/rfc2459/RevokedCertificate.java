/*
 * One CRL entry: the serial is registered as INTEGER tag 2, the revocation time is registered
 * without a tag, and the extensions are an optional SEQUENCE. The serial defaults to zero until it
 * is set or decoded.
 */
package jp.co.beltelio.rfc2459;

import java.math.BigInteger;

import jp.co.beltelio.X209.Sequence;

/**
 * RFC2459で定義されるRevokedCertificateを表現するクラス。<br>
 *
 * <pre><code>
 *     SEQUENCE{
 *          INTEGER,
 *          Time,
 *          IMPLICIT Extensions OPTIONAL  
 *     }
 */

public class RevokedCertificate extends Sequence {

    public BigInteger userCertificate;
    public Time revocationDate;
    public Extensions crlEntryExtensions;
    
    public RevokedCertificate() {
        Require("userCertificate", C_UNIVERSAL, TAG(2));
        Require("revocationDate");
        Optional("crlEntryExtensions", C_UNIVERSAL, TAG(16));
        
        userCertificate = new BigInteger(new byte[1]);
        revocationDate = new Time();
        crlEntryExtensions = new Extensions();
    }
    
    /**
     * RevokedCertificateの内容を文字列化します。<br>
     *
     * 
     * @return RevokedCertificateの文字列表現
     */
    public String toString(){
        String result = "";
        
        // Prints only the serial and the date, for example "serial: 5 at " followed by the time;
        // extensions are omitted.
        result += "serial: " + userCertificate + " at " + revocationDate;
        
        return result;
    }
}
