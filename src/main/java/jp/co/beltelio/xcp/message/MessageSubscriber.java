/*
 * Receiver that declares the topic it wants and handles each delivered message.
 */
package jp.co.beltelio.xcp.message;

public interface MessageSubscriber {
    Topic getTopic();
    void onMessage(Message message) throws MessageException;
}
