/*
 * A static holder for one native setter that takes a handler string; it cannot be instantiated.
 */
package jp.co.beltelio.xcp.iccgrsc;

/**
 *  非接触カードリーダとの接続時にカードデータの読み取りを許可する為に必要となる ICCG外部デバイス情報の設定
 */
public class ICCGReaderInfo
{
	private ICCGReaderInfo(){}
	/**
	 *  ICCG外部デバイス情報の設定
	 */
	public static native int setIccgReaderInfo( String handler );
}
