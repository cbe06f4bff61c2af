package jp.co.beltelio.xcp.smartcardio.contactless;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.beltelio.xcp.jniusb.JNIUSBException;
import jp.co.beltelio.xcp.smartcardio.contactless.PR450UDM.PR450MifareCommand;

/**
 * Mifare Card information class.
 * 
 */
public class MifareCard extends ContactlessCard {

    /**
     * Snr1 holds the whole UID for Type A cards and the first UID part for UltraLight; it may be
     * null, in which case getSnr returns null.
     */
    private final byte Snr1[];
    /**
     * Snr2 is non-null only for UltraLight; isUltraLight depends on that alone.
     */
    private final byte Snr2[];
    private final byte SAK;

    // Number of cached authentications; 0 means every read re-authenticates.
    private final int authInfoMaxSize = 0;

    /**
     * Holds CardAuthInfo entries; oldest entry is at index 0 and is dropped first.
     */
    private List authInfos = new ArrayList();

    /**
     * Constructor.
     * 
     * @param UID
     *            UID(for Mifare Type A Card)
     * @param SAK
     *            SAK(for Mifare Type A Card)
     */
    public MifareCard(final byte[] UID, final byte SAK) {
        Snr1 = UID;
        Snr2 = null;
        this.SAK = SAK;
    }

    /**
     * Constructor.
     * 
     * @param UID1
     *            first UID part(for Mifare UltraLight)
     * @param UID2
     *            second UID part(for Mifare UltraLight)
     * @param SAK
     *            SAK(for Mifare UltraLight)
     */
    public MifareCard(final byte[] UID1, final byte[] UID2, final byte SAK) {
        Snr1 = UID1;
        Snr2 = UID2;
        this.SAK = SAK;
    }

    /**
     * Get SNR(UID).
     * 
     * @return SNR(UID)
     */
    public byte[] getSnr() {
        if (Snr1 == null) {
            return null;
        }
        byte[] result = null;
        // For UltraLight, the SNR is bytes 1..3 of Snr1 followed by all of Snr2, e.g. a 4-byte
        // Snr1 and 4-byte Snr2 give a 7-byte SNR.
        if (isUltraLight()) {
            final ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try {
                buf.write(Snr1, 1, 3);
                buf.write(Snr2);
            } catch (final IOException e) {
                ICCG2Logger.warning(e);
                return null;
            }
            result = buf.toByteArray();
        } else {
            // Returns the stored array itself, so callers that change it change this card's UID.
            result = Snr1;
        }
        return result;
    }

    /**
     * Get SAK.
     * 
     * @return Status
     */
    public byte getSAK() {
        return SAK;
    }

    /**
     * Check if the card is Mifare UltraLight or not.
     * 
     * @return true:is UltraLight card
     */
    public boolean isUltraLight() {
        if (Snr2 == null) {
            return false;
        }
        return true;
    }

    /**
     * <p>
     * Read data block without encryption
     * </p>
     * 
     * <p>
     * Returns the bytes from pagesStartIndex to pagesEndIndex of the read data.
     * </p>
     * 
     * @param Page
     *            page to read.
     * @param pagesStartIndex
     * @param pagesEndIndex
     * @return
     * @throws JNIUSBException
     * @throws ContactlessCardException
     * @throws ContactlessReaderException
     * @throws ContactlessSecurityException
     */
    public byte[] readBlockWithoutEncryption(final int Page, final int pagesStartIndex, final int pagesEndIndex)
            throws JNIUSBException, ContactlessCardException, ContactlessReaderException,
            ContactlessSecurityException {

        // Indices are inclusive and limited to 0..15; the read page must hold at least
        // pagesEndIndex + 1 bytes or the write below throws.
        if (pagesStartIndex < 0 || pagesEndIndex > 15 || pagesStartIndex > pagesEndIndex) {
            throw new ContactlessCardException("Invalid parameter");
        }

        final byte[] readData = readBlockWithoutEncryption(Page);
        if (readData == null) {
            throw new ContactlessCardException("Read Error");
        }
        final ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Inclusive range, so start 0 and end 1 copies 2 bytes.
        buf.write(readData, pagesStartIndex, pagesEndIndex - pagesStartIndex + 1);
        return buf.toByteArray();
    }

