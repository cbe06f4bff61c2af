package jp.co.beltelio.xcp.security.auth.login;

import javax.security.auth.login.LoginException;

/**
 * Exception thrown when a card ID cannot be found during login.
 */

public class CardIDNotFoundException extends LoginException {
    /**
     * This extends LoginException directly rather than AccountException, so callers catching
     * AccountException will not catch a missing card ID.
     */
    private static final long serialVersionUID = 4009996717738604735L;

     /**
     * Constructs a CardIDNotFoundException with <code>null</code> as its error
     * detail message.
     */
    public CardIDNotFoundException() {
        super();
    }
    /**
     * Constructs a CardIDNotFoundException with the specified detail message.
     * A detail message is a String that gives a specific description of
     * this exception.
     *
     * @param msg the detail message.
     */
    public CardIDNotFoundException(String msg) {
        super(msg);
    }
}
