/*
 * Decides whether a detected card is an ELWISE card and, for a matching card, derives its
 * identifier and property info. Matching is a plain type check on the card held by the parent
 * class. Both derivation methods run that check first, so any other card yields null or an info
 * object with empty strings.
 */
package jp.co.beltelio.xcp.smartcardio.contactless;

import jp.co.beltelio.xcp.smartcardservice.contactless.CardPropertyAuthInfo;

/**
 *[class 説明] 処理概要<br> CardPreferenceより、isMatchedメソッド及び、getCardPropertyInfoを継承します。カードがELWISEカードかどうかの判定を処理します<br><br>
 *
 *[process 処理概要] 処理概要<br>
 *    <OL>
 *    <LI>カードがELWISEカードかどうかの判定
 *    <LI>カードプロパティ情報を返す。
 *    </OL>
 */

public class ELWISECustom extends CardPreference
{
	public ELWISECustom(int priority)
	{
		super(CardType.cardType_ELWISE,priority);
	}

    public boolean isMatched(ContactlessCard card) throws ContactlessCardException, ContactlessReaderException, ContactlessSecurityException
    {
        if (card instanceof ELWISECard)
        {
            return true;
        }
        return false;
    }

    public String createtCardIdentifier() throws ContactlessCardException, ContactlessReaderException, ContactlessSecurityException
    {
        // Non-ELWISE cards, including a null card, get null here rather than an identifier.
        if(!isMatched(card))
        return null;
        return super.createASCIIUserIDString(((TypeBCard)card).getUniqueIDByte());
    }

    public CardPropertyAuthInfo getCardPropertyInfo() throws ContactlessCardException, ContactlessReaderException, ContactlessSecurityException
    {
        String userid="";
        String sectorASCIIkeyA="";
        String cardASCIIuserID="";
        String sectorASCIIkeyB="";
        String accesscode="";
        
        // Without a match every string stays empty and only the type is filled in.
        if (isMatched(card))
        {
            cardASCIIuserID=super.createASCIIUserIDString(((TypeBCard)card).getUniqueIDByte());
            //pupi算出
            byte[] uniqueIDpupi = ((TypeBCard)card).getPupi();
            // Each byte becomes two upper-case hex digits, high nibble first, so PUPI bytes 0x0A
            // 0xF3 give "0AF3"; the unique ID below is encoded the same way into the key B string.
            for (int i = 0; i < uniqueIDpupi.length; i++) {
                userid += Integer.toHexString((uniqueIDpupi[i] & 0xf0) >> 4).toUpperCase();
                userid += Integer.toHexString(uniqueIDpupi[i] & 0xf).toUpperCase();
            }
            byte[] uniqueIDb = ((TypeBCard)card).getUniqueIDByte();
            for (int i = 0; i < uniqueIDb.length; i++) {
                sectorASCIIkeyB += Integer.toHexString((uniqueIDb[i] & 0xf0) >> 4).toUpperCase();
                sectorASCIIkeyB += Integer.toHexString(uniqueIDb[i] & 0xf).toUpperCase();
            }
        }
        return new CardPropertyAuthInfo(userid,sectorASCIIkeyA,cardASCIIuserID,sectorASCIIkeyB,accesscode,super.getType());
    }

    public String toString()
    {
    	return "ELWISE:" + "\n\tPriority:" + super.getPriority();
    }
}
