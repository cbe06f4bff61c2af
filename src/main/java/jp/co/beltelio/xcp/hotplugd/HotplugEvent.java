package jp.co.beltelio.xcp.hotplugd;

/**
 * One detected change: the reader and the card on it as they are now.
 */
public class HotplugEvent {
	private final ReaderInformation readerInformation;
	private final CardInformation cardInformation;

	/**
	 * Both parts give the state after the change. No earlier state is kept.
	 */
	public HotplugEvent(ReaderInformation readerInformation, CardInformation cardInformation) {
		this.readerInformation = readerInformation;
		this.cardInformation = cardInformation;
	}

	public ReaderInformation getReaderInformation() {
		return readerInformation;
	}

	public CardInformation getCardInformation() {
		return cardInformation;
	}
}
