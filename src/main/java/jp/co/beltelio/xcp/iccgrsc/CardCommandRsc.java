/*
 * Provides card-reader timing and retry settings for FeliCa, MIFARE and Type B cards, plus a
 * hotplug interval, from resource data. Each getter reads its value through Rsc on the first call,
 * using the shared chain number and its own link number. It caches the value in a static field
 * that starts at -1, then replaces an out-of-range value with a fixed default. Wait times must lie
 * within 0 to 1000 msec, and read counts within 1 to 2. A value that differs from its default is
 * printed to standard output every time its getter is called.
 */
package jp.co.beltelio.xcp.iccgrsc;

import jp.co.beltelio.xcp.sys.Rsc;

/**
 * カード読み取りのコマンド送受信に使われてるリソースデータ
 */
public class CardCommandRsc
{
	/**
	 * Every getter below uses this node number, and each setting differs only by its link number,
	 * so both must match the resource layout.
	 */
	private static int SMARTCARD_CHAIN_NO				= 0x02BC;	// リソースノード
	private static int HOTPLUG_INTERVAL_LINK_NO			= 0x002A;	// 接続デバイス読み取り間隔(msec)

	// FeliCa
	private static int FELICA_POLLING_WAIT_TIME_LINK_NO = 0x002B;	// ポーリングレスポンスを待つ時間(単位:msec)
	private static int FELICA_READ_WAIT_TIME_LINK_NO	= 0x002C;	// IDmを読み取るコマンドのレスポンスを待つ時間(単位:msec)
	private static int FELICA_AUTHENTICATION_WAIT_TIME_LINK_NO
														= 0x002D;	// EE用公開鍵アクセスコードの認証対象IDmを読み取るコマンドの間隔(単位:msec)
	private static int FELICA_COMMAND_WAIT_TIME_LINK_NO = 0x002E;	// 各コマンドのレスポンスを待つ時間(単位:msec)
	private static int FELICA_READ_COUNT_LINK_NO		= 0x002F;	// IDm読み取り回数(1～2)

	// MIFARE
	private static int MIFARE_POLLING_WAIT_TIME_LINK_NO = 0x0030;	// ポーリングレスポンスを待つ時間(単位:msec)
	private static int MIFARE_READ_WAIT_TIME_LINK_NO	= 0x0031;	// IDmを読み取るコマンドのレスポンスを待つ時間(単位:msec)
	private static int MIFARE_AUTHENTICATION_WAIT_TIME_LINK_NO
														= 0x0032;	// EE用公開鍵アクセスコードの認証対象IDmを読み取るコマンドの間隔(単位:msec)
	private static int MIFARE_COMMAND_WAIT_TIME_LINK_NO = 0x0033;	// 各コマンドのレスポンスを待つ時間(単位:msec)
	private static int MIFARE_READ_COUNT_LINK_NO		= 0x0034;	// IDm読み取り回数(1～2)

	// Type B
	private static int TYPEB_POLLING_WAIT_TIME_LINK_NO	= 0x02B6;	// ポーリングレスポンスを待つ時間(単位:msec)
	private static int TYPEB_READ_WAIT_TIME_LINK_NO		= 0x02B7;	// IDmを読み取るコマンドのレスポンスを待つ時間(単位:msec)
	private static int TYPEB_AUTHENTICATION_WAIT_TIME_LINK_NO = 0x02B8;	// EE用公開鍵アクセスコードの認証対象IDmを読み取るコマンドの間隔(単位:msec)
	private static int TYPEB_COMMAND_WAIT_TIME_LINK_NO	= 0x02B9;	// 各コマンドのレスポンスを待つ時間(単位:msec)
	private static int TYPEB_READ_COUNT_LINK_NO			= 0x02BA;	// IDm読み取り回数(1～2)

	/**
	 * These fallbacks are cached when a stored value falls outside its range: 40 msec for every
	 * wait time and for the hotplug interval, and one read for each card type.
	 */
	static final int defaultFelicaPollingWaitTime			= 40;
	static final int defaultFelicaReadWaitTime				= 40;
	static final int defaultFelicaAuthenticationWaitTime	= 40;
	static final int defaultFelicaCommandWaitTime			= 40;
	static final int defaultFelicaReadCount					= 1;

