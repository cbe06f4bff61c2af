/*
 * Source from which a consumer pulls the next Message, given an int timeout.
 */
package jp.co.beltelio.xcp.message;

public interface MessageQueue {
    public Message poll(int timeout) throws MessageException;
}
