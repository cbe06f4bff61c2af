/*
 * Holds a distinguished name as an ordered list of RDNs and converts it to and from DN strings.
 * Parsing splits the string on unescaped, unquoted ',' or ';' and passes each piece to the
 * RelativeDistinguishedName string constructor. The RFC 2253 styles parse in string order into a
 * temporary sequence and copy it back reversed. Formatting walks the list forwards for the X.509
 * standard style and backwards for the other two, so parsing and printing with the same style
 * keeps the order.
 */
package jp.co.beltelio.rfc2459;

import jp.co.beltelio.X209.SequenceOf;
import jp.co.beltelio.X209.X209Object;

/**
 * RFC2459で定義されるRDNSequenceです。<br>
 *
 * <pre><code>
 *    RDNSequence ::= SEQUENCE OF RelativeDistinguishedName
 * 
 *    RelativeDistinguishedName ::=
 *                                   SET OF AttributeTypeAndValue
 * 
 *    AttributeTypeAndValue ::= SEQUENCE {
 *                                   type      ObjectIdentifier,
 *                                   value     ANY DEFINED BY type }
 * </pre>
 * 
 * </code>
 */
public class RDNSequence extends SequenceOf {

    /**
     * toStringの引数typeにこの値を指定すると、
     * RDNを格納順のまま","区切りで連結したDN文字列が出力されます。
     *
     * @see #toString
     */
    public static final int TYPE_OF_X509_STANDARD = 0;

    /**
     * toStringの引数typeにこの値を指定すると、
     * RDNを格納順と逆順に","区切りで連結したDN文字列が出力されます。<br>
     * コンストラクタに指定すると、文字列中のRDNを逆順に格納します。
     *
     * @see #TYPE_OF_SUN_COMPAT
     * @see #toString
     */
    public static final int TYPE_OF_RFC2253 = 1;

    /**
     * toStringの引数typeにこの値を指定すると、
     * RDNを格納順と逆順に", "区切りで連結したDN文字列が出力されます。<br>
     * コンストラクタに指定すると、文字列中のRDNを逆順に格納します。
     *
     * @see #TYPE_OF_RFC2253
     * @see #toString
     */
    public static final int TYPE_OF_SUN_COMPAT = 2;

    /**
     * Supplies the empty element the base list decodes each entry into.
     */
    protected X209Object newInstance() {
        return new RelativeDistinguishedName();
    }
    
    public RelativeDistinguishedName get( int idx ) {
        return (RelativeDistinguishedName)getItem(idx);
    }

    public void add( RelativeDistinguishedName obj ) {
        addItem(obj);
    }

    /**
     * 空のオブジェクトを構築します。
     */
    public RDNSequence() {}

    /**
     * DN文字列からRDNSequenceを組み立てます。<br>
     * RDNは文字列中の順序のまま格納されます。<br>
     *
     * @param src ","または";"で区切られたDN文字列
     */
    public RDNSequence( String src ) {
        standardConstractor( src );
    }

    /**
     * 指定されたスタイルのDN文字列からRDNSequenceを組み立てます。<br>
     * 未対応のスタイルが指定されると、例外を発行します。<br>
     *
     * @param src RFC2253/X509Standardのいずれかに準じたDN文字列
     * @param type スタイルを指定する「TYPE_OF_」から始まる定数。
     * @see #TYPE_OF_X509_STANDARD
     * @see #TYPE_OF_RFC2253
     * @see #TYPE_OF_SUN_COMPAT
     */
    public RDNSequence( String src, int type ) {
        // Any type other than the three constants throws NoSuchStyleException before anything is
        // stored.
        if( type == TYPE_OF_X509_STANDARD )
            standardConstractor( src );
        else if( type == TYPE_OF_RFC2253 || type == TYPE_OF_SUN_COMPAT )
            rfc2253Constractor( src );
        else
            throw new NoSuchStyleException("不正なスタイルが指定されました");
    }
    
