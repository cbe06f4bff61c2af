/*
 * Builds a user identifier for a Mifare card from an ordered list of MifareUserIDBlock settings.
 * isMatched decides whether the settings apply to a given card. createtCardIdentifier and
 * getCardPropertyInfo then walk the settings in order: a UID entry contributes the first four UID
 * bytes, and any other entry reads a block or page through MifareCard. The strings from each entry
 * are appended in turn. Both methods cast the base-class card field to MifareCard, so it must hold
 * one before they are called.
 */
package jp.co.beltelio.xcp.smartcardio.contactless;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import jp.co.beltelio.xcp.jniusb.JNIUSBException;
import jp.co.beltelio.xcp.smartcardservice.contactless.CardPropertyAuthInfo;

/**
 * Provide information for Mifare Card.
 * 
 */
public class MifareCustom extends CardPreference {

    /**
     * When true, isMatched rejects UltraLight cards whose page-4 leading bytes equal
     * FxicTypeA.FXIC_TYPEA_ID; the two-argument constructor sets it false.
     */
    private final boolean fxicCardCheck;

    /**
     * Key under which isMatched caches the bytes read from page 4 on the card object, so later
     * checks on the same card skip the read.
     */
    protected static final String mifareCustomIdentifier = "mifareCustomIdentifier";

    /**
     * Entries are processed and appended in array order; a null or empty array makes isMatched
     * return false.
     */
    protected final MifareUserIDBlock[] readSettings;

    /**
     * Consrtructor.
     * 
     * @param priority
     * @param userIDBlocks
     */
    public MifareCustom(final int priority, final MifareUserIDBlock[] userIDBlocks) {
        super(CardType.cardType_Mifare, priority);
        readSettings = userIDBlocks;
        fxicCardCheck = false;
    }

    /**
     * Consrtructor.
     * 
     * @param priority
     * @param fxicCardCheck
     * @param userIDBlocks
     */
    public MifareCustom(final int priority, final boolean fxicCardCheck, final MifareUserIDBlock[] userIDBlocks) {
        super(CardType.cardType_Mifare, priority);
        readSettings = userIDBlocks;
        this.fxicCardCheck = fxicCardCheck;
    }

    /**
     * Check the settings are available for current card.
     * 
     * @param card current card
     * @return true if the settings are avaible for current card
     * @throws ContactlessCardException
     */
    public boolean isMatched(final ContactlessCard card) throws ContactlessCardException, ContactlessReaderException,
            ContactlessSecurityException, JNIUSBException {
        if (!(card instanceof MifareCard)) {
            return false;
        }
        if (readSettings == null || readSettings.length == 0) {
            return false;
        }
        final MifareCard mifareCard = (MifareCard) card;
        // Cards other than UltraLight always match
        if (!mifareCard.isUltraLight()) {
            return true;
        }

        // Only UltraLight cards reach this point. The read takes indices 0 to 1, so two bytes are
        // compared, and a failed read throws rather than returning null.
        if (fxicCardCheck) {
            try {
                byte[] blockData = (byte[]) mifareCard.getIdentifier(mifareCustomIdentifier);
                if (blockData == null) {
                    blockData = mifareCard.readBlockWithoutEncryption(4, 0, 1);
                    mifareCard.setIdentifier(mifareCustomIdentifier, blockData);
                }
                if (Arrays.equals(FxicTypeA.FXIC_TYPEA_ID, blockData)) {
                    return false;
                }
            } catch (final ContactlessCardException e) {
                throw e;
            } catch (final JNIUSBException e) {
                throw e;
            } catch (final ContactlessReaderException e) {
                throw e;
            } catch (final ContactlessSecurityException e) {
                throw e;
            }
        }
        // An UltraLight card matches only when every entry takes the UID; settings [UID, block]
        // give false because the block entry clears isUID and stops the scan.
        boolean isUID = true;
        for (int i = 0; i < readSettings.length; i++) {
            if (!readSettings[i].useUID) {
                isUID = false;
                break;
            }
        }
        if (isUID) {
            return true;
        }
        return false;
    }

    /**
     * Get User ID.
     * 
     * @return User ID
     */
    public String createtCardIdentifier() throws JNIUSBException, ContactlessReaderException, ContactlessSecurityException,
            ContactlessCardException {
        final MifareCard mifareCard = (MifareCard) card;
        String uniqueID = "";
        byte[] readData = null;
        try {
            for (int i = 0; i < readSettings.length; i++) {
                if (readSettings[i].useUID) {
                    // Read UID
                    final ByteArrayOutputStream buf = new ByteArrayOutputStream();
                    // For an UltraLight card getSnr gives bytes 1 to 3 of the first UID part
                    // followed by the second part, and the first four of those bytes are taken
                    // here.
                    buf.write(mifareCard.getSnr(), 0, 4);
                    readData = buf.toByteArray();
                    // A failed hex conversion is logged and that entry adds nothing, while the
                    // loop goes on to the next entry.
                    try {
                        uniqueID += createIDmString(readData);
                    } catch (final ContactlessCardException e) {
                        ICCG2Logger.warning(e);
                    }
                } else {
                    readData = null;
                    // Read Block
                    if (readSettings[i].authentication) {
                        mifareCard.polling();
                        readData = mifareCard.readBlock(readSettings[i].authenticationKey, readSettings[i].keyType,
                                readSettings[i].sectorNo, readSettings[i].blockNo, readSettings[i].readStart,
                                readSettings[i].readEnd);
                    } else {
                        readData = mifareCard.readBlockWithoutEncryption(readSettings[i].blockNo, readSettings[i].readStart,
                                readSettings[i].readEnd);

                    }
                    // Unlike the UID case, a conversion failure here propagates and ends the whole
                    // identifier.
                    uniqueID += createASCIIUserIDString(readData);
                }
            }
        } catch (final JNIUSBException e) {
            throw e;
        } catch (final ContactlessReaderException e) {
            throw e;
        } catch (final ContactlessCardException e) {
            throw e;
        } catch (final ContactlessSecurityException e) {
            throw e;
        }
        return uniqueID;
    }

