package jp.co.beltelio.PKI;

import java.math.BigInteger;
import java.util.Enumeration;

import jp.co.beltelio.X209.ObjectID;
import jp.co.beltelio.ietfdraft.ac509.IssuerSerial;
import jp.co.beltelio.rfc2459.Attribute;
import jp.co.beltelio.rfc2459.GeneralName;

/**
 * Attribute Certificateのリポジトリです。
 * <br />
 * Attribute Certificate Setには一つのIDが割り当てられ，名前(GeneralName or IssuerSerial)と結合されます。
 * 一つのAttribute Certificate Setに対して 複数の名前が結合されることがあります。
 *
 */
public interface AttributeRepository extends Repository {
    /**
     * 新しく使われていないAttribute Certificate SetのIDを返します。
     */
    public BigInteger CreateAttributeSetID() throws OperationAbortedException;

    /**
     * 指定したAttribute Certificate SetのIDを無効にします。
     * @param  attributeSetID 削除する Attribute Certificate Setに割り当てられたID
     * @throws NotFoundException 指定したIDが未登録の場合に発生します。
     * @throws OperationAbortedException IOエラー等，実装の継承を受けたメソッドの異常終了に伴って発生します。
     */
    public void DeleteAttributeSetID( BigInteger attributeSetID )
        throws NotFoundException, OperationAbortedException;

    /**
     * Attribute Certificate Setに名前を追加します。
     * @param  attributeSetID 追加するCertificate Setに割り当てられているID
     * @param  name ユーザ名
     * @throws OperationAbortedException IOエラー等，実装の継承を受けたメソッドの異常終了に伴って発生します。
     * @throws NotFoundException 指定したIDのAttribute Certificate Setが未登録の場合に発生します。
     * @throws AlreadyExistException 指定した名前が登録済の場合に発生します。
     */
    public void BindName( BigInteger attributeSetID, GeneralName name )
        throws OperationAbortedException, NotFoundException, AlreadyExistException;

    /**
     * Attribute Certificate Setに名前を追加します。
     * @param  attributeSetID 追加するCertificate Setに割り当てられているID
     * @param  issuerSerial 証明書の発行者とシリアルの対
     * @throws OperationAbortedException IOエラー等，実装の継承を受けたメソッドの異常終了に伴って発生します。
     * @throws NotFoundException 指定したIDのAttribute Certificate Setが未登録の場合に発生します。
     * @throws AlreadyExistException 指定した名前が登録済の場合に発生します。
     */
    public void BindName( BigInteger attributeSetID, IssuerSerial issuerSerial )
        throws OperationAbortedException, NotFoundException, AlreadyExistException;

    /**
     * Attribute Certificate Setから名前を削除します。
     * @param  attributeSetID 対象のCertificate Setに割り当てられているID
     * @param  name 削除する名前
     * @throws OperationAbortedException IOエラー等，実装の継承を受けたメソッドの異常終了に伴って発生します。
     * @throws NotFoundException 指定したIDのAttribute Certificate Setが未登録の場合に発生します。
     */
    public void UnbindName( BigInteger attributeSetID, GeneralName name )
        throws NotFoundException, OperationAbortedException;

    /**
     * Attribute Certificate Setから名前を削除します。
     * @param  attributeSetID 対象のCertificate Setに割り当てられているID
     * @param  issuerSerial 証明書の発行者とシリアルの対
     * @throws OperationAbortedException IOエラー等，実装の継承を受けたメソッドの異常終了に伴って発生します。
     * @throws NotFoundException 指定したIDのAttribute Certificate Setが未登録の場合に発生します。
     */
    public void UnbindName( BigInteger attributeSetID, IssuerSerial issuerSerial )
        throws OperationAbortedException, NotFoundException;

    /**
     * 名前からAttribute Certificate SetのIDを検索します。
     * @param  name サブジェクトの名前
     * @throws OperationAbortedException IOエラー等，実装の継承を受けたメソッドの異常終了に伴って発生します。
     * @throws NotFoundException 指定した名前が未登録の場合に発生します。
     * @return 検索の結果，指定した名前に一致する Attribute Certificate Setに割り当てられたID列挙型オブジェクト
     */
    public Enumeration FindGroupID( GeneralName name )
        throws OperationAbortedException, NotFoundException;

    /**
     * IssuerSerialからAttribute Certificate SetのIDを検索します。
     * @param  issuerSerial 証明書の発行者とシリアルの対
     * @throws OperationAbortedException IOエラー等，実装の継承を受けたメソッドの異常終了に伴って発生します。
     * @throws NotFoundException 指定した名前が未登録の場合に発生します。
     * @return 検索の結果，指定した名前に一致する Attribute Certificate Setに割り当てられたID列挙型オブジェクト
     */
    public Enumeration FindGroupID( IssuerSerial issuerSerial )
        throws OperationAbortedException, NotFoundException;

    /**
     * Attribute Certificate Setに属性を追加します。
     *
     * @param  attributeSetID 対象のCertificate Setに割り当てられているID
     * @param  type 属性が属する「Classification」
     * @param  non_temporal_certificate アトリビュート・クレーデンシャル
     * @throws AlreadyExistException 属性が登録済の場合に発生します。
     * @throws OperationAbortedException IOエラー等，実装の継承を受けたメソッドの異常終了に伴って発生します。
     */
    public void AddAttribute( BigInteger attributeSetID, String type, Attribute non_temporal_certificate )
        throws OperationAbortedException, AlreadyExistException;

    /**
     * Attribute Certificate Setから属性を削除します。
     *
     * @param  type    属性の「Classification」
     * @param  objectName 属性を一意に識別するタイプ名
     * @throws NotFoundException 指定したIDのAttribute Certificate Setが未登録の場合に発生します。
     * @throws OperationAbortedException IOエラー等，実装の継承を受けたメソッドの異常終了に伴って発生します。
     */
    public void DeleteAttribute( BigInteger attributeSetID, String type, ObjectID objectName )
        throws OperationAbortedException, NotFoundException;

    /**
     * Attribute Certificate Setから属性を検索します。
     *
     * @param  type 属性が属する「Classification」
     * @throws NotFoundException 指定したIDのAttribute Certificate Setが未登録の場合に発生します。
     * @throws OperationAbortedException IOエラー等，実装の継承を受けたメソッドの異常終了に伴って発生します。
     */
    public Enumeration FindAttribute( BigInteger attributeSetID, String type )
        throws OperationAbortedException, NotFoundException;

    /**
     * Attribute Certificate Setから属性を検索します。
     *
     * @param  type 属性が属する「Classification」
     * @param  objectName 属性を一意に識別するタイプ名
     * @throws NotFoundException 指定したIDのAttribute Certificate Setが未登録の場合に発生します。
     * @throws OperationAbortedException IOエラー等，実装の継承を受けたメソッドの異常終了に伴って発生します。
     */
    public Attribute FindAttributeByName( BigInteger attributeSetID, String type, ObjectID objectName )
        throws OperationAbortedException, NotFoundException;
}
