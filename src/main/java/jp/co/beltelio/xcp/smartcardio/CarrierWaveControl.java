package jp.co.beltelio.xcp.smartcardio;

/**
 * キャリア波形の発振／停止を制御するためのinterface
 */
public interface CarrierWaveControl {
	/**
	 * 
	 * @param flag trueのときキャリア波形発振、falseのときキャリア波形停止
	 */
	public void setCarrier(boolean flag) throws CardException;

}
