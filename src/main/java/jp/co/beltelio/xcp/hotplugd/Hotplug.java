/*
 * Watches USB smart-card readers and the cards on them, and reports each change to listeners as a
 * HotplugEvent. run loops until stopHotPlug. Each pass waits on the USB event source for one
 * attach or detach event, reconciles the reader names listed by the entrance against known
 * readers, then polls each available known reader for card insertion or removal. State lives in
 * two unsynchronized maps keyed by reader name: attachedReaders for known readers and
 * attachedCardHandlers for readers with an open card connection. Card details come from the card's
 * SmartCardService when it is connected. Negative entrance return codes decide whether a reader is
 * marked unavailable, reported removed or retried.
 */
package jp.co.beltelio.xcp.hotplugd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import jp.co.beltelio.xcp.hotplugd.driverinfo.MockUSBDriverRegistry;
import jp.co.beltelio.xcp.hotplugd.driverinfo.USBDriverInfo;
import jp.co.beltelio.xcp.hotplugd.driverinfo.USBDriverInfoRepository;
import jp.co.beltelio.xcp.hotplugd.usbdata.UsbBus;
import jp.co.beltelio.xcp.hotplugd.usbdata.UsbDevice;
import jp.co.beltelio.xcp.hotplugd.usbdata.UsbDeviceDescriptor;
import jp.co.beltelio.xcp.jniusb.JNIUSBException;
import jp.co.beltelio.xcp.jscapi.CardReaderHandler;
import jp.co.beltelio.xcp.jscapi.JscAPIException;
import jp.co.beltelio.xcp.plugin.repository.PluginPermission;
import jp.co.beltelio.xcp.smartcardio.CardException;
import jp.co.beltelio.xcp.smartcardio.CardTerminal;
import jp.co.beltelio.xcp.smartcardio.CardTerminals;
import jp.co.beltelio.xcp.smartcardio.CarrierWaveControl;
import jp.co.beltelio.xcp.smartcardservice.AuthCardService;
import jp.co.beltelio.xcp.smartcardservice.AuthInfo;
import jp.co.beltelio.xcp.smartcardservice.CeCardService;
import jp.co.beltelio.xcp.smartcardservice.CryptoCardService;
import jp.co.beltelio.xcp.smartcardservice.SecureCardService;
import jp.co.beltelio.xcp.smartcardservice.SignatureCardService;
import jp.co.beltelio.xcp.smartcardservice.SmartCardException;
import jp.co.beltelio.xcp.smartcardservice.SmartCardService;
import jp.co.beltelio.xcp.sys.Rsc;

public class Hotplug implements Runnable {

	/**
	 * Wait passed to eventSource.poll on each pass of run when the no-argument constructor is
	 * used; the interval property read in Initializer has the same default.
	 */
	private static final long DEFAULT_POLLING_INTERVAL = 40L;

	/**
	 * Only two instances, RUNNING and STOP, exist because the constructor is private, and run
	 * compares them with ==.
	 */
	private static class Status {
		public static final Status RUNNING = new Status("Running");
		public static final Status STOP = new Status("Stop");
		private final String name;

		private Status(String name) {
			this.name = name;
		}
		
		public String toString() {
			return name;
		}
	}

	private long pollingInterval;

	/**
	 * Starts as STOP; run switches it to RUNNING and keeps looping while it stays so, and
	 * stopHotPlug sets it back, which ends the loop after the current pass.
	 */
	private Status status = Status.STOP;

	private UsbEventSource eventSource;
	
	// 接続済みリーダリスト(Reader名と、Readerから構成されたMapのリスト）
	private Map attachedReaders = new HashMap();
	// カード装着済みリーダリスト(Reader名と、CardReaderHandlerから構成されたMapのリスト）
	private Map attachedCardHandlers = new HashMap();
	
	/**
	 * Raw list of HotplugEventListener. Every access is synchronized on the list itself, so
	 * listeners may be added or removed from other threads while events are being fired.
	 */
	private List listeners = new ArrayList();

