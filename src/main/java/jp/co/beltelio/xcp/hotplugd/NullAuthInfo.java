package jp.co.beltelio.xcp.hotplugd;

import jp.co.beltelio.xcp.smartcardservice.AuthInfo;

/**
 * No auth info: the card's service gives none, or it was not read.
 */
public class NullAuthInfo implements AuthInfo {

	/**
	 * A fixed text, since it carries no data to show.
	 */
	public String toString() {
		return "NullAuthInfo";
	}
}
