/*
 * Read-only view of a contactless card's identifying properties, each given as a string, on top of
 * user-ID authentication info.
 */
package jp.co.beltelio.xcp.smartcardservice;

public interface ContactlessCardInfo extends UserIdAuthInfo {
    /**
     * カードIDm
     */
    public String getIDm();
    /**
     * ユーザID（テキスト）
     */
    public String getUserID();
    /**
     * ユーザID(バイトデータ)
     */
    public String getByteID();
    /**
     * 法人識別番号
     */
    public String getIdentificationNo();
    /**
     * ユーザセグメント
     */
    public String getUserSegment();
}
