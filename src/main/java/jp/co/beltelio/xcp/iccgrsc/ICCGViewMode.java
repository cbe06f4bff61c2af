/*
 * Holds the view-mode flag and is created only through getInstance, which passes a fresh object to
 * ICCGRsc.ReadRsc before returning it. Listeners sit in one static list shared by all instances,
 * so registering through any instance reaches every later updatedRsc, which reads a new object and
 * hands it to each listener.
 */
package jp.co.beltelio.xcp.iccgrsc;

import java.util.ArrayList;
import java.util.List;

public class ICCGViewMode {
	public boolean isIccgViewMode;          
    
	private static List listeners = new ArrayList(); 

	private ICCGViewMode() {	    
	}
	
	public static ICCGViewMode getInstance() {
		ICCGViewMode data = new ICCGViewMode();
		ICCGRsc.ReadRsc(data);
		return data;
	}

	public void addEventListener(ICCGViewModeListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	public void removeEventListener(ICCGViewModeListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	private static void fireEvent(ICCGViewMode data) {
		ICCGViewModeListener snapshot[];
		synchronized (listeners) {
			// Copying under the lock lets listeners add or remove themselves during the callbacks
			// without disturbing the loop.
			snapshot = (ICCGViewModeListener[]) listeners
					.toArray(new ICCGViewModeListener[0]);
		}
		for (int i = 0; i < snapshot.length; i++) {
			snapshot[i].fireEvent(data);
		}
	}

    public static void updatedRsc() {
		ICCGViewMode data = ICCGViewMode.getInstance();
		fireEvent(data);
		System.out.println("Change ICCG View Mode");
	}

    public static native int setIccgViewModeInfo(String idm, String identificationNo, String userID,
			String byteID, String HPUrlStr, String mobileURLStr);
}
