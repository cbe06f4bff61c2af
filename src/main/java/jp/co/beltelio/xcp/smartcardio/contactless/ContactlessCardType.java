/*
 * Holds a card type name with a mutable map of named parameters; a missing key reads as null and
 * setting an existing key replaces its value.
 */
package jp.co.beltelio.xcp.smartcardio.contactless;

import java.util.HashMap;
import java.util.Map;

public class ContactlessCardType implements CardType {

	private final String type;

	private Map param = new HashMap();

	public ContactlessCardType(String type)
	{
		this.type = type;
	}

	public String getType() {
		return this.type;
	}

	public void setParam(String key, Object value) {
		param.put(key, value);
	}

	public Object getParam(String key) {
		return param.get(key);
	}

	public void removeParam(String key) {
		param.remove(key);
	}

	public void clearParam() {
		param.clear();
	}
}
