/*
 * Passes each card reader operation straight to the matching static JscaEntrance method, with no
 * logging or timing, and lets its exceptions reach the caller unchanged. It implements the same
 * interface as JscaCountTimeWrapper, so a caller holding a JscaEntranceInterface can use either
 * one.
 */
package jp.co.beltelio.xcp.hotplugd;

import jp.co.beltelio.xcp.jscapi.CardReaderHandler;
import jp.co.beltelio.xcp.jscapi.JscAPIException;
import jp.co.beltelio.xcp.jscapi.JscaEntrance;
import jp.co.beltelio.xcp.smartcardio.CardException;
import jp.co.beltelio.xcp.smartcardio.CardTerminals;

/**
 * JscaEntranceの各操作をラップするためのラッパクラス
 */
public class JscaEntranceWrapper implements JscaEntranceInterface {

	public CardReaderHandler connect(String readerName) throws JscAPIException {
		return JscaEntrance.connect(readerName);
	}

	public void disconnect(CardReaderHandler cardReaderHandler,
			int disposition) throws JscAPIException {
		JscaEntrance.disconnect(cardReaderHandler, disposition);
	}

	public String getCardID(CardReaderHandler cardReaderHandler) throws JscAPIException {
		return JscaEntrance.getCardID(cardReaderHandler);
	}

	public int getStatus(CardReaderHandler cardReaderHandler) throws JscAPIException {
		return JscaEntrance.getStatus(cardReaderHandler);
	}

	public String[] listReaders() throws JscAPIException {
		return JscaEntrance.listReaders();
	}

    public CardTerminals getTerminals() throws CardException {
		return JscaEntrance.getTerminals();
    }
}
