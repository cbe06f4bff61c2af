/*
 * Forwards messages from a JNI-backed queue to a publisher in an endless loop. Each poll passes a
 * timeout of 3, and a null result means nothing arrived. Each message is logged and then
 * dispatched under its topic. A MessageException or RuntimeException is printed and the loop
 * continues. An Error ends the thread.
 */
package jp.co.beltelio.xcp.main;

import jp.co.beltelio.xcp.message.Message;
import jp.co.beltelio.xcp.message.MessageException;
import jp.co.beltelio.xcp.message.MessagePublisher;
import jp.co.beltelio.xcp.message.MessageQueue;
import jp.co.beltelio.xcp.message.jni.JniMessageQueue;

public class PublisherThread implements Runnable {

	private static final int TIMEOUT = 3;
	
	private MessageQueue msgQueue = new JniMessageQueue();

	private MessagePublisher publisher = null; 
	
	public PublisherThread(MessagePublisher publisher) {
		this.publisher = publisher;
	}
	
	public void run() {
		while (true) {
			// While the publisher is null, the queue is never polled.
			if (this.publisher != null) {
				try {
					Message message = this.msgQueue.poll(TIMEOUT);
					if (message == null) {
						continue;
					}
					System.out.println("[XCP-MESSAGE]" + message.getTopic() + ":" +message.getBody());

					publisher.notifyMessage(
	    				message.getTopic(), message);
			     } catch(MessageException me) {
			    	 me.printStackTrace();
			     } catch(RuntimeException re) {
			    	 re.printStackTrace();
			     }
			}
		}
	}

}
