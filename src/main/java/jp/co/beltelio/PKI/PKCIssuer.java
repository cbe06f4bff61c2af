package jp.co.beltelio.PKI;

import jp.co.beltelio.rfc2459.Certificate;
import jp.co.beltelio.rfc2511.CertTemplate;

/**
 * 証明書発行者です。
 */
public interface PKCIssuer extends AnyIssuer {
    /**
     * 証明書を返します。
     * @param  template 初期化された証明書テンプレートが使用されます。
     * @return 生成され，署名された新しい証明書を返します。
     */
    public Certificate CreateCertificate( CertTemplate template );
}
