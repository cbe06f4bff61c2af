package jp.co.beltelio.xcp.smartcardio.contactless;

import jp.co.beltelio.xcp.jniusb.JNIUSBException;

/**
 * Commands for Mifare Card.
 * 
 */
public interface MifareCardCommand extends ContactlessCardCommand {

    /**
     * Mifare Halt Command.
     * 
     * @throws ContactlessCardException
     * @throws JNIUSBException
     * @throws ContactlessReaderException
     * @throws ContactlessSecurityException
     */
    void Halt() throws ContactlessCardException, JNIUSBException, ContactlessReaderException,
            ContactlessSecurityException;

    /**
     * 
     * @param snr
     * @param key
     * @param authType
     * @param sector
     * @throws JNIUSBException
     * @throws ContactlessCardException
     * @throws ContactlessReaderException
     * @throws ContactlessSecurityException
     */
    void Authentication(final byte[] snr, final byte[] key, final int authType, final int sector) throws JNIUSBException,
            ContactlessCardException, ContactlessReaderException, ContactlessSecurityException;

    /**
     * Snr2 is null for cards other than UltraLight; for page reads sector is 0 and block is the
     * page number.
     */
    byte[] Read(final byte[] Snr1, final byte[] Snr2, final int sector, final int block) throws JNIUSBException,
            ContactlessCardException, ContactlessReaderException, ContactlessSecurityException;

    /**
     * Returns the cards found by the reader.
     */
    ContactlessCard[] Polling() throws JNIUSBException, ContactlessCardException, ContactlessReaderException,
            ContactlessSecurityException;

}
