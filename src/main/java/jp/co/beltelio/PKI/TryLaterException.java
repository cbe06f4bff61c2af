/*
 * Checked exception telling the caller to retry later, message optional.
 */
package jp.co.beltelio.PKI;

public class TryLaterException extends Exception {
    public TryLaterException( String fault ) {
        super( fault );
    }
    public TryLaterException() {}
}