	static final int defaultMifarePollingWaitTime			= 40;
	static final int defaultMifareReadWaitTime				= 40;
	static final int defaultMifareAuthenticationWaitTime	= 40;
	static final int defaultMifareCommandWaitTime			= 40;
	static final int defaultMifareReadCount					= 1;

	static final int defaultTypeBPollingWaitTime			= 40;
	static final int defaultTypeBReadWaitTime				= 40;
	static final int defaultTypeBAuthenticationWaitTime		= 40;
	static final int defaultTypeBCommandWaitTime			= 40;
	static final int defaultTypeBReadCount					= 1;

	static final int defaultHotplugInterval					= 40;
	/**
	 * The wait-time bounds are inclusive and shared by all twelve wait getters and the hotplug
	 * interval: 0 and 1000 are kept, while -5 or 1001 become the default.
	 */
	static final int minWaitTime							= 0;
	static final int maxWaitTime							= 1000;
	/**
	 * The read-count bounds are inclusive, so only 1 or 2 survive and a stored 0 or 3 falls back
	 * to 1.
	 */
	static final int minReadCount							= 1;
	static final int maxReadCount							= 2;

	/**
	 * Cache fields start at -1 to mark "not yet read". Since -1 is below both minimums, the range
	 * check always replaces it, so once a getter returns, its field holds an in-range value and
	 * the resource is not read again.
	 */
	private static int felicaPollingWaitTime		  = -1;
	private static int felicaReadWaitTime			  = -1;
	private static int felicaAuthenticationWaitTime	  = -1;
	private static int felicaCommandWaitTime			  = -1;
	private static int felicaReadCount				  = -1;

	private static int mifarePollingWaitTime		  = -1;
	private static int mifareReadWaitTime			  = -1;
	private static int mifareAuthenticationWaitTime	  = -1;
	private static int mifareCommandWaitTime		  = -1;
	private static int mifareReadCount				  = -1;

	private static int typeBPollingWaitTime			  = -1;
	private static int typeBReadWaitTime			  = -1;
	private static int typeBAuthenticationWaitTime	  = -1;
	private static int typeBCommandWaitTime			  = -1;
	private static int typeBReadCount				  = -1;

	private static int hotplugInterval				  = -1;

	// ポーリングレスポンスを待つ時間(単位:msec)
	public static int getFelicaPollingWaitTime()
	{
		// The resource is read only on the first call. For example, a stored 1500 exceeds 1000, so
		// 40 is cached and returned, while a stored 100 is kept and cached.
		if( felicaPollingWaitTime == -1 )
			felicaPollingWaitTime = (new Rsc( SMARTCARD_CHAIN_NO, FELICA_POLLING_WAIT_TIME_LINK_NO )).getInt();
		// This check runs on every call, but after the first it cannot change the cached value
		// because that value is already in range.
		if( (felicaPollingWaitTime < minWaitTime) || (felicaPollingWaitTime > maxWaitTime) )
			felicaPollingWaitTime = defaultFelicaPollingWaitTime;
		// This prints on every call whose value is not the default, not only on the first read.
		if( felicaPollingWaitTime != defaultFelicaPollingWaitTime )
			System.out.println ( "felicaPollingWaitTime: " + felicaPollingWaitTime );
		return( felicaPollingWaitTime );
	}

	// IDmを読み取るコマンドのレスポンスを待つ時間(単位:msec)
	public static int getFelicaReadWaitTime()
	{
		// The read, clamp and print steps match the polling getter but use the FeliCa read link,
		// and a stored 0 is valid and kept.
		if( felicaReadWaitTime == -1 )
			felicaReadWaitTime = (new Rsc( SMARTCARD_CHAIN_NO, FELICA_READ_WAIT_TIME_LINK_NO )).getInt();
		if( (felicaReadWaitTime < minWaitTime) || (felicaReadWaitTime > maxWaitTime) )
			felicaReadWaitTime = defaultFelicaReadWaitTime;
		if( felicaReadWaitTime != defaultFelicaReadWaitTime )
			System.out.println ( "felicaReadWaitTime: " + felicaReadWaitTime );
		return( felicaReadWaitTime );
	}

