/*
 * Callback that PriorityRsc.updatedRsc invokes with each freshly read snapshot.
 */
package jp.co.beltelio.xcp.iccgrsc;

public interface PriorityRscListener {

	public void fireEvent(PriorityRsc pRsc);

}
