package jp.co.beltelio.rfc2459;

/**
 * RFC2459で定義されるSubjectalNameを表すクラスです。<br>
 * 
 * <pre><code>
 *   SubjectAltName ::= GeneralNames
 * </code></pre>
 * 
 */
public class SubjectAltName extends GeneralNames {

    /**
     * コンストラクタ<br>
     */
    public SubjectAltName(){
        // This type has the same structure as GeneralNames and adds no behaviour.
        super();
    }
}
