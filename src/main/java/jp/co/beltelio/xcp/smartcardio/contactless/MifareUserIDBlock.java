/*
 * Describes one part of a Mifare user-ID setting: either the card UID or a byte range of a block
 * read with or without authentication. The constructor chosen fixes which kind, and fields that
 * kind does not use are left at -1 or null.
 */
package jp.co.beltelio.xcp.smartcardio.contactless;

public class MifareUserIDBlock {

    public static final String Param_SectorNo = "セクタ番号";

    public static final String Param_BlockNo = "ブロック番号";

    public static final String Param_StartAddress = "開始アドレス";

    public static final String Param_EndAddress = "終了アドレス";

    public static final String Param_KeyType = "キータイプ";

    public static final String Param_AuthenticationKey = "認証キー";

    public final boolean useUID;

    public final int sectorNo;

    public final int blockNo;

    /**
     * readStart and readEnd are inclusive byte indices into the read data, limited by MifareCard
     * to 0 to 15; for example, 2 and 5 select four bytes.
     */
    public final int readStart;

    public final int readEnd;

    public final boolean authentication;

    /**
     * keyType is -1 unless authentication is true.
     */
    public final int keyType;

    public final byte[] authenticationKey;

    public MifareUserIDBlock() {
        useUID = true;
        sectorNo = -1;
        blockNo = -1;
        readStart = -1;
        readEnd = -1;
        authentication = false;
        keyType = -1;
        authenticationKey = null;
    }

    public MifareUserIDBlock(final int sectorNo, final int blockNo, final int readStart, final int readEnd,
            final int keyType, final byte[] authenticationKey) {
        useUID = false;
        this.sectorNo = sectorNo;
        this.blockNo = blockNo;
        this.readStart = readStart;
        this.readEnd = readEnd;
        authentication = true;
        this.keyType = keyType;
        this.authenticationKey = authenticationKey;
    }

    public MifareUserIDBlock(final int blockNo, final int readStart, final int readEnd) {
        useUID = false;
        sectorNo = -1;
        this.blockNo = blockNo;
        this.readStart = readStart;
        this.readEnd = readEnd;
        authentication = false;
        keyType = -1;
        authenticationKey = null;
    }
}