	private USBDriverInfoRepository driverInfoRepository;
	
	/**
	 * Every reader listing, terminal lookup, connect, status and disconnect call goes through this
	 * object; supersudeFramework swaps it.
	 */
	private JscaEntranceInterface entrance = new JscaEntranceWrapper();
	
	/**
	 * One known reader, stored in attachedReaders under its name. isAvailable starts true;
	 * notifyReaderInitFail clears it so pollingReaders skips the reader, and no method in this
	 * class sets it back.
	 */
	private static class Reader {
		private String readerName;
		private UsbDeviceDescriptor descriptor;
		private UsbBus bus;
		private ReaderType type;
		private boolean isAvailable = true;
		
		public Reader(String readerName, UsbDeviceDescriptor descriptor, UsbBus bus, ReaderType type) {
			this.readerName = readerName;
			this.descriptor = descriptor;
			this.bus = bus;
			this.type = type;
		}
		
		public long getIdProduct() {
			return descriptor.getIdProduct();
		}
		
		public long getIdVendor() {
			return descriptor.getIdVendor();
		}
		
		public String getName() {
			return readerName;
		}
		
		public ReaderType getType() {
			return type;
		}

		private String makeName(UsbDevice device, UsbBus bus) {
			return "Reader";
		}
		
		public void markUnavailable() {
			isAvailable = false;
		}
		
		public void markAvaiable() {
			isAvailable = true;
		}

		public boolean isAvailable() {
			return isAvailable;
		}
	}

	public Hotplug() {
		this(DEFAULT_POLLING_INTERVAL);
	}

	
	public Hotplug(long interval) {
		this(interval, false);
	}
	
	/**
	 * With mock true, a MockUsbEventSource and a repository over MockUSBDriverRegistry are used;
	 * otherwise the JNI event source and the shared repository from getInstance.
	 */
	public Hotplug(long pollingInterval, boolean mock) {
		this.eventSource = mock ? new MockUsbEventSource() : new TentativeJNIUsbEventSource();
		this.driverInfoRepository = mock ? new USBDriverInfoRepository(new MockUSBDriverRegistry()) : USBDriverInfoRepository.getInstance();
		this.pollingInterval = pollingInterval;
	}

	USBDriverInfoRepository getDriverInfoRepository() {
		return driverInfoRepository;
	}

