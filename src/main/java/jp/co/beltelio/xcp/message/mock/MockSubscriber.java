/*
 * A message subscriber with no behaviour: getTopic gives null instead of a topic, and onMessage
 * accepts each message and discards it without throwing.
 */
package jp.co.beltelio.xcp.message.mock;

import jp.co.beltelio.xcp.message.Message;
import jp.co.beltelio.xcp.message.MessageException;
import jp.co.beltelio.xcp.message.MessageSubscriber;
import jp.co.beltelio.xcp.message.Topic;

public class MockSubscriber implements MessageSubscriber {

    private static final String MOCK_TOPIC = "mock";

    public Topic getTopic() {
        return null;
    }

    public void onMessage(Message msg) throws MessageException {
    }

}
