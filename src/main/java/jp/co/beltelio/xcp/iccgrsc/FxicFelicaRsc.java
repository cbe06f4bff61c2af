/*
 * Reads the internal FeliCa identifier setting. The constructor sizes identifierNo through a
 * native iccgapi call, getInstance fills it with ICCGRsc.ReadRsc, and updatedRsc rereads it.
 * updatedRsc then passes the new object to every listener in a static list shared by all
 * instances.
 */
package jp.co.beltelio.xcp.iccgrsc;

import java.util.ArrayList;
import java.util.List;

/**
 * 内部ICカードリソースデータ(FeliCa)
 */
public class FxicFelicaRsc
{
	/**
	 * The size calls of the constructor are natives of iccgapi, which may not be loaded yet.
	 */
	static
	{
		System.loadLibrary("iccgapi");
	}
	public boolean useIdentifierNo;
	public byte[] identifierNo;

	private FxicFelicaRsc()
	{
		this.identifierNo = new byte[getFxicFelicaIdNoSize()];
	}
	public static FxicFelicaRsc getInstance()
	{
		FxicFelicaRsc rsc = new FxicFelicaRsc();
		ICCGRsc.ReadRsc( rsc );
		return rsc;
	}

	private static List listeners = new ArrayList();
	public void addEventListener(FxicFelicaRscListener listener)
	{
		synchronized (listeners)
		{
			listeners.add(listener);
		}
	}
	public void removeEventListener(FxicFelicaRscListener listener)
	{
		synchronized (listeners)
		{
			listeners.remove(listener);
		}
	}
	private static void fireEvent( FxicFelicaRsc rsc )
	{
		FxicFelicaRscListener[] tempListeners = null;
		synchronized (listeners)
		{
			// The copy is taken under the lock and the listeners are called outside it, so a
			// callback can change the list safely.
			tempListeners = (FxicFelicaRscListener[])listeners.toArray(new FxicFelicaRscListener[0]);
		}
		for (int i = 0; i < tempListeners.length; i++)
		{
			tempListeners[i].fireEvent(rsc);
		}
	}
	public static void updatedRsc()
	{
		fireEvent( FxicFelicaRsc.getInstance() );
		System.out.println( "Read FxicFelica Rsc" );
	}

	public static native int getFxicFelicaIdNoSize();
}
