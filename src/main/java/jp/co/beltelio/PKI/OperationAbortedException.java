/*
 * Checked exception for repository operations that end abnormally; AlreadyExistException extends
 * it.
 */
package jp.co.beltelio.PKI;

/**
 * リポジトリ操作が異常終了したときに発生します。
 */
public class OperationAbortedException extends Exception {
    public OperationAbortedException( ) {}
    public OperationAbortedException( String fault ) { super( fault ); }
}