    /**
     * <p>
     * Read data block without encryption
     * </p>
     * 
     * <p>
     * Read data from one page.
     * </p>
     * 
     * @param Page
     * @return
     * @throws ContactlessCardException
     * @throws JNIUSBException
     * @throws ContactlessReaderException
     * @throws ContactlessSecurityException
     */
    public byte[] readBlockWithoutEncryption(final int Page) throws ContactlessCardException, JNIUSBException,
            ContactlessReaderException, ContactlessSecurityException {
        if (command == null) {
            throw new ContactlessCardException("Cannot Access Card");
        }

        // Page reads pass sector 0 and both UID parts to the command.
        return ((MifareCardCommand) command).Read(Snr1, Snr2, 0, Page);
    }

    public byte[] readBlock(final byte[] key, final int keyType, final int sector, final int block,
            final int blockStrStartIndex, final int blockStrEndIndex) throws JNIUSBException, ContactlessCardException,
            ContactlessReaderException, ContactlessSecurityException {
        // Inclusive byte range within a block, limited to 0..15.
        if (blockStrStartIndex < 0 || blockStrEndIndex > 15 || blockStrStartIndex > blockStrEndIndex) {
            throw new ContactlessCardException("Invalid parameter");
        }
        final byte[] readData = readBlock(key, keyType, sector, block);
        if (readData == null) {
            throw new ContactlessCardException("Read Error");
        }
        final ByteArrayOutputStream buf = new ByteArrayOutputStream();
        buf.write(readData, blockStrStartIndex, blockStrEndIndex - blockStrStartIndex + 1);
        return buf.toByteArray();
    }

    /**
     * Requires the card's command to be a MifareCardCommand; any other command type fails the
     * cast.
     */
    public byte[] readBlock(final byte[] key, final int keyType, final int sector, final int block) throws ContactlessCardException,
            JNIUSBException, ContactlessReaderException, ContactlessSecurityException {
        if (command == null) {
            throw new ContactlessCardException("Cannot Access Card");
        }
        final MifareCardCommand mifareCommand = (MifareCardCommand) command;
        // Authenticates only when this key type and sector are not cached; with a cache size of 0
        // nothing stays cached, so every call authenticates.
        if (!hasAuthInfo(keyType, sector)) {
            // Authentication uses getSnr, the combined SNR, while the read below passes the raw
            // UID parts.
            mifareCommand.Authentication(getSnr(), key, keyType, sector);
            // Recorded only after Authentication returns without throwing, so a failed
            // authentication is not cached.
            addAuthInfo(keyType, sector);
        }
        return mifareCommand.Read(Snr1, Snr2, sector, block);
    }

    /**
     * Read Binary under secure condition(for Mifare Type A Card)
     * 
     * @param key Authentication Key
     * @param keyType Authentication Key Type
     * @param sector Authentication Sector
     * @param block Read Block NO.
     * @param blockStrStartIndex Read Start Position
     * @param blockStrEndIndex Read End Position
     * @return
     * @throws JNIUSBException
     * @throws ContactlessCardException
     * @throws ContactlessReaderException
     * @throws ContactlessSecurityException
     */
    public byte[] readBlock(final int key, final int keyType, final int sector, final int block,
            final int blockStrStartIndex, final int blockStrEndIndex) throws JNIUSBException, ContactlessCardException,
            ContactlessReaderException, ContactlessSecurityException {
        if (blockStrStartIndex < 0 || blockStrEndIndex > 15 || blockStrStartIndex > blockStrEndIndex) {
            throw new ContactlessCardException("Invalid parameter");
        }
        final byte[] readData = readBlock(key, keyType, sector, block);
        if (readData == null) {
            throw new ContactlessCardException("Read Error");
        }
        final ByteArrayOutputStream buf = new ByteArrayOutputStream();
        buf.write(readData, blockStrStartIndex, blockStrEndIndex - blockStrStartIndex + 1);
        return buf.toByteArray();
    }

