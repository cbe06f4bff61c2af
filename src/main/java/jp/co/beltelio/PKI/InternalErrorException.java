/*
 * Checked exception for internal failures, with or without a message text.
 */
package jp.co.beltelio.PKI;

/**
 * システムエラーに対応した例外です。
 */
public class InternalErrorException extends Exception {
    public InternalErrorException( String fault ) {
        super( fault );
    }
    public InternalErrorException() {}
}
