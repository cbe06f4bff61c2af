package jp.co.beltelio.PKI;

import java.math.BigInteger;
import java.util.Date;

import jp.co.beltelio.rfc2459.CertificateList;

/**
 * CRL(Certificate Revocation List)の発行者です。
 */
public interface CRLIssuer extends AnyIssuer {
   /**
    * 証明書を失効します。
    * @param  serialNumber 失効させる証明書のシリアル
    * @param  reasonCode   失効理由      "CRLReason"を参照のこと。
    * @throws NotFoundException 指定した証明書が未登録のとき発生します。
    */
    public void RevokeCertificate( BigInteger serialNumber, int reasonCode )
        throws NotFoundException;

    /**
     * CRLを作成して返します。 CRLは，失効した証明書から構成されます。
     * 当然，CRLの発行者は自分自身です。
     * @param thisUpdate このCRLの発行時刻
     */
     public CertificateList CreateCRL( Date thisUpdate );

    /**
     * CRLを作成して返します。 CRLは，失効した証明書から構成されます。
     * 当然，CRLの発行者は自分自身です。この時刻は発行者の設定した時刻が用いられます。
     */
     public CertificateList CreateCRL();
}
