/*
 * Narrows FxicTypeA to cards that carry its marker block and whose card number block equals
 * ce_CardNo, reporting segment "0000" instead of "0100". Both blocks are cached on the MifareCard,
 * the marker under the key FxicTypeA also uses and the card number under its own key, so repeated
 * matching costs no extra reads. Unlike the parent, isMatched does not require an Ultralight card.
 */
package jp.co.beltelio.xcp.smartcardio.contactless;

import java.util.Arrays;

import jp.co.beltelio.xcp.jniusb.JNIUSBException;

public class FxicTypeACE extends FxicTypeA {
    private static final String fxicCardNo = "fxicCardNo";
    /**
     * Compared with the whole card number block, so the read must have the same length to match.
     */
    private static final byte[] ce_CardNo = {0, 0, 0, 0, 0, 0, 0};
    private static final String UserSegment = "0000";

    public FxicTypeACE(int priority) {
        super(priority);
        // Overwrites the segment set by the parent; the single-argument parent constructor leaves
        // identifierNo null, so no id check runs.
        this.segment = UserSegment;
    }

    public boolean isMatched(ContactlessCard card) throws JNIUSBException, ContactlessReaderException, ContactlessSecurityException, ContactlessCardException {
        if ((card instanceof MifareCard)) {
            MifareCard mifareCard = (MifareCard) card;
            try {
                byte[] fxic_data = (byte[]) mifareCard.getIdentifier(mifareCustomIdentifier);
                if (fxic_data == null) {
                    fxic_data = mifareCard.readBlockWithoutEncryption(fxic_pageNo, fxic_startAddress, fxic_endAddress);
                    mifareCard.setIdentifier(mifareCustomIdentifier, fxic_data);
                }
                if (!Arrays.equals(FxicTypeA.FXIC_TYPEA_ID, fxic_data)) {
                    return false;
                }
                // Reached only after the marker matched, so the card number block is read only for
                // FXIC cards.
                return isCECard(mifareCard);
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

    public String toString() {
        return "FxicCE(TypeA):" + "\n\tPriority:" + getPriority();
    }

    private boolean isCECard(MifareCard mifareCard) throws ContactlessCardException, ContactlessReaderException, ContactlessSecurityException, JNIUSBException {
        // Cached under its own key so a second isMatched on the same card skips the read.
        byte[] cardNo = (byte[]) mifareCard.getIdentifier(fxicCardNo);
        if (cardNo == null) {
            try {
                cardNo = mifareCard.readBlockWithoutEncryption(cardNo_pageNo, cardNo_startAddress, cardNo_endAddress);
                mifareCard.setIdentifier(fxicCardNo, cardNo);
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
        if (!Arrays.equals(ce_CardNo, cardNo)) {
            return false;
        }
        return true;
    }
}
