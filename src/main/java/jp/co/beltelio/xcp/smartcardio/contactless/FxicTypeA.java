/*
 * Recognises FXIC Type A cards among Mifare Ultralight cards and builds their identifier and
 * property data from fixed block reads. isMatched reads the marker block at fxic_pageNo and caches
 * it on the card under mifareCustomIdentifier, so later matchers skip the read.
 * createtCardIdentifier and getCardPropertyInfo then work on this.card, which must already be the
 * matched MifareCard. When an identification number was configured, both first poll, compare it
 * with the block at id_pageNo and throw ContactlessCardException on mismatch. segment goes
 * unchanged into CardPropertyAuthInfo and subclasses overwrite it.
 */
package jp.co.beltelio.xcp.smartcardio.contactless;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

import jp.co.beltelio.xcp.jniusb.JNIUSBException;
import jp.co.beltelio.xcp.smartcardservice.contactless.CardPropertyAuthInfo;

public class FxicTypeA extends MifareCustom {
    /**
     * The marker block read in isMatched must equal this byte for byte, and Arrays.equals also
     * requires equal length.
     */
    protected static final byte[] FXIC_TYPEA_ID = new byte[]{7, 10};

    /**
     * Card number block location, used both as readSettings[0] and as the card id source in
     * getCardPropertyInfo.
     */
    protected static final int cardNo_pageNo = 4;
    protected static final int cardNo_startAddress = 4;
    protected static final int cardNo_endAddress = 10;

    protected static final int id_pageNo = 8;
    protected static final int id_startAddress = 0;
    protected static final int id_endAddress = 7;

    protected static final int fxic_pageNo = 4;
    protected static final int fxic_startAddress = 0;
    protected static final int fxic_endAddress = 1;

    /**
     * Null when no number was configured, which disables the id check; otherwise exactly 8 bytes,
     * or an empty array after invalid input.
     */
    private final byte[] identifierNo;
    private static final String UserSegment = "0100";
    /**
     * Protected so subclasses can replace the segment after calling a constructor here.
     */
    protected String segment;

    public FxicTypeA(int priority) {
        super(priority, new MifareUserIDBlock[1]);
        this.readSettings[0] = new MifareUserIDBlock(cardNo_pageNo, cardNo_startAddress, cardNo_endAddress);
        this.identifierNo = null;
        this.segment = UserSegment;
    }

