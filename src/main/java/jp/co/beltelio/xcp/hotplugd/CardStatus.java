package jp.co.beltelio.xcp.hotplugd;

/**
 * Fixed set of card states; REMOVED and INSERTED have the codes of JscaEntrance's SC_CARD_REMOVED
 * and SC_CARD_INSERTED, so a getStatus result can be tested against them.
 */
public class CardStatus {
	private final String name;
	private final int code;
	/**
	 * Codes run from 0 to 4. The constructor is private, so these are the only instances and ==
	 * compares them.
	 */
	public static final CardStatus UNKNOWN = new CardStatus("Unknown", 0);
	public static final CardStatus REMOVED = new CardStatus("Removed", 1);
	public static final CardStatus INSERTED = new CardStatus("Inserted", 2);
	public static final CardStatus INSERTED_REQUIREMENT_PIN = new CardStatus("InsertedRequirementPin", 3);
	public static final CardStatus ACCESS_DENIED = new CardStatus("AccessDenied", 4);

	private CardStatus(String name, int code) {
		this.name = name;
		this.code = code;
	}

	/**
	 * Tested against JscaEntrance's codes, so REMOVED must stay 1 and INSERTED must stay 2.
	 */
	public int getStatusCode() {
		return code;
	}

	public String toString() {
		return name;
	}
}
