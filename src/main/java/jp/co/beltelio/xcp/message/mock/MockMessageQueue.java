package jp.co.beltelio.xcp.message.mock;

import jp.co.beltelio.xcp.message.Message;
import jp.co.beltelio.xcp.message.MessageException;
import jp.co.beltelio.xcp.message.MessageQueue;

/**
 *<PRE>
 * MessageQueue のモック
 *</PRE>
 */
public class MockMessageQueue implements MessageQueue {

    /**
     * Always returns null regardless of timeout, so callers see an empty queue every time.
     */
    public Message poll(int timeout) throws MessageException {
        // モックのため常にnull return
        return null;
    }

    /**
     * Always returns false, so every offered message counts as rejected and is dropped.
     */
    public boolean offer(Message msg) {
        // モックのため常にfalse return
        return false;
    }

}