    public FxicTypeA(int priority, byte[] identifierNo) {
        super(priority, new MifareUserIDBlock[1]);
        this.readSettings[0] = new MifareUserIDBlock(cardNo_pageNo, cardNo_startAddress, cardNo_endAddress);
        this.segment = UserSegment;
        // Accepts 1 to 8 bytes and right-pads with zeros to 8, e.g. {0x31,0x32,0x33} becomes 31 32
        // 33 00 00 00 00 00; this padded form is what the read id block is compared with.
        if ((identifierNo != null) && (identifierNo.length != 0) && (identifierNo.length <= 8)) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                bos.write(identifierNo);
                if (identifierNo.length < 8) {
                    bos.write(new byte[8 - identifierNo.length]);
                }
            } catch (IOException ferr) {
                ICCG2Logger.severe(ferr);
                this.identifierNo = new byte[0];
                return;
            }
            this.identifierNo = bos.toByteArray();
        } else {
            // Null, empty or longer than 8 bytes leaves a non-null empty array, so the id check
            // still runs in createtCardIdentifier and getCardPropertyInfo instead of being
            // skipped.
            ICCG2Logger.severe("FXIC(TypeA) Identification number is invalid");
            this.identifierNo = new byte[0];
        }
    }

    public boolean isMatched(ContactlessCard card) throws ContactlessCardException, ContactlessReaderException, ContactlessSecurityException, JNIUSBException {
        if ((card instanceof MifareCard)) {
            MifareCard mifareCard = (MifareCard) card;

            // Non-Ultralight cards are rejected before any read.
            if (!mifareCard.isUltraLight()) {
                return false;
            }
            try {
                byte[] fxic_data = (byte[]) mifareCard.getIdentifier(mifareCustomIdentifier);
                // The cached marker is shared with FxicTypeACE, which uses the same key, so a card
                // is read once however many matchers test it.
                if (fxic_data == null) {
                    fxic_data = mifareCard.readBlockWithoutEncryption(fxic_pageNo, fxic_startAddress, fxic_endAddress);
                    mifareCard.setIdentifier(mifareCustomIdentifier, fxic_data);
                }
                if (!Arrays.equals(FXIC_TYPEA_ID, fxic_data)) {
                    ICCG2Logger.finer(new StringBuffer("Card is not FXIC(TypeA)\n").append("\tCard Data:").append(Utility.toHexString(fxic_data)).toString());
                    return false;
                }
                return true;
            } catch (ContactlessCardException ce) {
                throw ce;
            } catch (JNIUSBException uj) {
                throw uj;
            } catch (ContactlessReaderException nr) {
                throw nr;
            } catch (ContactlessSecurityException ss) {
                throw ss;
            }
        }
        return false;
    }

    public String createtCardIdentifier()
            throws JNIUSBException, ContactlessReaderException, ContactlessSecurityException, ContactlessCardException {
        // Unchecked cast: this.card must be the MifareCard a matcher accepted. Polling precedes
        // every read.
        MifareCard mifareCard = (MifareCard) this.card;
        mifareCard.polling();
        try {
            if (this.identifierNo != null) {
                byte[] data = mifareCard.readBlockWithoutEncryption(id_pageNo, id_startAddress, id_endAddress);

                if (!Arrays.equals(this.identifierNo, data)) {
                    throw new ContactlessCardException("Identification number does not match");
                }
            }
            // Reached only when the id check passed or is not configured.
            return super.createtCardIdentifier();
        } catch (JNIUSBException e) {
            throw e;
        } catch (ContactlessReaderException re) {
            throw re;
        } catch (ContactlessSecurityException se) {
            throw se;
        } catch (ContactlessCardException ce) {
            throw ce;
        }
    }

    public CardPropertyAuthInfo getCardPropertyInfo()
            throws JNIUSBException, ContactlessReaderException, ContactlessSecurityException, ContactlessCardException {
        MifareCard mifareCard = (MifareCard) this.card;
        mifareCard.polling();
        try {
            if (this.identifierNo != null) {
                byte[] data = mifareCard.readBlockWithoutEncryption(id_pageNo, id_startAddress, id_endAddress);
                if (!Arrays.equals(this.identifierNo, data)) {
                    throw new ContactlessCardException("Identification number does not match");
                }
            }
            // IDm comes from the first 4 bytes of the serial number; a serial shorter than 4 bytes
            // makes write throw IndexOutOfBoundsException.
            byte[] snr = mifareCard.getSnr();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bos.write(snr, 0, 4);
            String idm = createIDmString(bos.toByteArray());

            byte[] data = mifareCard.readBlockWithoutEncryption(cardNo_pageNo, cardNo_startAddress, cardNo_endAddress);
            String cardid_str = "";
            // An ASCII conversion failure is only logged and leaves an empty string, while the
            // binary form is still built from the same bytes.
            try {
                cardid_str = createASCIIUserIDString(data);
            } catch (ContactlessCardException ce) {
                ICCG2Logger.warning(ce);
            }
            String cardid_bin = createBinaryUserIDString(data);

            // The id block is read again to build the ASCII identifier; a conversion failure is
            // logged and leaves "".
            data = mifareCard.readBlockWithoutEncryption(id_pageNo, id_startAddress, id_endAddress);
            String identifier = "";
            try {
                identifier = createASCIIUserIDString(data);
            } catch (ContactlessCardException ce) {
                ICCG2Logger.warning(ce);
            }
            return new CardPropertyAuthInfo(idm, identifier, cardid_str, cardid_bin, this.segment, getType());
        } catch (JNIUSBException e) {
            throw e;
        } catch (ContactlessReaderException re) {
            throw re;
        } catch (ContactlessSecurityException se) {
            throw se;
        } catch (ContactlessCardException ce) {
            throw ce;
        }
    }

    public String toString() {
        String ret = "Fxic(TypeA):" + "\n\tPriority:" + getPriority();
        if (this.identifierNo != null) {
            ret = ret + "\n\tIdentifierNo:" + Utility.toHexString(this.identifierNo);
        }
        return ret;
    }
}