    private void standardConstractor( String src ) {
        
        int position = 0;
        String sub;

        for( int i=0; i<src.length(); i++ ){
            
            char code = src.charAt(i);
            
            // A backslash skips the character after it, so "\," inside a value never splits an
            // RDN.
            if( code == '\\' ){
                i++;
                continue;
            }

            // Skips to the closing quote, and the outer increment then steps past it. Because code
            // still holds the quote, no split happens on this pass. An unclosed quote runs to the
            // end of the string.
            if( code == '"' ){
                for( i++ ; i<src.length() && src.charAt(i)!='"' ; i++ );
            }
            
            // Example: "CN=a,O=b" splits at index 4 into "CN=a", position becomes 5, and "O=b" is
            // added after the loop. A piece that yields no AVs, such as the empty text between
            // ",,", is dropped.
            if( code == ',' || code == ';' ) {
                sub = src.substring( position, i );
                RelativeDistinguishedName obj = new RelativeDistinguishedName( sub );
                if( obj.length() == 0 )
                  ;
                else
                  add( obj );
                position = i+1;
            }
        }
        // The text after the last separator, or the whole string when there is none, becomes the
        // final RDN.
        sub = src.substring( position, src.length() );
        RelativeDistinguishedName obj = new RelativeDistinguishedName( sub );
        add( obj );
        
    }

    private void rfc2253Constractor( String src ) {
        
        // Reuses the standard parser, then adds from the last RDN to the first, so "CN=a,O=b" is
        // stored as O=b followed by CN=a.
        RDNSequence temp = new RDNSequence( src );
        int length = temp.length();
        
        for( int i=0; i<length; i++ ) {
            RelativeDistinguishedName obj = temp.get( length-i-1 );
            if( obj != null )
                add( obj );
        }

        temp = null;
    }
    
    /**
     * Joins the RDNs in stored order with "," and no space; an empty sequence gives "".
     */
    protected String toRFC2253WithStandardStyle() {
        if( length() == 0 )
            return "";
        
        String result = "";
        
        for( int i=0; i<length(); i++ ) {
            result += get(i).toString();
            if( i != (length()-1) )
                result += ",";
        }
        
        return result;
    }

    protected String toRFC2253WithLDAPStyle() {
        return toRFC2253Style(",");
    }

    protected String toRFC2253WithSunCompat() {
        return toRFC2253Style(", ");
    }

    /**
     * Walks from the last index to the first, so stored [CN=a, O=b] prints as "O=b,CN=a" with ","
     * or "O=b, CN=a" with ", ".
     */
    protected String toRFC2253Style( String delimitor ) {
        if( length() == 0 )
            return "";
        
        String result = "";
        
        for( int i=length()-1; i>=0; i-- ) {
            result += get(i).toString();
            if( i != 0 )
                result += delimitor;
        }
        return result;
    }
    
    /**
     * 指定されたスタイルでDNを表現した文字列を出力します<br>
     *
     * @param type 「TYPE_OF_」から始まる定数を指定して出力文字列を変更します。<br>
     * 
     * @return 指定されたスタイルでフォーマットされたDNの文字列
     * @see #TYPE_OF_X509_STANDARD
     * @see #TYPE_OF_RFC2253
     * @see #TYPE_OF_SUN_COMPAT
     */
    public String toString( int type ) {
        if( type == TYPE_OF_X509_STANDARD )
            return toRFC2253WithStandardStyle();

        if( type == TYPE_OF_RFC2253 )
            return toRFC2253WithLDAPStyle();

        if( type == TYPE_OF_SUN_COMPAT )
            return toRFC2253WithSunCompat();

        throw new NoSuchStyleException("サポートされていないスタイルです");
    }

    /**
     * DNを文字列化します。<br>
     * TYPE_OF_X509_STANDARDのスタイルで文字列化されます。<br>
     * 
     * @return DNの文字列表現
     * @see #toString(int) toString(int)
     */
    public String toString() {
        return toString( TYPE_OF_X509_STANDARD );
    }

    /**
     * RDNSequenceのハッシュ値を返します。
     * @return ハッシュ値
     */
    public int hashCode() {
        // Each RDN hash is weighted by its 1-based position, so order matters: hashes 3 then 5
        // give 3*1+5*2 = 13, while 5 then 3 give 5*1+3*2 = 11.
        int result = 0;
        
        for( int i=0; i<length(); i++ )
          result += (get(i).hashCode() * (i+1));
        
        return result;
    }
}
