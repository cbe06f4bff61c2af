/*
 * Receives messages on the "keystore" topic and turns a body equal to a known KeyStoreEvent name
 * into that event. It then passes the event to every registered listener in registration order. A
 * body that is null or matches no name is logged as a warning and dropped. One shared instance is
 * reached through getInstance, and code in this package can replace it with supersedeManager.
 */
package jp.co.beltelio.xcp.sys;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import jp.co.beltelio.xcp.message.DefaultTopic;
import jp.co.beltelio.xcp.message.Message;
import jp.co.beltelio.xcp.message.MessageException;
import jp.co.beltelio.xcp.message.MessageSubscriber;
import jp.co.beltelio.xcp.message.Topic;

public class KeyStoreEventManager implements MessageSubscriber {
    /**
     * Guarded by its own monitor. The same listener may be added twice and is then notified twice,
     * and remove drops only one occurrence.
     */
    private List listeners = new ArrayList();
    private static KeyStoreEventManager instance = new KeyStoreEventManager();

    private static final Topic TOPIC = new DefaultTopic("keystore");
    
	/**
	 * The logger name comes from a system property shared with other framework classes and
	 * defaults to this class's name.
	 */
	private String loggerName = System.getProperty("jp.co.beltelio.xcp.framework.loggername",
		KeyStoreEventManager.class.getName());
    private Logger logger = Logger.getLogger(loggerName);

	KeyStoreEventManager(){
    }

    public void addKeyStoreEventListener(KeyStoreEventListener l) {
    	synchronized(listeners) {
            listeners.add(l);
    	}
    }

    public void removeKeyStoreEventListener(KeyStoreEventListener l) {
    	synchronized(listeners) {
            listeners.remove(l);
    	}
    }
    
    /**
     * Copies the list under the lock and calls the listeners outside it, so a listener may add or
     * remove listeners during its callback. An exception from one listener skips the remaining
     * listeners and propagates out of onMessage.
     */
    private void notifyKeyStoreEvent(KeyStoreEvent e) {
        KeyStoreEventListener[] l = null;
        synchronized(listeners) {
            l = (KeyStoreEventListener[]) listeners.toArray(new KeyStoreEventListener[0]);
        }
        for (int i = 0; i < l.length; i++) {
            l[i].onKeyStoreChanged(e);
        }
    }

    public static KeyStoreEventManager getInstance() {
         return instance;
    }
    
    KeyStoreEventListener[] getCurrentListeners() {
        KeyStoreEventListener[] l = null;
        synchronized(listeners) {
            l = (KeyStoreEventListener[]) listeners.toArray(new KeyStoreEventListener[0]);
        }
        return l;
    }
    
    void supersedeManager(KeyStoreEventManager manager){
    	instance = manager;
    }

    public Topic getTopic() {
        return TOPIC;
    }

    public void onMessage(Message message) throws MessageException {
        KeyStoreEvent e = toKeyStoreEvent(message);
        
        if (e != null) {
            notifyKeyStoreEvent(e);
        }
    }

    /**
     * The body is compared with each event's toString; for example, "ssl.clientcert.changed"
     * yields SSLCLINET_CERT_CHANGED.
     */
    private KeyStoreEvent toKeyStoreEvent(Message message) {
        if (message.getBody() != null) {
            KeyStoreEvent[] all = KeyStoreEvent.values();
            for (int i = 0; i < all.length; ++i) {
                if (all[i].toString().equals(message.getBody())) {
                    logger.info("Receive KeyStoreMessage: "
                    		+ message.getTopic() + ":" + message.getBody());
                    return all[i];
                }
            }
        }
        logger.warning("unknown message " + message.getBody() );
        return null;
    }
}
