/*
 * Checked exception for repository operations an implementation does not support, such as
 * OCSP.regist.
 */
package jp.co.beltelio.PKI;

/**
 * リポジトリ操作をサポートしていないときに発生する例外です。
 */
public class OperationNotSupportedException extends Exception{
    public OperationNotSupportedException( ) {}
    public OperationNotSupportedException( String fault ) { super( fault ); }
}
