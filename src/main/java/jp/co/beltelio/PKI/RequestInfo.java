package jp.co.beltelio.PKI;

import jp.co.beltelio.rfc2459.GeneralName;

/**
 * 証明書発行要求の状態を把握するための記述式オブジェクトです。
 */
public interface RequestInfo {
    /**
     * 依頼主の名前を取り出します。
     */
    public GeneralName getSender();

    /**
     * 証明書要求受付時のIDを取り出します。
     */
    public byte [] getID();

    /**
     * 発行要求の実際の状態を取り出します。
     * @see CertificateRequestRepository#STATE_OPENED  発行要求の証明書受付状態
     * @see CertificateRequestRepository#STATE_CLOSED  発行要求の処理済状態
     * @see CertificateRequestRepository#STATE_REJECTED 発行要求の却下状態
     * @see CertificateRequestRepository#STATE_SUSPENDED 発行要求の審議中状態
     */
    public int getState();
}
