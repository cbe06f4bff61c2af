package jp.co.beltelio.xcp.security.auth.login;

/**
 * Exception thrown when attempting to login to a non-existent account.
 *
 */
public class AccountNotFoundException extends AccountException {
    /**
     * Only a message constructor exists, so every instance of this exception carries the detail
     * text it was given.
     */
    private static final long serialVersionUID = 8330826593390645020L;

    /**
     * Constructs an AccountNotFoundException with the specified detail message.
     * A detail message is a String that gives a specific description of
     * this exception.
     *
     * @param msg the detail message.
     */
    public AccountNotFoundException(String msg) {
        super(msg);
    }
}
