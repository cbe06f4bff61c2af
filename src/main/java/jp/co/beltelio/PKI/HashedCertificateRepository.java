package jp.co.beltelio.PKI;

import jp.co.beltelio.rfc2459.GeneralName;

/**
 * ハッシュ化されている証明書をリポジトリに保存しているときに使用します。
 */
public interface HashedCertificateRepository extends CertificateRepository {
   /**
    * ハッシュ値からエンティティの名前を返します。
    * @param  hashAlgorithm ハッシュアルゴリズム
    * @param  cryptographicHash 暗号的ハッシュ値
    */
    public GeneralName getEntityName( String hashAlgorithm, byte[] cryptographicHash )
        throws OperationAbortedException;
}
