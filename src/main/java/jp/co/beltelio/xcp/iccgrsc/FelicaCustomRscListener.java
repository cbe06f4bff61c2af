/*
 * Callback that receives the four freshly read FeliCa custom entries on each update.
 */
package jp.co.beltelio.xcp.iccgrsc;

/**
 * FeliCaカードカスタムリソースデータの更新イベント発行が発生した時のイベントリスナ
 */
public interface FelicaCustomRscListener
{
	public void fireEvent(FelicaCustomRsc[] rscs);
}
