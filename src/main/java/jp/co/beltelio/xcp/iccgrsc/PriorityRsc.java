/*
 * Builds priority resource snapshots and sends them to registered listeners. Each getInstance call
 * creates a new object with an eight-slot priority array indexed by the *_ID constants, then hands
 * it to ICCGRsc.ReadRsc to fill. updatedRsc reads a fresh snapshot this way and passes it to every
 * listener. The listener list is static, so a listener added through any instance receives every
 * broadcast.
 */
package jp.co.beltelio.xcp.iccgrsc;

import java.util.ArrayList;
import java.util.List;

public class PriorityRsc {

	public int[] priority = null;
	public int elwiseType = 0;

	public static final int FXIC_FELICA_ID = 0;
	public static final int FXIC_TYPEA_ID = 1;
	public static final int FELICA_CUSTOM_1_ID = 2;
	public static final int FELICA_CUSTOM_2_ID = 3;
	public static final int FELICA_CUSTOM_3_ID = 4;
	public static final int FELICA_CUSTOM_4_ID = 5;
	public static final int MIFARE_ID = 6;
	public static final int ELWISE_ID = 7;
	public static final int MAX_CARD_TYPE = 8;
	public static final int ELWISE_TYPE_ELWISE_S = 0;
	public static final int ELWISE_TYPE_ELWISE_L = 1;

	/**
	 * Shared by all instances. Every access locks on the list itself.
	 */
	private static List listeners = new ArrayList();

	private PriorityRsc() {

		priority = new int[MAX_CARD_TYPE];

	}

	public static PriorityRsc getInstance() {

		PriorityRsc pRsc = new PriorityRsc();
		ICCGRsc.ReadRsc(pRsc);

		return pRsc;

	}

	public void addEventListener(PriorityRscListener listener) {

		synchronized (listeners) {

			listeners.add(listener);

		}

	}

	public void removeEventListener(PriorityRscListener listener) {

		synchronized (listeners) {

			listeners.remove(listener);

		}

	}

	/**
	 * Copies the list under the lock and calls listeners outside it, so a listener may add or
	 * remove listeners during its callback without disturbing this loop.
	 */
	private static void fireEvent(PriorityRsc pRsc) {

		PriorityRscListener[] listenerss;

		synchronized (listeners) {

			listenerss = (PriorityRscListener[]) listeners
					.toArray(new PriorityRscListener[0]);

		}

		for (int i = 0; i < listenerss.length; i++) {

			listenerss[i].fireEvent(pRsc);

		}

	}

	public static void updatedRsc() {

		PriorityRsc pRsc = PriorityRsc.getInstance();

		fireEvent(pRsc);

		System.out.println("Read Priority Rsc");

	}

}
