/*
 * Keeps a list of subscribers and hands each published message to those whose topic matches. The
 * list is guarded by synchronizing on itself, and delivery works on an array copy. Subscribers can
 * therefore be added or removed, even from inside onMessage, without disturbing a delivery already
 * running.
 */
package jp.co.beltelio.xcp.message;

import java.util.ArrayList;
import java.util.List;

public class DefaultMessagePublisher implements MessagePublisher {

    private List subscribers = null;
    
    public DefaultMessagePublisher() {
        this.subscribers = new ArrayList();
    }
    
    public void addSubscliber(MessageSubscriber subscriber) {
        synchronized (this.subscribers) {
            this.subscribers.add(subscriber);
        }
    }

    public void notifyMessage(Topic topic, Message message) {
        MessageSubscriber[] subscriberList = getSubscribers();
        for (int i = 0; i < subscriberList.length; i++) {
            // A null topic, or one with a null name, reaches every subscriber; otherwise
            // topic.equals is used. The topic argument is used for matching, not
            // message.getTopic().
            if (topic == null || topic.getName() == null || topic.equals(subscriberList[i].getTopic())) {
                try {
                    subscriberList[i].onMessage(message);
                } catch (MessageException e) {
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void removeSubscriber(MessageSubscriber subscriber) {
        synchronized (this.subscribers) {
            this.subscribers.remove(subscriber);
        }
    }
    
    public MessageSubscriber[] getSubscribers() {
        MessageSubscriber[] ret = null;
        synchronized (this.subscribers) {
            ret = (MessageSubscriber[]) this.subscribers
                    .toArray(new MessageSubscriber[0]);
        }
        return ret;
    }
}
