/*
 * Reads the internal Type A identifier setting. The constructor sizes identifierNo through a
 * native iccgapi call, getInstance fills it with ICCGRsc.ReadRsc, and updatedRsc rereads it.
 * updatedRsc then passes the new object to every listener in a static list shared by all
 * instances.
 */
package jp.co.beltelio.xcp.iccgrsc;

import java.util.ArrayList;
import java.util.List;

/**
 * 内部ICカードリソースデータ(TypeA)
 */
public class FxicTypeARsc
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

	private FxicTypeARsc()
	{
		this.identifierNo = new byte[getFxicTypeAIdNoSize()];
	}
	public static FxicTypeARsc getInstance()
	{
		FxicTypeARsc rsc = new FxicTypeARsc();
		ICCGRsc.ReadRsc( rsc );
		return rsc;
	}

	private static List listeners = new ArrayList();
	/**
	 * Registering through any instance adds to the shared static list, so one listener hears every
	 * update.
	 */
	public void addEventListener(FxicTypeARscListener listener)
	{
		synchronized (listeners)
		{
			listeners.add(listener);
		}
	}
	public void removeEventListener(FxicTypeARscListener listener)
	{
		synchronized (listeners)
		{
			listeners.remove(listener);
		}
	}
	private static void fireEvent( FxicTypeARsc rsc )
	{
		FxicTypeARscListener[] tempListeners = null;
		synchronized (listeners)
		{
			tempListeners = (FxicTypeARscListener[])listeners.toArray(new FxicTypeARscListener[0]);
		}
		for (int i = 0; i < tempListeners.length; i++)
		{
			tempListeners[i].fireEvent(rsc);
		}
	}
	public static void updatedRsc()
	{
		fireEvent( FxicTypeARsc.getInstance() );
		System.out.println( "Read FxicTypeA Rsc" );
	}

	public static native int getFxicTypeAIdNoSize();
}
