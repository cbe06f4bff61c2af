/*
 * Card preference for the cardType_eLWISE_S type that accepts any SeLWISECard and derives its
 * identifiers from the Type B UID and PUPI. Both identifier methods repeat the class check on the
 * inherited card before casting and reading it.
 */
package jp.co.beltelio.xcp.smartcardio.contactless;

import jp.co.beltelio.xcp.smartcardservice.contactless.CardPropertyAuthInfo;

public class SeLWISECustom
    extends CardPreference
{
    public SeLWISECustom(int priority)
    {
        super(CardType.cardType_eLWISE_S, priority);
    }

    public boolean isMatched(ContactlessCard card)
        throws ContactlessCardException, ContactlessReaderException, ContactlessSecurityException
    {
        if ((card instanceof SeLWISECard))
        {
            return true;
        }
        return false;
    }

    /**
     * Returns null unless the inherited card is a SeLWISECard. A null card also fails instanceof
     * and gives null.
     */
    public String createtCardIdentifier()
        throws ContactlessCardException, ContactlessReaderException, ContactlessSecurityException
    {
        if (!isMatched(this.card)) {
            return null;
        }
        String cardUniqueID = super.createASCIIUserIDString(((TypeBCard)this.card).getUniqueIDByte());
        return cardUniqueID;
    }

    /**
     * An unmatched card still yields a CardPropertyAuthInfo, with every text field empty. For a
     * match, the PUPI hex goes in the first position, the ASCII UID in the third and the UID hex
     * in the fourth.
     */
    public CardPropertyAuthInfo getCardPropertyInfo()
        throws ContactlessCardException, ContactlessReaderException, ContactlessSecurityException
    {
        String binaryUserID = "";
        String cardUniqueID = "";
        String systemUniqueID = "";

        if (isMatched(this.card)) {
            cardUniqueID = super.createASCIIUserIDString(((TypeBCard)this.card).getUniqueIDByte());

            byte[] pupi = ((TypeBCard)this.card).getPupi();
            // Each byte becomes two uppercase hex digits, high nibble first, so 0x0A gives "0A"
            // and leading zeros are kept.
            for (int i = 0; i < pupi.length; i++) {
                binaryUserID = binaryUserID + Integer.toHexString((pupi[i] & 0xF0) >> 4).toUpperCase();
                binaryUserID = binaryUserID + Integer.toHexString(pupi[i] & 0xF).toUpperCase();
            }

            byte[] uid = ((TypeBCard)this.card).getUniqueIDByte();
            for (int i = 0; i < uid.length; i++) {
                systemUniqueID = systemUniqueID + Integer.toHexString((uid[i] & 0xF0) >> 4).toUpperCase();
                systemUniqueID = systemUniqueID + Integer.toHexString(uid[i] & 0xF).toUpperCase();
            }

        }

        return new CardPropertyAuthInfo(binaryUserID, "", cardUniqueID, systemUniqueID, "", getType());
    }

    public String toString()
    {
        String ret = "SeLWISE:";
        ret = ret + "\n\tPriority:" + getPriority();
        return ret;
    }
}
