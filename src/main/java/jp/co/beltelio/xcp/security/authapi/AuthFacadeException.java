package jp.co.beltelio.xcp.security.authapi;

/**
 * This class represents Authentication Facade Exception.
 *
 */
public class AuthFacadeException extends Exception {

    private static final long serialVersionUID = 2355169449208655538L;

    /**
     * Constructor that specifies the {@code Throwable} that caused this exception.
     *
     * @param cause the {@code Throwable} that caused this exception, or {@code null}.
     */
    public AuthFacadeException(Throwable cause) {
        // Only the cause is kept; the message becomes the cause's toString, or null when the cause
        // is null.
        super(cause);
    }
}
