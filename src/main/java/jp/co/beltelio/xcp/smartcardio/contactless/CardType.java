/*
 * Card kind with a type name and a string-keyed parameter store. The constants are type names,
 * with ELWISE and eLWISE kept as separate values.
 */
package jp.co.beltelio.xcp.smartcardio.contactless;

public interface CardType {
	public static final String cardType_Mifare = "Mifare";
	public static final String cardType_Felica = "Felica";

	public static final String cardType_ELWISE = "ELWISE";
	public static final String cardType_eLWISE_S = "eLWISE";

	public String getType();

	/**
	 * カード固有のパラメータを設定します。
	 * 
	 * @param key
	 * @param value
	 */
	public void setParam(String key, Object value);
	
	public Object getParam(String key);
	
	public void removeParam(String key);
	
	public void clearParam();
}