	public void addEventListener(HotplugEventListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	/**
	 * Called by stateTryConnect after a successful connect. It expects name to be in
	 * attachedReaders already, since the Reader is dereferenced without a null check. A CONNECTED
	 * event with the card's details is fired before the handler is recorded, so listeners hear of
	 * the card before getCardPresentReaders lists it.
	 */
	private void attachedCard(CardReaderHandler cardReaderHandler, String name) throws JscAPIException {
		Reader reader = (Reader)attachedReaders.get(name);

		CardInformation cardInfo = getCardInformation(cardReaderHandler, reader.getType());
		ReaderInformation readerInfo = new ReaderInformation(ReaderStatus.CONNECTED, reader.getType(), reader.getIdVendor(), reader.getIdProduct(), name);
		fireEvent(new HotplugEvent(readerInfo, cardInfo));
		attachedCardHandlers.put(name, cardReaderHandler);
	}

	/**
	 * Registers a newly listed reader: looks up its driver for the reader type, may switch the
	 * carrier on, reads any card already present, fires CONNECTED and only then adds the Reader to
	 * attachedReaders. If the card or terminal step throws, the reader is not added, so the next
	 * attach event treats the name as new again; return code -24 instead goes to
	 * notifyReaderInitFail, which stores it marked unavailable.
	 */
	private void attachReader(UsbDeviceDescriptor descriptor, UsbBus bus, String name) {
		long idVendor = descriptor.getIdVendor();
		long idProduct = descriptor.getIdProduct();
		USBDriverInfo driver = driverInfoRepository.getDriver(descriptor);
		Reader reader = new Reader(name, descriptor, bus, ReaderType.createReaderType(driver.getTerminalType()));
		try {
			// setCarrier(true) is called only when this Rsc setting reads 1, and only on the
			// terminal whose name matches and that implements CarrierWaveControl. A CardException
			// here is logged and registration continues.
			Rsc rsc = new Rsc(700, 699);
			if(rsc.getInt() == 1){
				CardTerminals cards = entrance.getTerminals();
				if(cards != null){
					List terminals = cards.list();
					Iterator itr = terminals.iterator();
					while(itr.hasNext()){
						CardTerminal terminal = (CardTerminal)itr.next();
						if(terminal.getName().equals(name)){
							if(terminal instanceof CarrierWaveControl){
								((CarrierWaveControl)terminal).setCarrier(true);
								logger.info("Carrier ON");
							}
						}
					}
				}
			}
		} catch (CardException e) {
			e.printStackTrace();
			logger.warning(e.getMessage());
		}
		
		// Card info stays the no-argument CardInformation unless a terminal with exactly this name
		// reports a card present.
		try {		
			CardTerminals cards = entrance.getTerminals();
			CardInformation cardInfo = new CardInformation();
			if(cards != null){
				List terminals = cards.list();
				Iterator itr = terminals.iterator();
				while(itr.hasNext()){
					CardTerminal terminal = (CardTerminal)itr.next();
					if(terminal.getName().equals(name)){
						if(terminal.isCardPresent()){
							// Connects and stores the handler in attachedCardHandlers. A -24 from
							// the connect is rethrown to the catch below, while other connect
							// failures come back as a default CardInformation.
							cardInfo = getCardInformation(name, reader.getType());
						}
					}
				}
			}
			ReaderInformation readerInfo = new ReaderInformation(ReaderStatus.CONNECTED, reader.getType(), idVendor, idProduct, name);
			fireEvent(new HotplugEvent(readerInfo, cardInfo));		
			logger.info("Reader attached:" + name);
			attachedReaders.put(name, reader);
		} catch (JscAPIException e) {
			// A -24 marks the reader unavailable but still records it, so pollingReaders ignores
			// it and handleAttachEvent no longer treats the name as new.
			if(e.getReturnCode() == -24){
				notifyReaderInitFail(reader);
			}else{
				e.printStackTrace();
				logger.warning("Exception occurred when reader attached" + e.getMessage());			
			}
		}catch(CardException e){
			e.printStackTrace();
			logger.warning(e.getMessage());				
		}
	}

	/**
	 * Empties both maps without disconnecting the stored handlers or firing any event.
	 */
	public void clearInternalState() {
		attachedCardHandlers.clear();
		attachedReaders.clear();
	}
	
	/**
	 * Forgets and disconnects the card handle for name. When hasListeners is true, a REMOVED card
	 * event is fired with the reader still reported CONNECTED; detachReader passes false because
	 * it fires its own DISCONNECTED event right after.
	 */
	private void detachedCard(String name, boolean hasListeners) {
		Reader reader = (Reader)attachedReaders.get(name);
		CardReaderHandler cardReaderHandler = (CardReaderHandler)attachedCardHandlers.get(name);
		attachedCardHandlers.remove(name);
		
		disconnect(cardReaderHandler);
		if(hasListeners){
			ReaderInformation readerInfo = new ReaderInformation(ReaderStatus.CONNECTED, reader.getType(), reader.getIdVendor(), reader.getIdProduct(), name);
			CardInformation cardInfo = new CardInformation(CardStatus.REMOVED, 1, "", AuthInfoType.NONE, FormatType.UNKNOWN, new byte[0], null);
			fireEvent(new HotplugEvent(readerInfo, cardInfo));
		}
	}

	/**
	 * Fires a DISCONNECTED event for a reader that is no longer listed, first dropping any open
	 * card handle without an event. The Reader itself stays in attachedReaders: handleDetachEvent
	 * removes it through its iterator after this returns, so this method must not change
	 * attachedReaders while that iteration runs.
	 */
	private void detachReader(String name) {

		// Remove Reader
		Reader reader = (Reader)attachedReaders.get(name);
		CardReaderHandler cardReaderHandler = (CardReaderHandler)attachedCardHandlers.get(name);
		if (cardReaderHandler != null) {
			detachedCard(name, false);
		}
		ReaderInformation readerInfo = new ReaderInformation(ReaderStatus.DISCONNECTED, reader.getType(), reader.getIdVendor(), reader.getIdProduct(), name);

		CardInformation cardInfo = new CardInformation();
		logger.info("Reader removed:" + name);				
		
		fireEvent(new HotplugEvent(readerInfo, cardInfo));		
	}

	/**
	 * Listeners are copied to an array under the lock and called outside it. A listener can
	 * therefore add or remove listeners during dispatch, and a slow listener does not block
	 * addEventListener.
	 */
	private void fireEvent(HotplugEvent event) {
		HotplugEventListener[] listeners = null;
		synchronized (this.listeners) {
			listeners = (HotplugEventListener[])this.listeners.toArray(new HotplugEventListener[0]);
		}
		for (int i = 0; i < listeners.length; i++) {
			listeners[i].fireEvent(event);
		}
	}

	/**
	 * Builds a bit set: 1 for a PKI service, 2 for a CE service with valid permission. A
	 * CryptoCardService that is also a CE service yields 0 | 1 | 2 = 3, and no service yields 0. A
	 * CE service lacking the plugin permission makes validateService throw SmartCardException
	 * instead.
	 */
	private int getCardCapability(CardReaderHandler cardReaderHandler) throws SmartCardException {
		int value = 0x00;
		
		if(hasPKICapability(cardReaderHandler)){
			value = value | 1;
		}
		if(hasCECapability(cardReaderHandler)){
			value = value | 2;
		}
		logger.info("Capability = " + value);
		return value;
	}

	/**
	 * An AuthCardService supplies the first entry of getAuthInfos, so it must return at least one.
	 * Any other service, or none, yields a NullAuthInfo.
	 */
	private static AuthInfo getAuthInfo(CardReaderHandler cardReaderHandler) throws SmartCardException {
		SmartCardService service = cardReaderHandler.getService();

		AuthInfo authInfo = null;

		if(service != null &&service instanceof AuthCardService){
			AuthCardService authService = (AuthCardService)service;

			authInfo = authService.getAuthInfos()[0];
			
		}else{
			authInfo = new NullAuthInfo();
		}
		return authInfo;
	}
	
	/**
	 * Collects capability bits, card ID and authentication info for an open connection. A failure
	 * getting capability or ID returns ACCESS_DENIED with an empty ID. A SecureCardService gives
	 * INSERTED_REQUIREMENT_PIN with a NullAuthInfo; otherwise the status is INSERTED with the
	 * service's auth info, or ACCESS_DENIED if that lookup fails.
	 */
	private CardInformation getCardInformation(CardReaderHandler cardReaderHandler, ReaderType type) {
		CardStatus cardStatus = CardStatus.INSERTED;
		int capability = 0;
		String id = null;
		AuthInfo authInfo = new NullAuthInfo();
		
		try {
			capability = getCardCapability(cardReaderHandler);
			id = entrance.getCardID(cardReaderHandler);
		} catch (JscAPIException e) {
			logger.info("Couldn't get card serial");
			return new CardInformation(CardStatus.ACCESS_DENIED, capability, "", authInfo, cardReaderHandler);
		} catch (SmartCardException e) {
			logger.info("Couldn't trust smartcard service");
			return new CardInformation(CardStatus.ACCESS_DENIED, capability, "", authInfo, cardReaderHandler);
		}	

		if(needsPIN(cardReaderHandler)){
			cardStatus = CardStatus.INSERTED_REQUIREMENT_PIN;

		}else{
			cardStatus = CardStatus.INSERTED;
			
			try {
				authInfo = getAuthInfo(cardReaderHandler);
			} catch (SmartCardException e) {
				logger.info("Couldn't get Authentication Information");
				cardStatus = CardStatus.ACCESS_DENIED;
			}
		}
		CardInformation cardInfo = new CardInformation(cardStatus, capability, id, authInfo, cardReaderHandler);
		return cardInfo;
	}

	/**
	 * Opens a connection to the named reader and records the handler only after its details have
	 * been read. Return code -1, logged as card not present, and any other code except -24 give an
	 * empty CardInformation; -24 is rethrown so attachReader can mark the reader unavailable.
	 */
	private CardInformation getCardInformation(String name, ReaderType type) throws JscAPIException {
		CardInformation cardInfo = null;
		try {
			CardReaderHandler cardReaderHandler = entrance.connect(name);
			cardInfo = getCardInformation(cardReaderHandler, type);
			attachedCardHandlers.put(name, cardReaderHandler);
		} catch (JscAPIException e) {
			if (e.getReturnCode() == -1) {
				System.out.println("[Hotplug]Card is not present");
				cardInfo = new CardInformation();
			}else if(e.getReturnCode() == -24){
				throw e;
			} else {
				logger.warning("Error at accessing card");
				cardInfo = new CardInformation();
			}
		}
		return cardInfo;
	}

	/**
	 * Names of readers that currently hold an open card connection, in the map's unspecified
	 * order.
	 */
	public String[] getCardPresentReaders() {
		return (String[])attachedCardHandlers.keySet().toArray(new String[0]);
	}

	UsbEventSource getEventSource() {
		return this.eventSource;
	}

	/**
	 * ThreadDeath and VirtualMachineError are rethrown, so a thread stop or out-of-memory still
	 * ends run; anything else is logged and the loop carries on.
	 */
	private void handleError(Throwable t) {
		if (t instanceof java.lang.ThreadDeath) {
			t.printStackTrace();
			throw (ThreadDeath)t;
		}
		if (t instanceof java.lang.VirtualMachineError) {
			t.printStackTrace();
			throw (VirtualMachineError)t;
		}
		t.printStackTrace();
		logger.severe(t.getMessage());
	}
	
	/**
	 * Handles an attach event by listing all readers and attaching each name not yet known, all
	 * with the descriptor and bus of this one event. With ["A", "B"] listed and A already known,
	 * only B is attached. If listing fails with -24, a Reader named after the driver's friendly
	 * name is reported as an init failure.
	 */
	private void handleAttachEvent(UsbDeviceDescriptor descriptor, UsbBus bus) {
		//まず現在接続されているリーダを取得する
		String[] namelog = null;
		try {
			namelog = entrance.listReaders();
		} catch (JscAPIException e) {
			if(e.getReturnCode() == -24){
				USBDriverInfo driver = driverInfoRepository.getDriver(descriptor);
				notifyReaderInitFail(new Reader(driver.getFriendlyName(), descriptor, bus, ReaderType.createReaderType(driver.getTerminalType())));
			}else{				
				logger.warning("listReader failed:" + e.getMessage());
			}
		} finally {
			// The finally guarantees a non-null array, so any listing failure attaches nothing.
			if (namelog == null) {
				namelog = new String[0];
			}
		}
		logger.info("readers count  = " + namelog.length);
		//各リーダに関して未だ登録されていないリーダならば処理
		for (int i = 0; i < namelog.length; i++) {
			if (!this.attachedReaders.containsKey(namelog[i])) {
				attachReader(descriptor, bus, namelog[i]);
			}
		}
	}

	/**
	 * Handles a detach event by comparing the listed reader names with attachedReaders and
	 * detaching each known name no longer listed; the event's descriptor is not consulted. If
	 * listing fails, the array is empty, so every known reader is reported disconnected and
	 * removed.
	 */
	private void handleDetachEvent() {
		String[] namelog = null;
		//まず現在接続されているリーダを取得する
		try {
			namelog = entrance.listReaders();
		} catch (JscAPIException e) {
			logger.warning("listReader failed:" + e.getMessage());
		} finally {
			if (namelog == null) {
				namelog = new String[0];
			}
		}

		List readers = Arrays.asList(namelog);
		//各接続中リーダに関して存在するか調べる
		for (Iterator i = this.attachedReaders.keySet().iterator(); i.hasNext();) {
			String oldReaderName = (String)i.next();
			//現在のリストにoldReaderNameがなければ
			if (!readers.contains(oldReaderName)) {
				// detachReader only reads attachedReaders, which lets the iterator's remove below
				// drop the entry without breaking the iteration.
				detachReader(oldReaderName);
				//接続中の状態ではなくなるので削除
				i.remove();
			}
		}
	}
	
	/**
	 * Any event type other than ATTACHED or DETACHED is only logged.
	 */
	private void handleUsbEvent(UsbEvent event) {
		if (event.getEventType().equals(UsbEvent.EventType.ATTACHED)) {
			logger.info("Attach event");
			handleAttachEvent(event.getDeviceDescriptor(), event.getBus());			
		} else if (event.getEventType().equals(UsbEvent.EventType.DETACHED)) {
			logger.info("Detach event");
			handleDetachEvent();			
		} else {
			logger.warning("Unknown event, Ignore.");
		}
	}

	private boolean hasCECapability(CardReaderHandler cardReaderHandler) throws SmartCardException {
		SmartCardService service = cardReaderHandler.getService();
		if(service == null){
			return false;
		}else{
			return service instanceof CeCardService ? validateService((CeCardService)service) : false;
		}
	}

	/**
	 * A service claiming CE capability must come from code whose ProtectionDomain implies
	 * PluginPermission("notifyCeCard"); otherwise a SmartCardException is thrown, which
	 * getCardInformation turns into ACCESS_DENIED. A service without CE capability returns false.
	 */
	private boolean validateService(CeCardService service) throws SmartCardException {
		boolean hasCapability = false;
		if(service.hasCeCapability()){
			if(service.getClass().getProtectionDomain().implies(new PluginPermission("notifyCeCard"))){
				hasCapability = true;
			}else{
				throw new SmartCardException(service.getName() + " doesn't have valid permission.");
			}
		}
		return hasCapability;
	}

	/**
	 * PKI capability means the service implements CryptoCardService or SignatureCardService; no
	 * permission check is made here.
	 */
	private boolean hasPKICapability(CardReaderHandler cardReaderHandler) {
		SmartCardService service = cardReaderHandler.getService();
		if(service == null){
			return false;
		}else{
			return service instanceof CryptoCardService || service instanceof SignatureCardService;
		}
	}


	String[] getAttachedReaders() {
		return (String[])attachedReaders.keySet().toArray(new String[0]);
	}

	/**
	 * Only the service type is checked: any SecureCardService counts as needing a PIN.
	 */
	private boolean needsPIN(CardReaderHandler cardReaderHandler) {
		SmartCardService service = cardReaderHandler.getService();
		if(service != null && service instanceof SecureCardService){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * For each available known reader, checks the open connection if one exists, and otherwise
	 * tries to open one. The entries are copied to an array first, so map updates made by the
	 * handlers called here do not disturb the loop.
	 */
	private void pollingReaders() {
		Map.Entry[] entries = (Map.Entry[])attachedReaders.entrySet().toArray(new Map.Entry[0]);
		for (int i = 0; i < entries.length; i++) {
			Map.Entry entry = entries[i];

			// readerName, readerInfo
			String name = (String)entry.getKey();			
			Reader reader = (Reader)entry.getValue();
			if(reader.isAvailable()){
				if (this.attachedCardHandlers.containsKey(name)) {
					stateConnected(name);
				} else {
					stateTryConnect(name);	
				}
			}
		}
	}
	
	/**
	 * Drops the current handle and tries a fresh connection. stateTryConnect replaces the map
	 * entry only through attachedCard, so if the old handle is still stored afterwards, no card
	 * was connected and a REMOVED event is fired.
	 */
	private void reconnect(String name) {
		CardReaderHandler cardReaderHandler = (CardReaderHandler)attachedCardHandlers.get(name);
		disconnect(cardReaderHandler);
		stateTryConnect(name);
		if (attachedCardHandlers.get(name) == cardReaderHandler) {
			detachedCard(name, true);
		}
	}

	public void removeEventListener(HotplugEventListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	/**
	 * Runs on the calling thread until stopHotPlug. Each pass handles at most one USB event and
	 * then polls the known readers. The two steps have separate catches, so a failure in one does
	 * not skip the other.
	 */
	public void run() {
		status = Status.RUNNING;
		logger.info(Thread.currentThread().getName() + "|" + "---Start HotPlug---");
		
		while (status == Status.RUNNING) {
			try {
				// poll is given pollingInterval. A JNIUSBException from it is ignored and an
				// IllegalArgumentException only prints its message; either way the pass goes on to
				// reader polling.
				UsbEvent evt = eventSource.poll(pollingInterval);
				handleUsbEvent(evt);

			} catch (JNIUSBException e) {
				
			} catch (IllegalArgumentException e) {
				System.err.println(e.getMessage());
			} catch (Throwable t) {
				handleError(t);
			}

			// Reader polling runs even after a failed event poll, so card changes are still seen
			// on passes without a USB event.
			try {
				//リーダの数が1つ以上ある場合は各リーダの状態を見る
				if (attachedReaders.size() != 0) {
					pollingReaders();
				}
			} catch (Throwable t) {
				handleError(t);
			}
		}
		logger.info(Thread.currentThread().getName() + "|" + "---Finish HotPlug---");
	}

	/**
	 * Checks the card state through the open handle; a status with the REMOVED bit fires a
	 * card-removed event and drops the handle. Return code -17 reports the reader disconnected,
	 * -24 marks it unavailable, and other codes are only logged.
	 */
	private void stateConnected(String name) {
		CardReaderHandler cardReaderHandler = (CardReaderHandler)attachedCardHandlers.get(name);

		try {
			int status = entrance.getStatus(cardReaderHandler);
			// Status is a bit field, so any overlap with REMOVED's code counts, whatever other
			// bits are set.
			if ((status & CardStatus.REMOVED.getStatusCode()) != 0) {
				detachedCard(name, true);
			}

		} catch (JscAPIException e) {
			// リーダは接続されているが、カードがリーダ上にない場合は常にreconnectする。
			if (e.getReturnCode() == -1) {
				logger.info("MUTE? Try to reconnect. " + name);

				reconnect(name);

			} else if(e.getReturnCode() == -17){
				logger.info("Reader removed");
				notifyReaderRemoved(name);
			} else if(e.getReturnCode() == -24){
				notifyReaderInitFail((Reader)attachedReaders.get(name));
			} else {
				e.printStackTrace();
				logger.warning("Exception occurred at stateConnected" + e.getMessage());								
			}

		}
	}

	/**
	 * Marks the reader unavailable, stores it under its name, drops any card handle and fires an
	 * ENCRYPTION_FAIL event; a null reader does nothing. Keeping the reader stored stops
	 * handleAttachEvent from reattaching it, while the unavailable flag keeps pollingReaders away
	 * from it until handleDetachEvent drops it.
	 */
	private void notifyReaderInitFail(Reader reader) {
		if(reader != null){
			reader.markUnavailable();

			if(!attachedReaders.containsKey(reader)){
				attachedReaders.put(reader.getName(), reader);
			}
			if(attachedCardHandlers.get(reader.getName()) != null){
				attachedCardHandlers.remove(reader.getName());
			}
			
			CardInformation cardInfo = new CardInformation();
			ReaderInformation readerInfo = new ReaderInformation(ReaderStatus.ENCRYPTION_FAIL, reader.getType(), reader.getIdVendor(), reader.getIdProduct(), reader.getName());
			fireEvent(new HotplugEvent(readerInfo, cardInfo));		
			logger.warning("Notify Reader Init Fail");
		}
	}
	
	/**
	 * Reports a known reader as DISCONNECTED and drops its card handle but leaves it in
	 * attachedReaders, so pollingReaders keeps trying it until handleDetachEvent removes the name.
	 * Unknown names are ignored.
	 */
	private void notifyReaderRemoved(String name) {
		Reader reader = (Reader)attachedReaders.get(name);
		if(reader != null){
 
			if(attachedCardHandlers.get(name) != null){
				attachedCardHandlers.remove(name);
			}
			
			CardInformation cardInfo = new CardInformation();
			ReaderInformation readerInfo = new ReaderInformation(ReaderStatus.DISCONNECTED, reader.getType(), reader.getIdVendor(), reader.getIdProduct(), name);
			fireEvent(new HotplugEvent(readerInfo, cardInfo));		
		}
	}

	/**
	 * Closes a connection through the entrance with flag 0. A JscAPIException is only printed and
	 * other throwables go through handleError, so callers see a failure only for ThreadDeath or
	 * VirtualMachineError.
	 */
	private void disconnect(CardReaderHandler cardReaderHandler) {
		try {
			entrance.disconnect(cardReaderHandler, 0);
		} catch (JscAPIException e) {
			e.printStackTrace();
		} catch (Throwable t) {
			handleError(t);
		}
	}

	/**
	 * Finds the terminal with exactly this name and, if it reports a card, connects and hands the
	 * handle to attachedCard, which fires the event and stores it. Codes -1 and -12 are only
	 * printed, -17 reports the reader removed, and -24 marks it unavailable.
	 */
	private void stateTryConnect(String name) {		
		CardReaderHandler cardReaderHandler = null;
		try {
			CardTerminals cards = entrance.getTerminals();
			if(cards != null){
				List terminals = cards.list();
				Iterator itr = terminals.iterator();
				while(itr.hasNext()){
					CardTerminal terminal = (CardTerminal)itr.next();
					if(terminal.getName().equals(name)){
						if(terminal.isCardPresent()){
							cardReaderHandler = entrance.connect(name);
							attachedCard(cardReaderHandler, name);
						}
					}
				}
			}

		} catch (JscAPIException e) {
			if (e.getReturnCode() == -1) {
				// 空リトライ
				System.out.println(Thread.currentThread().getName() + "|" + e.getMessage());
			}else if(e.getReturnCode() == -12){
				System.out.println(Thread.currentThread().getName() + "|" + e.getMessage());
			}else if(e.getReturnCode() == -17){
				logger.info("Reader removed");
				notifyReaderRemoved(name);
			}else if(e.getReturnCode() == -24){
				notifyReaderInitFail((Reader)attachedReaders.get(name));
			}else {
				logger.warning(Thread.currentThread().getName() + "|" + e.getMessage());
			}
			
			// A handle opened before the failure is closed here; it was not stored, since
			// attachedCard stores it as its last step.
			if (cardReaderHandler != null) {
				System.out.println("Disconnect by HotPlug");
				disconnect(cardReaderHandler);
			}}catch(CardException e){
				e.printStackTrace();
				logger.warning(e.getMessage());
			}
	}

	/**
	 * Only sets the flag; run sees it at its next loop test, after the current poll and reader
	 * pass finish.
	 */
	public void stopHotPlug() {
		status = Status.STOP;
	}

	
	private static final Logger logger = Logger.getLogger(Hotplug.class.getName());

	/**
	 * Replaces the entrance used by every later reader and card call in this object.
	 */
	void supersudeFramework(JscaEntranceInterface entrance){ 
		this.entrance = entrance;
		System.out.println("Superseded");
	}
}
