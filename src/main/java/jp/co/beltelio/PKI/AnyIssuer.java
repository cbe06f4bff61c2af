package jp.co.beltelio.PKI;

/**
 * 証明書発行者の祖先です。
 */
public interface AnyIssuer {
    /**
     * 発行者の名前を返します。
     * <p />
     * 返す名前はCA証明書に記述されているSubjectと同一の名前でなければなりません。
     */
    public String Name();
}
