/*
 * Base class for a USB contactless reader that exposes a detected card through the CardTerminal
 * interface, while subclasses do the device work in getDetectedCards, open, close, setCarrier and
 * getName. connect and isCardPresent share one cached card, guarded by cardPresent and
 * lastPollingTime. Within the timeout window after a successful poll they answer from that cache;
 * otherwise they poll through getDetectedCard, which wraps device errors in CardException and
 * filters and orders cards by the stored preference. The two wait methods loop over isCardPresent,
 * so they see the cache too, and clearCache forces the next call to poll.
 */
package jp.co.beltelio.xcp.smartcardio.contactless;

import jp.co.beltelio.xcp.jniusb.JNIUSBException;
import jp.co.beltelio.xcp.jniusb.USBBusInfo;
import jp.co.beltelio.xcp.jniusb.USBDeviceDescriptor;
import jp.co.beltelio.xcp.jniusb.USBDeviceInfo;
import jp.co.beltelio.xcp.smartcardio.Card;
import jp.co.beltelio.xcp.smartcardio.CardException;
import jp.co.beltelio.xcp.smartcardio.CardNotPresentException;
import jp.co.beltelio.xcp.smartcardio.CardTerminal;
import jp.co.beltelio.xcp.smartcardio.CardTerminalInformation;
import jp.co.beltelio.xcp.smartcardio.CarrierWaveControl;
import jp.co.beltelio.xcp.smartcardio.ClosableCardTerminal;
import jp.co.beltelio.xcp.sys.Rsc;

