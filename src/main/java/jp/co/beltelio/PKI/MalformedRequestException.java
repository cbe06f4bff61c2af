/*
 * Checked exception for malformed requests; OCSPProtocol.recvRequest converts every failure into
 * it.
 */
package jp.co.beltelio.PKI;

/**
 * 不正な形式の要求に対応した例外です。
 */
public class MalformedRequestException extends Exception {
    public MalformedRequestException( String fault ) {
        super( fault );
    }
    public MalformedRequestException() {}
}
