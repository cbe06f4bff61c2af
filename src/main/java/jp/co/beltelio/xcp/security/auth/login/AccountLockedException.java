package jp.co.beltelio.xcp.security.auth.login;

/**
 * Exception thrown when attempting to login to locked account.
 *
 */
public class AccountLockedException extends AccountException {
    /**
     * Keeping this value fixed lets serialized instances round-trip; it is distinct from the
     * parent's, so each class versions separately.
     */
    private static final long serialVersionUID = 1541606305820182189L;

    /**
     * Constructs an AccountLockedException with <code>null</code>
     * as its error detail message.
     */
    public AccountLockedException() {
        super();
    }
    /**
     * Constructs an AccountLockedException with the specified detail message.
     * A detail message is a String that gives a specific description of
     * this exception.
     *
     * @param msg the detail message.
     */
    public AccountLockedException(String msg) {
        super(msg);
    }
}