	// EE用公開鍵アクセスコードの認証対象IDmを読み取るコマンドの間隔(単位:msec)
	public static int getFelicaAuthenticationWaitTime()
	{
		// For example, a stored -20 is below 0, so 40 is cached and nothing is printed.
		if( felicaAuthenticationWaitTime == -1 )
			felicaAuthenticationWaitTime = (new Rsc( SMARTCARD_CHAIN_NO, FELICA_AUTHENTICATION_WAIT_TIME_LINK_NO )).getInt();
		if( (felicaAuthenticationWaitTime < minWaitTime) || (felicaAuthenticationWaitTime > maxWaitTime) )
			felicaAuthenticationWaitTime = defaultFelicaAuthenticationWaitTime;
		if( felicaAuthenticationWaitTime != defaultFelicaAuthenticationWaitTime )
			System.out.println ( "felicaAuthenticationWaitTime: " + felicaAuthenticationWaitTime );
		return( felicaAuthenticationWaitTime );
	}

	// 各コマンドのレスポンスを待つ時間(単位:msec)
	public static int getFelicaCommandWaitTime()
	{
		// A stored 1000 sits at the upper bound and is kept, then printed on each call because it
		// differs from 40.
		if( felicaCommandWaitTime == -1 )
			felicaCommandWaitTime = (new Rsc( SMARTCARD_CHAIN_NO, FELICA_COMMAND_WAIT_TIME_LINK_NO )).getInt();
		if( (felicaCommandWaitTime < minWaitTime) || (felicaCommandWaitTime > maxWaitTime) )
			felicaCommandWaitTime = defaultFelicaCommandWaitTime;
		if( felicaCommandWaitTime != defaultFelicaCommandWaitTime )
			System.out.println ( "felicaCommandWaitTime: " + felicaCommandWaitTime );
		return( felicaCommandWaitTime );
	}

	// IDm読み取り回数(1～2)
	public static int getFelicaReadCount()
	{
		// Counts are read with getShort and widened to int, whereas the wait times use getInt.
		if( felicaReadCount == -1 )
			felicaReadCount = (new Rsc( SMARTCARD_CHAIN_NO, FELICA_READ_COUNT_LINK_NO )).getShort();
		// For example, a stored 2 is kept and printed, while 0 or 3 becomes 1, which matches the
		// default and prints nothing.
		if( (felicaReadCount < minReadCount) || (felicaReadCount > maxReadCount) )
			felicaReadCount = defaultFelicaReadCount;
		if( felicaReadCount != defaultFelicaReadCount )
			System.out.println ( "felicaReadCount: " + felicaReadCount );
		return( felicaReadCount );
	}

	// ポーリングレスポンスを待つ時間(単位:msec)
	public static int getMifarePollingWaitTime()
	{
		// The MIFARE getters repeat the FeliCa pattern with their own link numbers and cache
		// fields, so changing one card family leaves the others untouched.
		if( mifarePollingWaitTime == -1 )
			mifarePollingWaitTime = (new Rsc( SMARTCARD_CHAIN_NO, MIFARE_POLLING_WAIT_TIME_LINK_NO )).getInt();
		if( (mifarePollingWaitTime < minWaitTime) || (mifarePollingWaitTime > maxWaitTime) )
			mifarePollingWaitTime = defaultMifarePollingWaitTime;
		if( mifarePollingWaitTime != defaultMifarePollingWaitTime )
			System.out.println ( "mifarePollingWaitTime: " + mifarePollingWaitTime );
		return( mifarePollingWaitTime );
	}

