package jp.co.beltelio.xcp.smartcardservice;

/**
 * The attributes of a card service; a service without any returns the default, empty one.
 */
public class CardServiceAttributes {

	/**
	 * Has no fields; the default, empty attributes are a plain instance of this class.
	 */
	public CardServiceAttributes() {
	}
}
