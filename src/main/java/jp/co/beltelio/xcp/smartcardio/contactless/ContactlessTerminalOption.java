/*
 * Holds option names used as configuration keys, grouped as terminal options, general card options
 * and per-card-type variants. getTerminalOption and getCardOption each return a new five-element
 * array, and getAllOption joins them, terminal names first, into ten names; none of these lists
 * contains the per-card-type names. ContactlessCardTerminal reads CardMemoryTerm as its card cache
 * window.
 */
package jp.co.beltelio.xcp.smartcardio.contactless;

import java.util.ArrayList;
import java.util.List;

public class ContactlessTerminalOption {

	//Optionタグ名
	//ContactlessTerminal
	/** 同一カードと判断するまでの時間 (ミリ秒)*/
	public static final String CardMemoryTerm = "cardMemoryTerm";

	/**ログ取得有無*/
	public static final String UseLog = "useLog";

	/**ログ出力先*/
	public static final String LogFilePath = "logFilePath";

	/**ログ出力レベル*/
	public static final String LogLevel = "logLevel";

	/**ログタイプ*/
	public static final String LogType = "logType";

	//ContactlessCard
	/**ポーリング待ち時間*/
	public static final String PollingWaitTime = "pollingWaitTime";

	/**読み込み待ち時間*/
	public static final String ReadWaitTime = "readWaitTime";

	/**認証待ち時間*/
	public static final String AuthenticationWaitTime = "authenticationWaitTime";

	/**コマンド待ち時間*/
	public static final String CommandWaitTime = "commandWaitTime";

	/**１度に読み取る枚数 */
	public static final String ReadCount = "readCount";

	//FeliCa
	public static final String FelicaPollingWaitTime = "felicaPollingWaitTime";

	/**
	 * The per-type names here and below repeat the general card options with a type prefix.
	 */
	public static final String FelicaReadWaitTime = "felicaReadWaitTime";

	public static final String FelicaAuthenticationWaitTime = "felicaAuthenticationWaitTime";

	public static final String FelicaCommandWaitTime = "felicaCommandWaitTime";

	public static final String FelicaReadCount = "felicaReadCount";

	//Mifare
	public static final String MifarePollingWaitTime = "mifarePollingWaitTime";

	public static final String MifareReadWaitTime = "mifareReadWaitTime";

	public static final String MifareAuthenticationWaitTime = "mifareAuthenticationWaitTime";

	public static final String MifareCommandWaitTime = "mifareCommandWaitTime";

	public static final String MifareReadCount = "mifareReadCount";

	//ELWISE(EL-WIZE、FRID-AP)
	public static final String ElwisePollingWaitTime = "elwisePollingWaitTime";

	public static final String ElwiseCommandWaitTime = "elwiseCommandWaitTime";

	public static final String ElwiseReadCount = "elwiseReadCount";

	/**
	 * Private so the class is used only through its constants and static methods.
	 */
	private ContactlessTerminalOption(){}

	public static String[] getTerminalOption(){
		return new String[]{
				CardMemoryTerm,
				UseLog,
				LogFilePath,
				LogLevel,
				LogType
		};
	}

	public static String[] getCardOption(){
		return new String[]{
				PollingWaitTime,
				ReadWaitTime,
				AuthenticationWaitTime,
				CommandWaitTime,
				ReadCount
		};
	}

	/**
	 * Builds a new array on each call, so callers may change it; order runs cardMemoryTerm to
	 * logType, then pollingWaitTime to readCount.
	 */
	public static String[] getAllOption(){
		List all = new ArrayList();

		String[] terminal = ContactlessTerminalOption.getTerminalOption();
		for(int i = 0; i < terminal.length; i++){
			all.add(terminal[i]);
		}

		String[] card = ContactlessTerminalOption.getCardOption();
		for(int i = 0; i < card.length; i++){
			all.add(card[i]);
		}

		return (String [])all.toArray(new String[all.size()]);
	}
}
