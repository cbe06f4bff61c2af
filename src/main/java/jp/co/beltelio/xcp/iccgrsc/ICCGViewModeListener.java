/*
 * Callback that receives a freshly read view-mode object after each update.
 */
package jp.co.beltelio.xcp.iccgrsc;

public interface ICCGViewModeListener {
	public void fireEvent(ICCGViewMode data); 
}
