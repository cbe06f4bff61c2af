/*
 * Checked exception for a request that must be signed but is not.
 */
package jp.co.beltelio.PKI;

public class SignRequiredException extends Exception {
    public SignRequiredException( String fault ) {
        super( fault );
    }
    public SignRequiredException() {}
}
