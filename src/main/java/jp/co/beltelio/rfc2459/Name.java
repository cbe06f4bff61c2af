package jp.co.beltelio.rfc2459;

/**
 * Name
 *     A Name is the CHOICE of its only alternative, an RDNSequence.
 *         <PRE>
 *         Name ::= CHOICE {
 *               rdnSequence  RDNSequence }
 *         </PRE>
 *
 * References
 *     <UL>
 *     <LI><A target="_top" href="http://www.ietf.org/rfc/rfc2459.txt">RFC2459</A><BR>
 *     </UL>
 */

public class Name extends RDNSequence {

    /**
     * 空のNameを構築します。
     */
    public Name() {}

    /**
     * 指定されたスタイルのDN文字列からNameを組み立てます。<br>
     *
     * @param dn DN文字列
     * @param style 「TYPE_OF_」から始まる定数
     * @see RDNSequence#RDNSequence(String,int)
     */
    public Name( String dn, int style ) {
        super( dn, style );
    }

    /**
     * Two names are equal when their DN strings in the X509 standard style are equal, so a name
     * read from a certificate equals one built from the same text.
     */
    public boolean equals( Object target ) {
        // Any RDNSequence can be equal, not only a Name. Null and other types give false.
        if( !(target instanceof RDNSequence) )
            return false;
        return toString().equals( target.toString() );
    }
}