public abstract class ContactlessCardTerminal extends CardTerminal
	implements ClosableCardTerminal, CardTerminalInformation,
	CarrierWaveControl{

	/**
	 * Read in the constructor for the cache window and passed to CardSortFilter to choose among
	 * detected cards.
	 */
	protected final ICCG2Preference preference;

	/** UseInstance */
	private ContactlessCard card;

	/**
	 * Time of the last successful poll from Utility.now(); the cache is used while now minus this
	 * is below timeout.
	 */
	private long lastPollingTime = 0;

	/**
	 * Cache window for connect and isCardPresent, in the units of Utility.now(), which the logs
	 * label msec; the constructor overwrites it from the cardMemoryTerm option.
	 */
	private long timeout = defaultCacheTimeout;

	/**
	 * True only after a successful poll; each poll clears it first, so a failed or throwing poll
	 * leaves the cache unusable.
	 */
	private boolean cardPresent = false;

	/**
	 * Set whenever isCardPresent reports no card, so the process time is logged once on the next
	 * detection rather than on every poll.
	 */
	private boolean cardPresentLogging = false;

	protected final USBDeviceInfo deviceInfo;

	/**
	 * Number of getDetectedCard attempts isCardPresent makes before reporting no card; the
	 * constructor sets it to 3 or 5.
	 */
	protected int is_card_num;

	private static final long defaultCacheTimeout = 40;

	protected ContactlessCardTerminal(USBDeviceInfo deviceInfo){
		is_card_num = 5;
		this.deviceInfo = deviceInfo;
		preference = ICCG2Preference.getInstance();
		//Card Timeout設定
		Object t = preference.getTerminalOption(ContactlessTerminalOption.CardMemoryTerm);
		// The option is parsed as an int from its string form, so a non-numeric value makes the
		// constructor throw NumberFormatException.
		if (t == null){
			timeout = defaultCacheTimeout;
		}else{
			timeout = Integer.valueOf(t.toString()).intValue();
		}
		// toString() calls the abstract getName(), which runs in the subclass before the subclass
		// constructor body has run.
		ICCG2Logger.config(toString());
		Rsc ip = new Rsc(701, 587);
		// A value of 1 gives 3 attempts; any other value gives 5.
		if (ip.getInt() == 1){
			is_card_num = 3;
		}else{
			is_card_num = 5;
		}
		ICCG2Logger.info("is_card_num: " + is_card_num);
	}

	/**
	 * Takes effect on the next connect or isCardPresent; 0 makes each call poll, as long as
	 * Utility.now() does not go backwards.
	 */
	public void setCardPresentInfoTimeout(long timeout) {
		this.timeout = timeout;
	}

	/**
	 * getDetectedCard treats a null or empty result as no card present.
	 */
	public abstract ContactlessCard[] getDetectedCards() throws JNIUSBException,
		ContactlessReaderException, ContactlessSecurityException, CardException;

	public abstract void open() throws JNIUSBException,
		ContactlessReaderException, ContactlessCardException, ContactlessSecurityException;

	public abstract void close();

	/**
	 * Always throws, whatever the name.
	 */
	public String getInformation(String name) throws CardException,
		UnsupportedOperationException {
		ICCG2Logger.finer("getInformation() is not implemented.");
		throw new UnsupportedOperationException("getInformation() is not implemented.");
	}

	public abstract void setCarrier(boolean turnOn) throws CardException;

	public abstract String getName();

	/**
	 * 非接触カード端末で検出したカードに接続する
	 * キャッシュの有効期間内は前回のカードインスタンスを返す
	 * @param protocol 接続対象のカードのプロトコル名をあらわすString値
	 * @exception NullPointerException プロトコル名がnullの場合、NullPointerExceptionとなる
	 */
	public Card connect(String protocol) throws CardException{
		if (protocol == null)
			throw new NullPointerException();

		//Use Cache
		if ((cardPresent) & (Utility.now() - lastPollingTime < timeout)) {
			ICCG2Logger.info("connect(): Use Cache");
			return card;
		}

		long start = Utility.now();

		// Clearing before the poll means that if getDetectedCard throws, the next call polls again
		// instead of returning an old card.
		cardPresent = false;
		card = null;
		card = getDetectedCard();
		cardPresent = true;
		lastPollingTime = Utility.now();

		ICCG2Logger.fine("connect() ProcessTime: " + (Long.valueOf(lastPollingTime - start).toString()) + "msec");
		System.out.println("connect() ProcessTime: " + (Long.valueOf(lastPollingTime - start).toString()) + "msec");

		return card;
	}

	/**
	 * Retries only on CardNotPresentException; any other CardException is thrown at once.
	 */
	public boolean isCardPresent() throws CardException{
		if ((cardPresent) & (Utility.now() - lastPollingTime < timeout)) {
			ICCG2Logger.info("isCardPresent(): Use Cache");
			return true;
		}

		long start = Utility.now();
		cardPresent = false;
		ContactlessCard detectedCard = null;
		try{
			// getDetectedCard throws instead of returning null, so the first successful attempt
			// ends the loop.
			for(int i = 0; i < is_card_num; i++){
				ICCG2Logger.fine("getDetectedCard [" + i + "]");
				try{
					// Reset for each attempt, so the logged process time covers only the attempt
					// that found the card.
					start = Utility.now();
					detectedCard = getDetectedCard();
					if(detectedCard != null){
						break;
					}
				}catch (CardException e) {
					if(e instanceof CardNotPresentException)
						continue;
					else
						throw e;
				}
			}
			if(detectedCard == null){
				card = null;
				cardPresentLogging = true;
				return false;
			}
		}catch (CardException e) {
			card = null;
			if(e instanceof CardNotPresentException){
				cardPresentLogging = true;
				return false;
			} else{
				throw e;
			}
		}

		if(detectedCard instanceof ContactlessCard){
			// A card already cached must have the same unique ID as the new one; a different ID
			// clears the cache and throws with cardPresent still false, so the next call polls
			// again.
			if (card == null) {
				card = detectedCard;
			} else if(card.getUniqueID().compareTo(detectedCard.getUniqueID()) == 0){
				//CardInfoの情報が変わっていないか判断する。
			}else{
				card = null;
				throw new CardNotPresentException("Card Changed");
			}

			cardPresent = true;
			lastPollingTime = Utility.now();
			// cardPresentLogging starts false, so a card found on the very first call is not
			// timed.
			if(cardPresentLogging){
				ICCG2Logger.fine("isCardPresent() ProcessTime: " + (Long.valueOf(lastPollingTime - start).toString()) + "msec");
				System.out.println("isCardPresent() ProcessTime: " + (Long.valueOf(lastPollingTime - start).toString()) + "msec");
				cardPresentLogging = false;
			}

			return true;

		}else{
			card = null;
			cardPresentLogging = true;
			return false;
		}
	}

	/**
	 * Polls isCardPresent, blocking in wait on this object's monitor between polls. A timeout of 0
	 * makes wait block until notified.
	 */
	public boolean waitForCardAbsent(long timeout) throws CardException {

		if (timeout < 0)
			throw new IllegalArgumentException();

		long startTime = Utility.now();
		long waitTime = timeout;
		while (isCardPresent()) {
			// The deadline is tested before each wait; each wait lasts up to waitTime, which stays
			// the full timeout unless an interrupt shortens it to the time left.
			if (startTime + timeout <= Utility.now()) break;
			ICCG2Logger.fine("Wait for the slot status to absent.");
			try {
				synchronized (this) { wait(waitTime); }
			} catch (InterruptedException e) {
				//Recalculate waitTime.
				waitTime = timeout - (Utility.now() - startTime);
			}
		}

		//If elapsed within timeout
		return timeout > Utility.now() - startTime;
	}

	/**
	 * Same loop as waitForCardAbsent with the condition inverted: it stops once a card is found or
	 * the timeout passes.
	 */
	public boolean waitForCardPresent(long timeout) throws CardException {

		if (timeout < 0)
			throw new IllegalArgumentException();

		long startTime = Utility.now();
		long waitTime = timeout;
		while (!isCardPresent()) {
			if (startTime + timeout <= Utility.now()) break;
			ICCG2Logger.fine("Wait for the slot status to present.");
			try {
				synchronized (this) { wait(waitTime); }
			} catch (InterruptedException e) {
				//Recalculate waitTime.
				waitTime = timeout - (Utility.now() - startTime);
			}
		}

		//If elapsed within timeout
		return timeout > Utility.now() - startTime;
	}

	/**
	 * カードインスタンスのキャッシュクリアを行う
	 **/
	public void clearCache(){
		// Clearing cardPresent alone makes the next connect or isCardPresent poll; lastPollingTime
		// is left as is.
		cardPresent = false;
		// With card null, the next isCardPresent accepts any card instead of comparing unique IDs.
		card = null;
	}

	/**
	 * 端末名、USBデバイス情報、cardMemoryTermを文字列として取得する
	 */
	public String toString() {
		// Each detail goes on its own tab-indented line; bus and descriptor parts are skipped when
		// null.
		String ret = "IC CardTerminal Information:" + "\n\tName:" + getName();

		if (deviceInfo != null) {
			ret += "\n\tUSBDeviceInfo:";
			USBBusInfo busInfo = deviceInfo.getBusInfo();
			if (busInfo != null)
				ret += "\n\t\tBus:" + busInfo.getDirname();
			ret += "\n\t\tDevice:" + deviceInfo.getFilename();

			USBDeviceDescriptor descriptor = deviceInfo.getDescriptor();
			if (descriptor != null) {
				// Integer.toHexString prints no prefix or leading zeros, so vendor 0x076d appears
				// as 76dh.
				ret += "\n\t\tVendorID:" + Integer.toHexString(descriptor.getIdVendor()) + "h";
				ret += "\n\t\tProductID:" + Integer.toHexString(descriptor.getIdProduct()) + "h";
			}

		}

		ret += "\n\tcardMemoryTerm:" + timeout;

		return ret;
	}

	/**
	 * JNIUSB, reader and security exceptions become CardException, each logged at severe level; a
	 * CardException from the subclass is logged and rethrown unchanged.
	 */
	private ContactlessCard getDetectedCard() throws jp.co.beltelio.xcp.smartcardio.CardException{
		ContactlessCard[] cards = null;
		try{
			cards = getDetectedCards();
		}catch (JNIUSBException e) {
			ICCG2Logger.severe(e);
			throw new CardException(e);
		}catch (ContactlessReaderException e) {
			ICCG2Logger.severe(e);
			throw new CardException(e);
		}catch (ContactlessSecurityException e) {
			ICCG2Logger.severe(e);
			throw new CardException(e);
		}catch (CardException e) {
			ICCG2Logger.severe(e);
			throw e;
		}

		// Reported as CardNotPresentException, which isCardPresent treats as a retryable absence.
		if ((cards == null) || (cards.length == 0)) {
			ICCG2Logger.fine("No IC card info");
			throw new CardNotPresentException("No IC Card");
		}

		ICCG2Logger.fine(cards.length + " IC card detected");

		for (int i = 0; i < cards.length; i++) {
			String message = "detected card[" + (i + 1) + "]\n";
			ICCG2Logger.fine(message + cards[i].toString());
		}

		//カード設定読込み
		cards = CardSortFilter.Sort(preference, cards);

		// The preference may filter out every detected card, which also counts as no card.
		if ((cards == null) || (cards.length == 0)) {
			ICCG2Logger.fine("IC Card reading setting is not matched");
			System.out.println("IC Card reading setting is not matched");
			throw new CardNotPresentException("IC Card reading setting is not matched");
		}

		ICCG2Logger.fine("IC Card reading setting is matched");

		// The first card after sorting is used, so the preference order decides between several
		// cards in the field.
		return cards[0];
	}
}
