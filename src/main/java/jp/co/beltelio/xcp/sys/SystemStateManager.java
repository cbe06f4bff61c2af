/*
 * Singleton subscriber to the "systemstatus" topic that turns each incoming message into a
 * SystemStateEvent and passes it to registered listeners. onMessage matches the message body
 * against the event constants, then notifySystemStateEvent calls every listener from a snapshot of
 * the list. Messages that match nothing are logged as warnings and dropped. Registration, removal
 * and snapshots all lock the same listener list.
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

/**
 * システム状態メッセージを受信し、システム状態変更イベントを登録済みリスナーに通知するクラスです。
 */
public class SystemStateManager implements MessageSubscriber{
	private List listeners = new ArrayList();
	/**
	 * Created eagerly; supersedeManager can later replace it, and getInstance returns whichever
	 * manager was set last.
	 */
	private static SystemStateManager instance = new SystemStateManager();
	
	private static final Topic TOPIC = new DefaultTopic("systemstatus");
	
	/**
	 * The logger name can be overridden with a system property; otherwise it is this class's name.
	 */
	private String loggerName = 
			System.getProperty("jp.co.beltelio.xcp.framework.loggername",
					SystemStateManager.class.getName());
	private Logger logger = Logger.getLogger(loggerName);
	


	SystemStateManager(){
	}
	/**
     * このシステムのSystemStateManagerのインスタンスを返す
     * @return SystemStateManagerのインスタンス
     */
    public static SystemStateManager getInstance(){
		return instance;
	}
    
    /**
     * system状態変更イベントの通知リスナーを登録する。
     * @param listener 登録するリスナー
     */
    public void addSystemStateListener(SystemStateEventListener listener){
		synchronized(listeners){
			listeners.add(listener);
		}
	}
    
    /**
     * system状態変更イベントの通知リスナーを削除する。
     * @param listener 削除するリスナー
     */
    public void removeSystemStateListener(SystemStateEventListener listener){
		synchronized(listeners){
			listeners.remove(listener);
		}
	}
    private void notifySystemStateEvent(SystemStateEvent event){
		SystemStateEventListener[] listeners = null;
		synchronized(this.listeners){
			// Copying under the lock lets listeners run without holding it, so a listener may add
			// or remove listeners during a callback; such changes apply from the next event.
			listeners = (SystemStateEventListener[])this.listeners.toArray(new SystemStateEventListener[0]);
		}
		for(int i = 0; i < listeners.length; i++){
			listeners[i].onSystemStateChanged(event);	
		}
	}
	
	SystemStateEventListener[] getCurrentListeners(){
		synchronized(listeners){
			return (SystemStateEventListener[])listeners.toArray(new SystemStateEventListener[0]);
		}
	}
	/*
	 * SystemStateManagerを差し替える
	 * @param newManager
	 */

	
	void supersedeManager(SystemStateManager newManager){
		// Listeners registered on the old manager are not carried over, and references already
		// obtained keep pointing to it.
		instance = newManager;
	}

	@Override
	public Topic getTopic() {
		return this.TOPIC;
	}
	
	@Override
	public void onMessage(Message message) throws MessageException {
		SystemStateEvent event = toEvent(message);
		if(event != null){
			notifySystemStateEvent(event);
		}
	}
	
	// メッセージ本文と名前が一致するイベントを返す。一致しなければnull
	private SystemStateEvent toEvent(Message message) {
		if(message.getBody() != null){
			SystemStateEvent[] stateEvents = SystemStateEvent.values();
			for(int i = 0; i < stateEvents.length; i++){
				// Matching is exact and case-sensitive against the enum constant's toString, so a
				// body with different case or extra spaces finds no event.
				if (message.getBody().equals(stateEvents[i].toString())){
					logger.info("Receive KeyStoreMessage: " + message.getTopic() + ":" + message.getBody());
					return stateEvents[i];
				}
			}
		}

		// Reached both for a null body and for a body that matches no constant.
		logger.warning("unknown message : " + message.getBody());

		return null;
	}
}
