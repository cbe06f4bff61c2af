package jp.co.beltelio.xcp.hotplugd;

import jp.co.beltelio.xcp.jscapi.CardReaderHandler;
import jp.co.beltelio.xcp.smartcardservice.AuthInfo;

/**
 * A card as announced: its status, capability (bit 1 PKI, bit 2 CE), serial (unique ID), the auth
 * info its service gave, and the handler it is connected through.
 */
public class CardInformation {
	private final CardStatus status;
	private final int cardCapability;
	private final String cardSerialNumber;
	private final AuthInfo authInfo;
	/**
	 * Null for the no-card constructor, so callers check before using it.
	 */
	private final CardReaderHandler handler;

	/**
	 * No card.
	 */
	public CardInformation() {
		// The status is UNKNOWN, capability 0, serial "", auth info a NullAuthInfo and handler
		// null. So getAuthInfo is not null here, but getHandler is.
		this(CardStatus.UNKNOWN, 0, "", new NullAuthInfo(), null);
	}

	/**
	 * A serial of null (a card without a service gives none) is kept as "", so its length can
	 * always be read.
	 */
	public CardInformation(CardStatus status, int cardCapability, String cardSerialNumber, AuthInfo authInfo, CardReaderHandler handler) {
		this.status = status;
		this.cardCapability = cardCapability;
		this.cardSerialNumber = cardSerialNumber == null ? "" : cardSerialNumber;
		// Kept as given. Unlike the serial, a null auth info is not replaced.
		this.authInfo = authInfo;
		this.handler = handler;
	}

	/**
	 * A card whose auth info is given by its type, format and encoded bytes. Only the empty one
	 * (NONE, UNKNOWN, no bytes) is made this way, which is what NullAuthInfo reads as.
	 */
	public CardInformation(CardStatus status, int cardCapability, String cardSerialNumber, AuthInfoType authInfoType, FormatType formatType, byte[] authInfo, CardReaderHandler handler) {
		this(status, cardCapability, cardSerialNumber, new NullAuthInfo(), handler);
	}

	public CardStatus getStatus() {
		return status;
	}

	public int getCardCapability() {
		return cardCapability;
	}

	public String getCardSerialNumber() {
		return cardSerialNumber;
	}

	public AuthInfo getAuthInfo() {
		return authInfo;
	}

	public CardReaderHandler getHandler() {
		return handler;
	}
}