	// IDmを読み取るコマンドのレスポンスを待つ時間(単位:msec)
	public static int getMifareReadWaitTime()
	{
		// A stored 40 equals the default, so it is cached and returned without any output.
		if( mifareReadWaitTime == -1 )
			mifareReadWaitTime = (new Rsc( SMARTCARD_CHAIN_NO, MIFARE_READ_WAIT_TIME_LINK_NO )).getInt();
		if( (mifareReadWaitTime < minWaitTime) || (mifareReadWaitTime > maxWaitTime) )
			mifareReadWaitTime = defaultMifareReadWaitTime;
		if( mifareReadWaitTime != defaultMifareReadWaitTime )
			System.out.println ( "mifareReadWaitTime: " + mifareReadWaitTime );
		return( mifareReadWaitTime );
	}

	// EE用公開鍵アクセスコードの認証対象IDmを読み取るコマンドの間隔(単位:msec)
	public static int getMifareAuthenticationWaitTime()
	{
		// For example, a stored 2000 is replaced by 40 and cached, so later calls skip the
		// resource read.
		if( mifareAuthenticationWaitTime == -1 )
			mifareAuthenticationWaitTime = (new Rsc( SMARTCARD_CHAIN_NO, MIFARE_AUTHENTICATION_WAIT_TIME_LINK_NO )).getInt();
		if( (mifareAuthenticationWaitTime < minWaitTime) || (mifareAuthenticationWaitTime > maxWaitTime) )
			mifareAuthenticationWaitTime = defaultMifareAuthenticationWaitTime;
		if( mifareAuthenticationWaitTime != defaultMifareAuthenticationWaitTime )
			System.out.println ( "mifareAuthenticationWaitTime: " + mifareAuthenticationWaitTime );
		return( mifareAuthenticationWaitTime );
	}

	// 各コマンドのレスポンスを待つ時間(単位:msec)
	public static int getMifareCommandWaitTime()
	{
		// Each cache field is independent, so reading the command wait time does not fill the
		// polling or read wait times.
		if( mifareCommandWaitTime == -1 )
			mifareCommandWaitTime = (new Rsc( SMARTCARD_CHAIN_NO, MIFARE_COMMAND_WAIT_TIME_LINK_NO )).getInt();
		if( (mifareCommandWaitTime < minWaitTime) || (mifareCommandWaitTime > maxWaitTime) )
			mifareCommandWaitTime = defaultMifareCommandWaitTime;
		if( mifareCommandWaitTime != defaultMifareCommandWaitTime )
			System.out.println ( "mifareCommandWaitTime: " + mifareCommandWaitTime );
		return( mifareCommandWaitTime );
	}

	// IDm読み取り回数(1～2)
	public static int getMifareReadCount()
	{
		// The MIFARE read count is also read as a short, and its valid range is 1 to 2 inclusive.
		if( mifareReadCount == -1 )
			mifareReadCount = (new Rsc( SMARTCARD_CHAIN_NO, MIFARE_READ_COUNT_LINK_NO )).getShort();
		if( (mifareReadCount < minReadCount) || (mifareReadCount > maxReadCount) )
			mifareReadCount = defaultMifareReadCount;
		if( mifareReadCount != defaultMifareReadCount )
			System.out.println ( "mifareReadCount: " + mifareReadCount );
		return( mifareReadCount );
	}

	// ポーリングレスポンスを待つ時間(単位:msec)
	public static int getTypeBPollingWaitTime()
	{
		// The Type B getters read their own link numbers under the same chain node and apply the
		// same bounds and defaults as the other card types.
		if( typeBPollingWaitTime == -1 )
			typeBPollingWaitTime = (new Rsc( SMARTCARD_CHAIN_NO, TYPEB_POLLING_WAIT_TIME_LINK_NO )).getInt();
		if( (typeBPollingWaitTime < minWaitTime) || (typeBPollingWaitTime > maxWaitTime) )
			typeBPollingWaitTime = defaultTypeBPollingWaitTime;
		if( typeBPollingWaitTime != defaultTypeBPollingWaitTime )
			System.out.println ( "typeBPollingWaitTime: " + typeBPollingWaitTime );
		return( typeBPollingWaitTime );
	}

