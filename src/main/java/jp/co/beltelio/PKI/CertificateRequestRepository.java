package jp.co.beltelio.PKI;

import jp.co.beltelio.rfc2459.GeneralName;
import jp.co.beltelio.rfc2511.CertTemplate;

/**
 * 証明書発行要求のリポジトリです。
 * <br />
 * 状態の定義は次のとおりです。
 * STATE_OPENED     証明書要求の受付け状態
 * STATE_CLOSED     証明書要求の処理終了状態
 * STATE_REJECTED   証明書要求の却下状態
 * STATE_SUSPENDED  証明書要求の審議中状態
 */
public interface CertificateRequestRepository extends Repository{

    /**
     * 状態の定義です。
     */
    public final static int STATE_OPENED    = 0;
    /**
     * State values double as indexes into STATE_SYMBOL_TABLE. Keep them contiguous from 0, and add
     * each new state's label at the same position.
     */
    public final static int STATE_CLOSED    = 1;
    /**
     * FindRequest takes an array of these constants rather than a single one.
     */
    public final static int STATE_REJECTED  = 2;
    /**
     * This is the highest index; a state above 3 has no label in the table.
     */
    public final static int STATE_SUSPENDED = 3;
    /** 記述式文字列の表に使用する状態文字列 */
    public final static String[] STATE_SYMBOL_TABLE = { "受理", "処理済", "却下", "審議中" };

    /**
     * 証明書要求を登録します。
     * @param  sender         依頼主の名前
     * @param  subscriber     加入者の名前
     * @param  certRequestId
     * @param  cert
     * @throws AlreadyExistException すでに同じIDで登録されているときに発生します。
     * @throws OperationAbortedException IOエラー等，実装の継承を受けたメソッドの異常終了に伴って発生します。
     */
    public void PutRequest( GeneralName sender,
                            GeneralName subscriber,
                            byte[] certRequestId, CertTemplate cert )
        throws OperationAbortedException, AlreadyExistException;

    /**
     * TID(Transaction ID)と 依頼主の名前のペアから 証明書発行要求を検索します。
     * @param  sender         依頼主の名前
     * @param  certRequestId Transaction ID
     * @throws OperationAbortedException IOエラー等，実装の継承を受けたメソッドの異常終了に伴って発生します。
     * @throws NotFoundException 未登録のTIDであるとき，発生します。
     */
    public CertTemplate GetRequest( GeneralName sender, byte[] certRequestId )
        throws NotFoundException, OperationAbortedException;

    /**
     * TID(Transaction ID)と 依頼主の名前のペアから 証明書発行要求を削除します。
     * @param  sender         依頼主の名前
     * @param  certRequestId Transaction ID
     * @throws OperationAbortedException IOエラー等，実装の継承を受けたメソッドの異常終了に伴って発生します。
     * @throws NotFoundException 未登録のTIDであるとき，発生します。
     */
    public void RemoveRequest( GeneralName sender, byte[] certRequestId )
        throws NotFoundException, OperationAbortedException;

    /**
     * TID(Transaction ID)と 依頼主の名前のペアから 証明書発行要求の状態を変更します。
     * @param  sender         依頼主の名前
     * @param  subscriber     加入者の名前
     * @param  certReqid      Transaction ID
     * @param  realState      状態の定数
     * @param  stateString    状態の記述式文字列
     * @throws OperationAbortedException IOエラー等，実装の継承を受けたメソッドの異常終了に伴って発生します。
     * @throws NotFoundException 未登録のTIDであるとき，発生します。
     */
    public void ChangeState ( GeneralName sender,
                              GeneralName subscriber,
                              byte[] certReqid, int realState, String stateString )
        throws NotFoundException, OperationAbortedException;

    /**
     * 状態から リクエストを検索します。
     * @param  inState     証明書発行要求の状態
     * @throws NotFoundException 該当するリクエストが無いとき，発生します。
     * @throws OperationAbortedException IOエラー等，実装の継承を受けたメソッドの異常終了に伴って発生します。
     */
    public RequestInfo[] FindRequest ( int[] inState )
        throws NotFoundException, OperationAbortedException;
}
