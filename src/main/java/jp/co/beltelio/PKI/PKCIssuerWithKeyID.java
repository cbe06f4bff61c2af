package jp.co.beltelio.PKI;

import java.security.PublicKey;

/**
 * KeyIDを持った証明書発行者です。
 */
public interface PKCIssuerWithKeyID extends PKCIssuer {
    /**
     * この証明書発行者の公開鍵を設定します。
     */
    public void setPublicKey( PublicKey key );
}