    /**
     * Read Binary under secure condition(for Mifare Type A Card)
     * 
     * @param key Authentication Key
     * @param keyType Authentication Key Type
     * @param sector Authentication Sector
     * @param block Read Block No.
     * @return Byte Data
     * @throws ContactlessCardException Card Exception
     * @throws JNIUSBException USB Exception
     * @throws ContactlessReaderException Reader Exception
     * @throws ContactlessSecurityException Security Exception
     */
    public byte[] readBlock(final int key, final int keyType, final int sector, final int block) throws ContactlessCardException,
            JNIUSBException, ContactlessReaderException, ContactlessSecurityException {
        // This overload takes an int key and requires the command to be a PR450MifareCommand.
        if (command == null) {
            throw new ContactlessCardException("Cannot Access Card");
        }
        final PR450MifareCommand mifareCommand = (PR450MifareCommand) command;
        if (!hasAuthInfo(keyType, sector)) {
            // Unlike the byte[] key overload, this authenticates with Snr1 rather than getSnr. The
            // block read below is authenticated with the reader's key number key.
            mifareCommand.Authentication(Snr1, sector * 4 + block, keyType, key);
            addAuthInfo(keyType, sector);
        }
        return mifareCommand.Read(Snr1, Snr2, sector, block);
    }

    /**
     * get Unique ID.
     * 
     * @return String IDm
     */
    public String getUniqueID() {
        String result = "";
        final byte[] bs = getSnr();
        if (bs != null) {
            for (int i = 0; i < bs.length; ++i) {
                // Two hex digits per byte, high nibble first, so 0x0A gives "0a" rather than "a".
                result += Integer.toHexString((bs[i] & 0xF0) >> 4);
                result += Integer.toHexString(bs[i] & 0xF);
            }
        }
        return result;
    }

    /**
     * Get Card information.
     * 
     * @return Card information
     */
    public String toString() {
        String result = "Mifare Card";
        result += "\n\tUID:";
        result += Utility.toHexString(getSnr());
        result += "\n\tSAK:";
        // SAK is printed as 8 binary digits, most significant bit first; 0x08 gives "00001000".
        final Byte status = new Byte(SAK);
        for (int i = 0; i < 8; ++i) {
            result += Integer.toString((status.intValue() >> (7 - i)) & 0x01);
        }
        return result;
    }

    /**
     * Get Protocol Name.
     * 
     * @return Protocol Name
     */
    public String getProtocol() {
        return PROTOCOL_TYPEA;
    }

    private boolean hasAuthInfo(final int authMode, final int sector) {
        for (int i = 0; i < authInfos.size(); i++) {
            if (((CardAuthInfo) authInfos.get(i)).isMathed(authMode, sector)) {
                return true;
            }
        }
        return false;
    }

    private void addAuthInfo(final int authMode, final int sector) {
        final CardAuthInfo newInfo = new MifareCard.CardAuthInfo(authMode, sector);
        authInfos.add(newInfo);
        // With authInfoMaxSize 0, the entry just added is removed at once, leaving the list empty.
        if (authInfos.size() > authInfoMaxSize) {
            authInfos.remove(0);
        }
    }

    public ContactlessCard[] polling() throws ContactlessCardException, JNIUSBException, ContactlessReaderException,
            ContactlessSecurityException {
        if (command != null) {
            // Requires the command to be a PR450MifareCommand.
            return ((PR450MifareCommand) command).Polling();
        }
        throw new ContactlessCardException("Cannot Access Card");
    }

    /**
     * Card's Authentication Information
     * 
     * 
     */
    public class CardAuthInfo {

        private final int authMode;

        private final int cardSectorNo;

        public CardAuthInfo(final int authMode, final int cardSectorNo) {
            this.authMode = authMode;
            this.cardSectorNo = cardSectorNo;
        }

        /**
         * Matches only when both the key type and the sector are equal.
         */
        boolean isMathed(final int autMode, final int autSector) {
            if (this.authMode == autMode && this.cardSectorNo == autSector) {
                return true;
            }
            return false;
        }
    }

}
