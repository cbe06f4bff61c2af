/*
 * Checked exception for property lookups, carrying either the offending key as its message or a
 * wrapped NumberFormatException.
 */
package jp.co.beltelio.xcp.message;

public class MessageException extends Exception {

    private static final long serialVersionUID = -573775521572246877L;

    public MessageException() {
        super();
    }

    public MessageException(String message, Throwable cause) {
        super(message, cause);
    }

    public MessageException(String message) {
        super(message);
    }

    public MessageException(Throwable cause) {
        super(cause);
    }
}
