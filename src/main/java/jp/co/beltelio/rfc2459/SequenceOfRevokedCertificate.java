/*
 * Typed list of CRL entries: newInstance gives the base list a RevokedCertificate to decode each
 * element into, and add and get work with that type.
 */
package jp.co.beltelio.rfc2459;

import jp.co.beltelio.X209.SequenceOf;
import jp.co.beltelio.X209.X209Object;

public class SequenceOfRevokedCertificate extends SequenceOf {

    public X209Object newInstance() {
        return new RevokedCertificate();
    }
    
    public void add( RevokedCertificate rc ) {
        addItem( rc );
    }
    
    public RevokedCertificate get( int index ) {
        return (RevokedCertificate)getItem( index );
    }
}
