/*
 * Checked exception for a message whose signature or signer fails verification.
 */
package jp.co.beltelio.PKI;

public class UnauthrizedException extends Exception {
    public UnauthrizedException( String fault ) {
        super( fault );
    }
    public UnauthrizedException() {}
}
