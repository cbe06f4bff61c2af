/*
 * Drops the cards for which the preference has no priority info, then sorts the rest by priority.
 * Each comparison looks up the priority info again, and lookup errors are logged rather than
 * thrown.
 */
package jp.co.beltelio.xcp.smartcardio.contactless;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.co.beltelio.xcp.jniusb.JNIUSBException;

/**
 * 同時読み取りに行ったカード情報からプリファレンスによる優先順位の整列と不要なカード取り除く
 */
public class CardSortFilter {

	public static ContactlessCard[] Sort(ICCG2Preference pref, ContactlessCard[] cards) {

		// A null array gives null, while an array with no usable cards gives an empty array.
		if(cards==null)
			return null;

		// 有効なやつだけを入れる
		List listCard = getValidCardList(pref, cards);

		// プリファレンスの優先度でカードを比較する
		class CardComp implements Comparator{
			private final ICCG2Preference pref;
			public CardComp(ICCG2Preference pref) {
				this.pref = pref;
			}

			public int compare(Object o1, Object o2) {
				// 比較ブロック
				ContactlessCard card1 = (ContactlessCard)o1;
				ContactlessCard card2 = (ContactlessCard)o2;
				int order1 = 0;
				int order2 = 0;

				try {
					// Ascending order: priorities 3, 1, 2 sort as 1, 2, 3.
					order1  = pref.getCardPriorityInfo(card1).getPriority();
					order2 = pref.getCardPriorityInfo(card2).getPriority();
					if( order1 == order2 )
						return 0;
					if( order1 > order2 )
						return 1;
					else
						return -1;
				} catch (ContactlessReaderException e) {
					ICCG2Logger.severe(e);
				} catch (ContactlessSecurityException e) {
					ICCG2Logger.severe(e);
				} catch (JNIUSBException e) {
					ICCG2Logger.severe(e);
				}
				// Reached only after a logged lookup error, which makes the two cards compare as
				// equal.
				return 0;
			}
		}
		// Collections.sort is stable, so cards with equal priority keep their input order.
		Collections.sort(listCard, new CardComp(pref));

		ContactlessCard[] sortedCards = (ContactlessCard[])listCard.toArray(new ContactlessCard[listCard.size()]);
		return sortedCards;
	}

	private static List getValidCardList(ICCG2Preference pref, ContactlessCard[] cards){
		List list = new ArrayList();
		for( int i=0; i<cards.length;  i++ ){
			try {
				// A card with a null result or a lookup error is left out, and the loop moves on.
				if( pref.getCardPriorityInfo(cards[i]) != null ){
					list.add(cards[i]);
				}
			} catch (ContactlessReaderException e) {
				ICCG2Logger.severe(e);
				continue;
			} catch (ContactlessSecurityException e) {
				ICCG2Logger.severe(e);
				continue;
			} catch (JNIUSBException e) {
				ICCG2Logger.severe(e);
				continue;
			}
		}
		return list;
	}
}