    /**
     * Returns the configured parts in three forms: IDm is the hex of the full UID, ASCIIUID is the
     * ASCII text of the parts, and BINARYUID is their binary form. The second argument and the
     * virtual UID are empty strings.
     */
    public CardPropertyAuthInfo getCardPropertyInfo() throws ContactlessCardException, JNIUSBException,
            ContactlessReaderException, ContactlessSecurityException {
        CardPropertyAuthInfo deviceInfo = null;
        try {
            final MifareCard mifareCard = (MifareCard) card;
            final byte[] uid = mifareCard.getSnr();
            final String IDm = createIDmString(uid);
            String ASCIIUID = "";
            String BINARYUID = "";
            final String BINARYVIRTUALUID = "";
            byte[] readData = null;
            final ByteArrayOutputStream buf = new ByteArrayOutputStream();
            buf.write(uid, 0, 4);
            // temp holds the first four UID bytes reused for every UID entry; the UID needs at
            // least four bytes or this write throws.
            byte[] temp = buf.toByteArray();
            // success becomes false at the first entry whose ASCII conversion fails, and from then
            // on ASCIIUID stays empty. For example, settings [UID, block with non-ASCII data] give
            // an empty ASCIIUID, while BINARYUID is the UID hex followed by the block's binary
            // string.
            boolean success = true;
            for (int i = 0; i < readSettings.length; i++) {
                if (readSettings[i].useUID) {
                    if (success) {
                        ASCIIUID += createIDmString(temp);
                    }
                    BINARYUID += createIDmString(temp);
                } else {
                    readData = null;
                    // Read Block
                    if (readSettings[i].authentication) {
                        mifareCard.polling();
                        readData = mifareCard.readBlock(readSettings[i].authenticationKey, readSettings[i].keyType,
                                readSettings[i].sectorNo, readSettings[i].blockNo, readSettings[i].readStart,
                                readSettings[i].readEnd);
                    } else {
                        readData = mifareCard.readBlockWithoutEncryption(readSettings[i].blockNo, readSettings[i].readStart,
                                readSettings[i].readEnd);

                    }
                    if (success) {
                        try {
                            ASCIIUID += createASCIIUserIDString(readData);
                        } catch (final ContactlessCardException e) {
                            success = false;
                            ASCIIUID = "";
                            ICCG2Logger.warning(e);
                        }
                    }
                    // BINARYUID grows for every entry whatever success is; an exception from this
                    // conversion propagates.
                    BINARYUID += createBinaryUserIDString(readData);
                }
            }
            deviceInfo = new CardPropertyAuthInfo(IDm, "", ASCIIUID, BINARYUID, BINARYVIRTUALUID,
                    getType());
        } catch (final JNIUSBException e) {
            throw e;
        } catch (final ContactlessReaderException e) {
            throw e;
        } catch (final ContactlessSecurityException e) {
            throw e;
        } catch (final ContactlessCardException e) {
            throw e;
        }
        return deviceInfo;
    }

    /**
     * Get Card's Setting.
     */
    public String toString() {
        // Entries are numbered from 1, and null entries are skipped without shifting that
        // numbering. Sector and block print in hex, so sector 10 shows as ah. keyType 0 prints A,
        // and any other value prints B.
        String result = "MifareCustom:";
        result += "\n\tPriority:" + getPriority();
        if (readSettings != null) {
            for (int i = 0; i < readSettings.length; i++) {
                if (readSettings[i] == null) {
                    continue;
                }

                result += "\n\tUserIDBlock" + (i + 1) + ":";
                if (readSettings[i].useUID) {
                    result += "\n\t\tType:" + "UID";
                } else {
                    result += "\n\t\tType:" + "Area";
                    result += "\n\t\tSector:" + Integer.toHexString(readSettings[i].sectorNo) + "h";
                    result += "\n\t\tBlock:" + Integer.toHexString(readSettings[i].blockNo) + "h";
                    result += "\n\t\tStart:" + readSettings[i].readStart;
                    result += "\n\t\tEnd:" + readSettings[i].readEnd;
                    result += "\n\t\tKeyType:" + ((readSettings[i].keyType == 0) ? "A" : "B");
                    result += "\n\t\tAuthenticationekey:" + Utility.toHexString(readSettings[i].authenticationKey);
                }
            }
        }
        return result;
    }

}
