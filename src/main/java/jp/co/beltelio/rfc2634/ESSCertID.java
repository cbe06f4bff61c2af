/*
 * Identifies a certificate by a SHA digest of its stored encoding plus an optional IssuerSerial.
 * The certificate constructor writes the certificate through Store into memory, hashes those bytes
 * with one MessageDigest shared by all instances, then builds and enables the IssuerSerial. The
 * no-argument constructor leaves an empty hash and an unenabled IssuerSerial, and toString adds
 * the IssuerSerial only when it is enabled.
 */
package jp.co.beltelio.rfc2634;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;

import jp.co.beltelio.X209.Sequence;
import jp.co.beltelio.rfc2459.Certificate;

public class ESSCertID extends Sequence
{
    public byte[]         hash;
    public IssuerSerial   issuerSerial;
    
    /**
     * Shared by every instance, so each use holds its lock; it stays null if the lookup fails.
     */
    protected static MessageDigest algorithm = null;
    static {
        try {
            algorithm = MessageDigest.getInstance( "SHA" );
        }
        catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }
    
    public ESSCertID()
    {
        hash         = new byte[0];
        issuerSerial = new IssuerSerial();
        
        Require( "hash",         0, 4 );
        Optional("issuerSerial", 0, 16);
    }

    public ESSCertID( Certificate certificate )
    {
        hash         = new byte[0];
        issuerSerial = new IssuerSerial();
        
        Require( "hash",         0, 4 );
        Optional("issuerSerial", 0, 16);
        
        // Stays null when Store throws, which leads to the RuntimeException below.
        byte[] der = null;
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            certificate.Store( stream );
            stream.close();
            der = stream.toByteArray();
        }
        catch (Exception e) {
            e.printStackTrace(System.err);
        }

        if( der != null )  {
            synchronized( algorithm ) {
                // Clears any input left in the shared digest before this certificate is hashed.
                algorithm.reset();
                algorithm.update( der );
                hash = algorithm.digest();
            }
            // If building or enabling the IssuerSerial fails, the error is only printed and the
            // hash is still kept.
            try {
                issuerSerial = new IssuerSerial( certificate );
                Enable( "issuerSerial" );
            }
            catch(Exception e) {
                e.printStackTrace( System.err );
            }
        }
        else {
            throw new RuntimeException("Can not get DER encoded certificate");
        }
    }
    
    public static String toHexString(byte[] blob)
    {
        String result = "";
        String buffer;
        for(int i = 0; i < blob.length; i++) {
            // Prefixing two zeros and keeping the last two characters pads each byte: 0x0a gives
            // "a", then "00a", then "0a"; the mask turns byte -1 into 255, giving "ff".
            buffer = "00" + Integer.toHexString(blob[i] & 0x00ff);
            result += buffer.substring(buffer.length() - 2);
        }
        return result;
    }
    
    public String toString()
    {
        String buffer = "hash: " + toHexString(hash);
        
        if( IsEnable("issuerSerial") )
            buffer += ", issuerSerial: " + issuerSerial;
        
        return buffer;
    }
}
