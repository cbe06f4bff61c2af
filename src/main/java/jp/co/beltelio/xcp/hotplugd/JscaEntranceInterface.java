package jp.co.beltelio.xcp.hotplugd;

import jp.co.beltelio.xcp.jscapi.CardReaderHandler;
import jp.co.beltelio.xcp.jscapi.JscAPIException;
import jp.co.beltelio.xcp.smartcardio.CardException;
import jp.co.beltelio.xcp.smartcardio.CardTerminals;

/**
 * JscaEntranceの各操作をラップするためのラッパクラスのinterface
 */
public interface JscaEntranceInterface {
	/**
	 * 指定したカードリーダ(pcsc対応デバイス)のカードIDを取得する
	 * @param cardReaderHandler カードリーダのハンドラ
	 * @return カードID
	 */
	public String getCardID(CardReaderHandler cardReaderHandler) throws JscAPIException;

	/**
	 * 指定したカードリーダ(pcsc対応デバイス)に接続する。
	 * @param readerName デバイス名
	 * @return カードリーダのハンドラ
	 */
	public CardReaderHandler connect(String readerName) throws JscAPIException;

	/**
	 * システムにマウントされているPCSC対応読み取りデバイスのリストを取得する。
	 * @return カードリーダーのデバイス名のリスト
	 */
	public String[] listReaders() throws JscAPIException;

	/**
	 * カードリーダ(pcsc対応デバイス)との接続を切断する。
	 * @param cardReaderHandler カードリーダのハンドラ
	 * @param disposition
	 */
	public void disconnect(CardReaderHandler cardReaderHandler, int disposition) throws JscAPIException;

	/**
	 * 指定したカードリーダ(pcsc対応デバイス)のステータスを取得する。
	 * @param cardReaderHandler カードリーダのハンドラ
	 * @return カードリーダのステータス
	 */
	public int getStatus(CardReaderHandler cardReaderHandler) throws JscAPIException;
    
    /**
     * 公開するクラスに依存しないInterface。
     */
    public CardTerminals getTerminals() throws CardException;
}
