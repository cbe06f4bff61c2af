/*
 * Immutable description of one part of a FeliCa card identifier: the card's IDm, a block range
 * read without encryption, or a range read after authentication with area codes and service keys.
 * Each constructor fixes the mode, and -1 or null marks the fields that mode does not use.
 */
package jp.co.beltelio.xcp.smartcardio.contactless;

/**
 * Felica設定情報クラス
 */
public class FelicaUserIDBlock {
    
    public static final String Param_ServiceCode = "サービスコード";     // サービスコード
    public static final String Param_StartAddress = "開始アドレス";      // 開始アドレス
    public static final String Param_EndAddress = "終了アドレス";        // 終了アドレス
    public static final String Param_Authenctication = "認証";           // 認証
    public static final String Param_AreaCode = "エリアコード";
    public static final String Param_UserServiceKey = "ユーザーサービス鍵";
    public static final String Param_GroupServiceKey = "グループサービス鍵";
    
    
    /**
     * Decides the mode before any other field: when true, the remaining fields hold -1 or null.
     */
    public final boolean useIDm;
    public final int serviceCode;
    public final int readStart;
    public final int readEnd;
    public final boolean authentication;
    public final int[] areaNo;
    public final byte[] userServiceKey;
    public final byte[] groupServiceKey;
    
    /**
     * コンストラクタ
     */
    public FelicaUserIDBlock() {
        // serviceCode -1 is the value FelicaCustom's isMatched log uses to leave an entry out of
        // its service list.
        this.useIDm = true;
        this.serviceCode = -1;
        this.readStart = -1;
        this.readEnd = -1;
        this.authentication = false;
        this.areaNo = null;
        this.userServiceKey = null;
        this.groupServiceKey = null;
    }
    
    /**
     * コンストラクタ
     */
    public FelicaUserIDBlock(int serviceCode, int readStart, int readEnd) {
        this.useIDm = false;
        this.serviceCode = serviceCode;
        this.readStart = readStart;
        this.readEnd = readEnd;
        this.authentication = false;
        this.areaNo = null;
        this.userServiceKey = null;
        this.groupServiceKey = null;
    }

    /**
     * Authenticated mode; the area and key arrays are kept by reference as passed.
     */
    public FelicaUserIDBlock(int serviceCode, int readStart, int readEnd,
            int[] areaNo, byte[] userServiceKey, byte[] groupServiceKey) {
        this.useIDm = false;
        this.serviceCode = serviceCode;
        this.readStart = readStart;
        this.readEnd = readEnd;
        this.authentication = true;
        this.areaNo = areaNo;
        this.userServiceKey = userServiceKey;
        this.groupServiceKey = groupServiceKey;
    }
}
