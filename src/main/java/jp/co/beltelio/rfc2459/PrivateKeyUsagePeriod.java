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
        // Either date may be left out; a decoded or enabled one is written under its tag.
        notBefore = new GeneralizedTime();
        notAfter = new GeneralizedTime();
        Optional("notBefore", 128, 0);
        Optional("notAfter", 128, 1);
   }
}
