package jp.co.beltelio.PKI;

import java.security.PublicKey;

/**
 * KeyIDを持ったCRLIssuerです。
 */
public interface CRLIssuerWithKeyID extends CRLIssuer {
    /**
     * このCRLIssuerの公開鍵を設定します。
     */
    public void setPublicKey( PublicKey key );
}
