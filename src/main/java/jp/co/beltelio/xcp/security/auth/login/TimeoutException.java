package jp.co.beltelio.xcp.security.auth.login;

import javax.security.auth.login.LoginException;

/**
 * Exception that cannot wait for processing.
 *
 */
public class TimeoutException extends LoginException {
    /**
     * Only the no-argument constructor exists, so the message is always null.
     */
    private static final long serialVersionUID = 584762023105262789L;
}
