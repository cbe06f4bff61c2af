/*
 * Callback that receives the freshly read Mifare custom resource object.
 */
package jp.co.beltelio.xcp.iccgrsc;

public interface MifareCustomRscListener {
	public void fireEvent(MifareCustomRsc data); 
}
