package jp.co.beltelio.PKI;

import java.math.BigInteger;

import jp.co.beltelio.rfc2459.Certificate;
import jp.co.beltelio.rfc2459.GeneralName;
import jp.co.beltelio.rfc2459.SequenceOfRevokedCertificate;

/**
 * 証明書のリポジトリです。
 */
public interface CertificateRepository extends Repository{
    /**
     * 証明書を返します。
     * @param name    発行者の名前
     * @param serial  発行者の管理する証明書のシリアル
     * @throws NotFoundException 証明書が見つからないときに発生します。
     * @return 指定した名前とシリアルを持つ証明書が存在する場合，その証明書を返す
     */
    public Certificate Certificate( GeneralName name, BigInteger serial )
        throws NotFoundException;

    /**
     * 証明書を返します。
     * @param name    発行者の名前
     * @throws NotFoundException 証明書が見つからないときに発生します。
     * @return 指定した名前を持つ証明書すべて
     */
    public Certificate[] Certificates( GeneralName name )
        throws NotFoundException;

    /**
     * 検証済みの証明書を登録します。
     * @param cert    検証済みの証明書オブジェクト
     * @throws OperationAbortedException IOエラー等，実装の継承を受けたメソッドの異常終了に伴って発生します。
     */
    public void Certificate( Certificate cert )
        throws OperationAbortedException;

    /**
     * 証明書を失効します。
     * @param name    発行者の名前
     * @param serial  発行者の管理する証明書のシリアル
     * @param reason  失効の理由
     * @throws NotFoundException シリアルの指定が異常なときに発生します。
     */
    public void Revoke( GeneralName name, BigInteger serial, int reason )
        throws NotFoundException;

    /**
     * 失効した証明書の束を返します。
     * @param name    発行者の名前
     * @throws OperationAbortedException IOエラー等，実装の継承を受けたメソッドの異常終了に伴って発生します。
     */
    public SequenceOfRevokedCertificate Revoked( GeneralName name )
        throws OperationAbortedException;

    /**
     * CA管理用のメソッドです。証明書の削除を行います。
     * @param name    発行者の名前
     * @param serial  発行者の管理する証明書のシリアル
     * @throws OperationAbortedException IOエラー等，実装の継承を受けたメソッドの異常終了に伴って発生します。
     * @throws NotFoundException シリアルの指定が異常なときに発生します。
     */
    public void Delete( GeneralName name, BigInteger serial )
        throws NotFoundException, OperationAbortedException;

    /**
     * 現在割り当てられている最大のシリアルを返します。
     * @param name 発行者の名前
     */
    public BigInteger BiggestSerialNumber( GeneralName name );
}
