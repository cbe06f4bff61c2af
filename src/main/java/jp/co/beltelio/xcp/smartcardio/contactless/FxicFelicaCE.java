/*
 * Matches only FeliCa cards that carry the FxicFelica system code and that isCECard accepts, the
 * reverse of FxicFelica's exclusion. It is built without an identifier number, so the inherited
 * identifier and property builders skip the identifier check.
 */
package jp.co.beltelio.xcp.smartcardio.contactless;

import java.util.Arrays;
import java.util.Iterator;

import jp.co.beltelio.xcp.jniusb.JNIUSBException;

/**
 * FxicFelicaCE
 * <p>
 * FXIC(CE)カードをカードの対象とする。
 * </p>
 */
public class FxicFelicaCE extends FxicFelica {

	/**
	 * コンストラクタ
	 * @param priority カード優先順位
	 */
	public FxicFelicaCE(final int priority) {
		super(priority);
	}

	/**
	 * FxicCEカードのみ対象にする。(FXIC標準カードは対象にしない)
	 * @param card FeliCaカード
	 * @return found true
	 * @see FxicFelica#isCECard(FelicaCard)
	 * @see FxicFelica#systemCode
	 */
	public boolean isMatched(ContactlessCard card) throws ContactlessCardException, ContactlessReaderException,
			ContactlessSecurityException, JNIUSBException {
		if (card instanceof FelicaCard) {
			FelicaCard felicaCard = (FelicaCard) card;
			Iterator it = felicaCard.getSystemIDs().iterator();
			while (it.hasNext()) {
				byte[] sysCode = (byte[]) it.next();
				if (Arrays.equals(super.systemCode, sysCode)) {
					// A non-CE result does not return early; the loop goes on to any further
					// system IDs.
					if (isCECard(felicaCard)) {
						return true;
					}
				}
			}
		}
		return false;
	}

    /**
     * 文字列出力
     * @return 文字列
     */
	public String toString() {
		String result = "FxicCE(Felica):";
		result += "\n\tPriority:" + this.getPriority();
		return result;
	}
}
