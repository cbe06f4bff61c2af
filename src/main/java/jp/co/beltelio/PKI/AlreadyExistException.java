/*
 * Signals an entry that already exists, as a subtype of OperationAbortedException.
 */
package jp.co.beltelio.PKI;

public class AlreadyExistException extends OperationAbortedException {
    public AlreadyExistException( String fault ) {
        super( fault );
    }
    public AlreadyExistException() {}
}
