/*
 * Registers and removes subscribers and delivers a message to them under a topic.
 */
package jp.co.beltelio.xcp.message;

public interface MessagePublisher {
    public void addSubscliber(MessageSubscriber subscriber);
    public void removeSubscriber(MessageSubscriber subscriber);
    public void notifyMessage(Topic topic, Message message);
}
