/*
 * Stores attribute values of any type as already-encoded objects, and decodes members into
 * EncodedObject.
 */
package jp.co.beltelio.rfc2459;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import jp.co.beltelio.X209.EncodedObject;
import jp.co.beltelio.X209.SetOf;
import jp.co.beltelio.X209.X209Object;

/**
 * RFC2459で定義されているの中のAttributeValueを表すクラスです。<br>
 *
 * <pre><code>
 *   SET OF AttributeValue
 * </code></pre>
 * 
 */
public class SetOfAttributeValue
  extends SetOf 
{
    public X209Object newInstance() {
        return new jp.co.beltelio.X209.EncodedObject();
    }

    /**
     * Each object is encoded to bytes and loaded back as an EncodedObject, so the set holds that
     * encoding rather than the given object. If encoding or loading throws, nothing is added and
     * no error is reported.
     */
    public void add( X209Object object ) {

        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            object.Store( baos );
            
            ByteArrayInputStream bais = new ByteArrayInputStream( baos.toByteArray() );
            EncodedObject obj = new EncodedObject();
            obj.Load( bais );
            addItem( obj );
        }
        catch( Exception ex ) {}        
    }

    public EncodedObject get( int idx ) {
        return (EncodedObject)getItem( idx );
    }
}
