package jp.co.beltelio.xcp.security.auth.login;

import javax.security.auth.login.LoginException;

/**
 * Exception thrown when apply to credential error.
 *
 */
public class CredentialException extends LoginException {
    /**
     * Keep fixed so serialized instances stay readable; subclasses such as
     * CredentialNotFoundException define their own values.
     */
    private static final long serialVersionUID = -7152222962819874944L;

    /**
     * Constructs a CredentialException with <code>null</code> as its error
     * detail message.
     */
    public CredentialException() {
        super();
    }
    /**
     * Constructs a CredentialException with the specified detail message.
     * A detail message is a String that gives a specific description of
     * this exception.
     *
     * @param msg the detail message.
     */
    public CredentialException(String msg) {
        super(msg);
    }
}
