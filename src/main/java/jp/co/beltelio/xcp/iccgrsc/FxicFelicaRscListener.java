/*
 * Called with a freshly read internal FeliCa setting each time updatedRsc runs.
 */
package jp.co.beltelio.xcp.iccgrsc;

/**
 * 内部ICカードリソースデータ(FeliCa)の更新イベント発行が発生した時のイベントリスナ
 */
public interface FxicFelicaRscListener
{
	public void fireEvent(FxicFelicaRsc rsc);
}
