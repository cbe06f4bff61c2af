/*
 * Builds the FeliCa custom card settings. getInstance creates four entries, each with three user
 * ID blocks whose array lengths come from native iccgapi calls, and fills every entry through
 * ICCGRsc.ReadRsc using its index. updatedRsc builds a fresh set and passes it to the listeners,
 * then prints a line. The listeners live in one static list shared by all instances.
 */
package jp.co.beltelio.xcp.iccgrsc;

import java.util.ArrayList;
import java.util.List;

/**
 * FeliCaカードカスタムリソースデータ
 */
public class FelicaCustomRsc
{
	/**
	 * The size calls of the constructor are natives of iccgapi, which may not be loaded yet.
	 */
	static
	{
		System.loadLibrary("iccgapi");
	}
	public static final int FELICA_CUSTOM_CARD_TYPE	= 4;		// 各FeliCaカードカスタムリソースのカードタイプの配列サイズ

	public static final int USER_ID_BLOCK_SIZE 		= 3;		// ユーザーIDブロックの配列サイズ

	public static final int MODE_DISABLE			= 0;		// 設定無効
	public static final int MODE_SSFC				= 1;		// SSFC
	public static final int MODE_CUSTOM				= 2;		// カスタム

	public int mode;											// SSFC or カスタム 以外の無効 mode
	public int systemCode;
	public byte[] ssfcCLCode;
	public int employeeNumberOrder;
	public int companyCodeOrder;
	public int issueNumberOrder;
	public FelicaUserIDBlock[] userIDBlock;

	public class FelicaUserIDBlock
	{
		public static final int BLOCK_MODE_DISABLE 		= 0;	// 設定無効
		public static final int BLOCK_MODE_IDM			= 1;	// 12 Digit フォーマット
		public static final int BLOCK_MODE_CUSTOM		= 2;	// カスタムフォーマット

		public int blockMode;									// IDm or 12 Digit フォーマット mode
		public int serviceCode;
		public int readStart;
		public int readEnd;
		public boolean authentication;
		public int[] areaNo;
		public byte[] userServiceKey;
		public byte[] groupServiceKey;

		/**
		 * The areaNo length is looked up by entry index and block index, while both key arrays
		 * take one size for every block.
		 */
		private FelicaUserIDBlock( int rscIndex, int blockIndex )
		{
			this.blockMode		= BLOCK_MODE_DISABLE;
			this.areaNo			= new int[FelicaCustomRsc.getAreaNoSize( rscIndex, blockIndex )];
			this.userServiceKey = new byte[FelicaCustomRsc.getUserServiceKeySize()];
			this.groupServiceKey = new byte[FelicaCustomRsc.getGroupServiceKeySize()];
		}
	}
	/**
	 * The constructor only sets defaults and array sizes, and getInstance fills in the values
	 * afterwards through ReadRsc.
	 */
	private FelicaCustomRsc( int rscIndex )
	{
		this.mode 				= MODE_DISABLE;
		this.ssfcCLCode			= new byte[getSsfcCLCodeSize()];
		this.userIDBlock		= new FelicaUserIDBlock[USER_ID_BLOCK_SIZE];
		for ( int i = 0; i < userIDBlock.length; i++ )
			userIDBlock[i] 		= new FelicaUserIDBlock( rscIndex, i );
	}
	public static FelicaCustomRsc[] getInstance()
	{
		FelicaCustomRsc[] rscs = new FelicaCustomRsc[FELICA_CUSTOM_CARD_TYPE];
		// The loop index serves as rscIndex both for the native size calls and for ReadRsc.
		for ( int i = 0; i < rscs.length; i++ )
		{
			rscs[i] = new FelicaCustomRsc( i );
			ICCGRsc.ReadRsc( rscs[i], i );
		}
		return rscs;
	}

	private static List listeners = new ArrayList();
	/**
	 * This is an instance method, but it changes the static list, so a listener added through any
	 * entry receives every later update.
	 */
	public void addEventListener(FelicaCustomRscListener listener)
	{
		synchronized (listeners)
		{
			listeners.add(listener);
		}
	}
	public void removeEventListener(FelicaCustomRscListener listener)
	{
		synchronized (listeners)
		{
			listeners.remove(listener);
		}
	}
	private static void fireEvent( FelicaCustomRsc[] rscs )
	{
		FelicaCustomRscListener[] tempListeners = null;
		synchronized (listeners)
		{
			// Listeners are copied under the lock and called outside it, so a callback may add or
			// remove listeners without blocking.
			tempListeners = (FelicaCustomRscListener[])listeners.toArray(new FelicaCustomRscListener[0]);
		}
		for (int i = 0; i < tempListeners.length; i++)
		{
			tempListeners[i].fireEvent(rscs);
		}
	}
	public static void updatedRsc()
	{
		fireEvent( FelicaCustomRsc.getInstance() );
		System.out.println( "Read FeliCa Custom Rsc" );
	}

	public static native int getSsfcCLCodeSize();
	public static native int getAreaNoSize( int rscIndex, int blockIndex );
	public static native int getUserServiceKeySize();
	public static native int getGroupServiceKeySize();
}
