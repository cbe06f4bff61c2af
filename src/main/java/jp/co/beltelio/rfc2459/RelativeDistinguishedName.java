/*
 * Holds one RDN as a SET OF attribute type-and-value pairs. It is built empty, from one OID and
 * value, or from a "+"-separated string whose pieces are each parsed by the AttributeTypeAndValue
 * string constructor. Every constructor calls init so the object carries the universal SET tag.
 * Printing joins the pairs with "+", and hashing weights each value's encoded size by its
 * position.
 */
package jp.co.beltelio.rfc2459;

import jp.co.beltelio.X209.SetOf;
import jp.co.beltelio.X209.X209Object;

/**
 * RFC2459で定義されるRelativeDistinguishedNameを表すクラスです。<br>
 *
 * <pre><code>
 *    RelativeDistinguishedName ::=
 *          SET OF AttributeTypeAndValue
 * </pre></code>
 */
public class RelativeDistinguishedName extends SetOf {

    /**
     * Gives the base set an empty element to decode each member into.
     */
    protected X209Object newInstance() {
        return new AttributeTypeAndValue();
    }
    
    public RelativeDistinguishedName() {
        init();
    }

    /**
     * "+"で区切られたRDN文字列からRelativeDistinguishedNameを構築します。<br>
     * 不正な形式のAVは追加されません。<br>
     *
     * @param src RDN文字列
     */
    public RelativeDistinguishedName( String src ) {
        int position = 0;
        init();

        for( int i=0; i<src.length(); i++ ) {
            // An escape makes the following characters skip the separator test. If fewer than two
            // characters follow the backslash, scanning stops and the rest becomes the trailing
            // piece.
            if( src.charAt(i)=='\\' ){
               if( (i+2) >= src.length() )
                   break;
               i+=2;
               continue;
            }

            if( src.charAt(i)=='"' ){
                i++;
                while( i<src.length() && src.charAt(i)!='"' )
                  i++;
                if( src.length() == i-1 && src.charAt(i)=='"')
                  return;
                continue;
            }
                
            // When a piece is malformed, position is not moved, so the rejected text is included
            // in the next piece parsed.
            if( src.charAt(i)=='+' ) {
              String sub = src.substring( position, i );
              AttributeTypeAndValue obj;
              try {
                  obj = new AttributeTypeAndValue( sub );
              } catch( MalformedFormatException e ) {
                continue;
              } 
              add( obj );
              position = i+1;
            }
        }
        String sub = src.substring( position, src.length() );
        AttributeTypeAndValue obj;
        try {
            // A malformed final piece is dropped, keeping only the AVs already added.
            obj = new AttributeTypeAndValue( sub );
        } catch( MalformedFormatException e ) {
          return;
        } 
        add( obj );
    }

    public RelativeDistinguishedName( int[] oid, String value ) {
        init();
        add( new AttributeTypeAndValue( oid, value ) );
    }

    public void init() {
        try {
            // Any exception from setting the class or tag is ignored.
            Class( C_UNIVERSAL );
            Type( TAG(17) );
        }
        catch( Exception e ) {
        }
    }

    public AttributeTypeAndValue get( int idx ) {
        return (AttributeTypeAndValue)getItem(idx);
    }
    
    public void add( AttributeTypeAndValue obj ) {
        addItem(obj);
    }            

    /**
     * RDNを文字列化します。<br>
     * 複数のAVは"+"で連結されます。<br>
     *
     * @return RDNの文字列表現
     */
    public String toString() {
        String result;
        int len = length();
        
        if( len > 1 ) {
            result = "";
            for( int i=0; i<len; i++ ){
                result += get(i).toString();
                if( i!=(len-1) )
                    result += "+";
            }
        }
        else if( len == 1 )
            result = get(0).toString();
        else
            result = "";
        
        return result;
    }

    /**
     * ハッシュ値を計算する。<br>
     *
     * @return ハッシュ値
     */
    public int hashCode() {
        int result = 0;
        for( int i=0; i<length(); i++ ) {
            try {
                // 各AVの値をエンコードしたサイズから求める
                int n = get(i).value.Store(null);
                result += (n-2) * (i+1);
            } catch( Exception e ) {}
        }
        return result;
    }
}