	// IDmを読み取るコマンドのレスポンスを待つ時間(単位:msec)
	public static int getTypeBReadWaitTime()
	{
		// A stored 500 lies inside 0 to 1000, so it is cached, returned and printed on each call.
		if( typeBReadWaitTime == -1 )
			typeBReadWaitTime = (new Rsc( SMARTCARD_CHAIN_NO, TYPEB_READ_WAIT_TIME_LINK_NO )).getInt();
		if( (typeBReadWaitTime < minWaitTime) || (typeBReadWaitTime > maxWaitTime) )
			typeBReadWaitTime = defaultTypeBReadWaitTime;
		if( typeBReadWaitTime != defaultTypeBReadWaitTime )
			System.out.println ( "typeBReadWaitTime: " + typeBReadWaitTime );
		return( typeBReadWaitTime );
	}

	// EE用公開鍵アクセスコードの認証対象IDmを読み取るコマンドの間隔(単位:msec)
	public static int getTypeBAuthenticationWaitTime()
	{
		// For example, a stored 999 is kept, while a stored 1001 becomes 40 and is not printed.
		if( typeBAuthenticationWaitTime == -1 )
			typeBAuthenticationWaitTime = (new Rsc( SMARTCARD_CHAIN_NO, TYPEB_AUTHENTICATION_WAIT_TIME_LINK_NO )).getInt();
		if( (typeBAuthenticationWaitTime < minWaitTime) || (typeBAuthenticationWaitTime > maxWaitTime) )
			typeBAuthenticationWaitTime = defaultTypeBAuthenticationWaitTime;
		if( typeBAuthenticationWaitTime != defaultTypeBAuthenticationWaitTime )
			System.out.println ( "typeBAuthenticationWaitTime: " + typeBAuthenticationWaitTime );
		return( typeBAuthenticationWaitTime );
	}

	// 各コマンドのレスポンスを待つ時間(単位:msec)
	public static int getTypeBCommandWaitTime()
	{
		// The Type B command wait falls back to the 40 msec default on out-of-range values, like
		// the other wait times.
		if( typeBCommandWaitTime == -1 )
			typeBCommandWaitTime = (new Rsc( SMARTCARD_CHAIN_NO, TYPEB_COMMAND_WAIT_TIME_LINK_NO )).getInt();
		if( (typeBCommandWaitTime < minWaitTime) || (typeBCommandWaitTime > maxWaitTime) )
			typeBCommandWaitTime = defaultTypeBCommandWaitTime;
		if( typeBCommandWaitTime != defaultTypeBCommandWaitTime )
			System.out.println ( "typeBCommandWaitTime: " + typeBCommandWaitTime );
		return( typeBCommandWaitTime );
	}

	// IDm読み取り回数(1～2)
	public static int getTypeBReadCount()
	{
		// The Type B read count is read with getShort, and a stored 3 falls back to 1 without
		// being printed.
		if( typeBReadCount == -1 )
			typeBReadCount = (new Rsc( SMARTCARD_CHAIN_NO, TYPEB_READ_COUNT_LINK_NO )).getShort();
		if( (typeBReadCount < minReadCount) || (typeBReadCount > maxReadCount) )
			typeBReadCount = defaultTypeBReadCount;
		if( typeBReadCount != defaultTypeBReadCount )
			System.out.println ( "typeBReadCount: " + typeBReadCount );
		return( typeBReadCount );
	}

	// 接続デバイス読み取り間隔(msec)
	public static int getHotplugInterval()
	{
		// This uses the wait-time bounds, so the interval is limited to 0 to 1000 msec, with 40 as
		// the fallback.
		if( hotplugInterval == -1 )
			hotplugInterval = (new Rsc( SMARTCARD_CHAIN_NO, HOTPLUG_INTERVAL_LINK_NO )).getInt();
		if( (hotplugInterval < minWaitTime) || (hotplugInterval > maxWaitTime) )
			hotplugInterval = defaultHotplugInterval;
		// A stored 0 is in range and kept, then printed on every call because it differs from 40.
		if( hotplugInterval != defaultHotplugInterval )
			System.out.println ( "hotplugInterval: " + hotplugInterval );
		return( hotplugInterval );
	}

}
