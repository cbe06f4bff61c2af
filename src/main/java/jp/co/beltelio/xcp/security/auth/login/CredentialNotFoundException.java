package jp.co.beltelio.xcp.security.auth.login;

/**
 * Exception thrown when apply to credential that cannot be found error.
 *
 */
public class CredentialNotFoundException extends CredentialException {
    /**
     * Fixed so serialized instances keep their form; catching CredentialException also catches
     * this subclass.
     */
    private static final long serialVersionUID = 2582163341946258386L;
    /**
     * Constructs a CredentialNotFoundException with <code>null</code> as its error
     * detail message.
     */
    public CredentialNotFoundException() {
        super();
    }
    /**
     * Constructs a CredentialNotFoundException with the specified detail message.
     * A detail message is a String that gives a specific description of
     * this exception.
     *
     * @param msg the detail message.
     */
    public CredentialNotFoundException(String msg) {
        super(msg);
    }
}
