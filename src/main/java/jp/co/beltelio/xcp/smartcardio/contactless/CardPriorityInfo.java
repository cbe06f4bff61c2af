/*
 * Ranks a card by priority and builds its identifier; CardSortFilter sorts lower priorities first.
 */
package jp.co.beltelio.xcp.smartcardio.contactless;

import jp.co.beltelio.xcp.jniusb.JNIUSBException;

public interface CardPriorityInfo {
	public int getPriority();
	public String createtCardIdentifier() throws JNIUSBException, ContactlessReaderException, ContactlessSecurityException, ContactlessCardException;
	public ContactlessCard getContactlessCard();
}
