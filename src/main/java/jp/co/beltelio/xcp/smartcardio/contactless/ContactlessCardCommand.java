/*
 * Runs a polling command that yields an array of ContactlessCard objects.
 */
package jp.co.beltelio.xcp.smartcardio.contactless;

import jp.co.beltelio.xcp.jniusb.JNIUSBException;

public interface ContactlessCardCommand {
	public ContactlessCard[] Polling()
			throws JNIUSBException, ContactlessCardException,
			ContactlessReaderException, ContactlessSecurityException;
}
