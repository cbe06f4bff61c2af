/*
 * Holds a hash value with an optional issuer and serial pair as a Sequence; each constructor
 * registers the optional and required fields first and then fills them.
 */
package jp.co.beltelio.rfc2875;

import java.math.BigInteger;

import jp.co.beltelio.PKCS7.IssuerAndSerialNumber;
import jp.co.beltelio.X209.Sequence;
import jp.co.beltelio.rfc2459.Name;

public class DhPopStatic extends Sequence
{
    // issuerAndSerial
    //	Identifies the certificate (and issuer) related to the PoP
    //	material.
    //
    // hashValue
    //	A one-way hash of the DH public value.
    //
    public IssuerAndSerialNumber	issuerAndSerial;	// OPTIONAL
    public byte				hashValue[];
    
    public DhPopStatic( byte[] digest, Name issuer, BigInteger serial )
    {
        Optional( "issuerAndSerial", 0, 16 );
        Require( "hashValue",        0, 4 );
        
        // The digest array is stored as given, not copied.
        hashValue = digest;
        
        // The optional pair is enabled and built only when both issuer and serial are non-null;
        // otherwise issuerAndSerial stays null and is not enabled.
        if( issuer != null && serial != null ) {
            try {
                Enable( "issuerAndSerial" );
            }
            catch( Exception e ) {
                e.printStackTrace(System.err);
            }
            issuerAndSerial = new IssuerAndSerialNumber( issuer, serial );
        }
    }
    
    public DhPopStatic()
    {
        Optional( "issuerAndSerial", 0, 16 );
        Require( "hashValue",        0, 4 );
        
        // Unlike the other constructor, this one leaves issuerAndSerial as an empty object and
        // hashValue as null.
        issuerAndSerial = new IssuerAndSerialNumber();
        hashValue = null;
    }
    
    
}
