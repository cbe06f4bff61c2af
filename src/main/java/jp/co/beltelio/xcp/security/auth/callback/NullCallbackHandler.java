/*
 * Handler for login setups that ask nothing: an empty callback array passes, and any non-empty
 * array is refused by an UnsupportedCallbackException naming its first callback.
 */
package jp.co.beltelio.xcp.security.auth.callback;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * CallbackHandlerを必要としないLoginContextを生成するのに用いるCallbackHandlerです。
 */
public class NullCallbackHandler implements CallbackHandler {

    public void handle(Callback[] callbacks) throws IOException,
            UnsupportedCallbackException {
        if (callbacks.length != 0) {
            throw new UnsupportedCallbackException(callbacks[0],
                    "All callback is unsupported");
        }
    }
}
