/*
 * Receives the newly read Type A setting each time updatedRsc runs.
 */
package jp.co.beltelio.xcp.iccgrsc;

/**
 * 内部ICカードリソースデータ(TypeA)の更新イベント発行が発生した時のイベントリスナ
 */
public interface  FxicTypeARscListener
{
	public void fireEvent(FxicTypeARsc rsc);
}
