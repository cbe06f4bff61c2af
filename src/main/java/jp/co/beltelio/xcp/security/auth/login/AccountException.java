package jp.co.beltelio.xcp.security.auth.login;

import javax.security.auth.login.LoginException;

/**
 * Base Exception thrown when attempting to login.
 *
 */
public class AccountException extends LoginException {
    /**
     * The serialized form stays compatible only while this value is unchanged, so keep it fixed
     * unless old serialized instances are meant to be rejected.
     */
    private static final long serialVersionUID = 7950728740140749620L;

    /**
     * Constructs an AccountException with <code>null</code> as its error
     * detail message.
     */
    public AccountException() {
        super();
    }

    /**
     * Constructs an AccountException with the specified detail message.
     * A detail message is a String that gives a specific description of
     * this exception.
     *
     * @param msg the detail message.
     */
    public AccountException(String msg) {
        super(msg);
    }
}
