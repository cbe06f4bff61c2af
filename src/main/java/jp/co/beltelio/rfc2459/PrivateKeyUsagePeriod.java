package jp.co.beltelio.rfc2459;

import jp.co.beltelio.X209.GeneralizedTime;
import jp.co.beltelio.X209.Sequence;

/**
 * RFC2459で定義されるPrivateKeyUsagePeriodを表すクラスです。<br>
 * 
 * <pre><code>
 *   PrivateKeyUsagePeriod ::= SEQUENCE {
 *        notBefore       [0]     GeneralizedTime OPTIONAL,
 *        notAfter        [1]     GeneralizedTime OPTIONAL 
 *   }
 * </code></pre>
 * 
 */
public class PrivateKeyUsagePeriod extends Sequence {
    
    /**
     * 証明書の有効期限開始日時を表します。<br>
     */
    public GeneralizedTime notBefore;
    /**
     * 証明書の有効期限終了日時を表します。<br>
     */
    public GeneralizedTime notAfter;
    
    /**
     * コンストラクタ<br>
     */
    public PrivateKeyUsagePeriod() {
        // Both fields are registered with Require although the ASN.1 above marks them OPTIONAL, so
        // encoding and decoding expect both to be present.
        Require("notBefore");
        Require("notAfter");
   }
}
