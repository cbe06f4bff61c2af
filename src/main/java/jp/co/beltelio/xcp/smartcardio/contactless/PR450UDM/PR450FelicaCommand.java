/*
 * Builds FeliCa card commands as byte frames, exchanges them with a PR450 reader through the
 * inherited bulkCommand, and parses the replies into cards, status values, service statuses and
 * block data. Each request frame holds 0x2C, a two-byte big-endian length, the reader command
 * code, the parameters, and a BCC from Utility.getBCC. The length counts from the reader command
 * code up to, but not including, the BCC. A 5-byte reply is an error frame, turned into an
 * exception by createCardException. Polling() finds cards, polls any extra system codes they
 * report, and reuses cached FelicaCard objects across calls through two lists: cardList for polled
 * cards and authCardList for cards that have been through Authentication. Polling,
 * RequestResponse, RequestService, the two read methods and the public Authentication methods are
 * synchronized on the instance.
 */
package jp.co.beltelio.xcp.smartcardio.contactless.PR450UDM;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.beltelio.xcp.jniusb.JNIUSBException;
import jp.co.beltelio.xcp.smartcardio.contactless.ContactlessCard;
import jp.co.beltelio.xcp.smartcardio.contactless.ContactlessCardException;
import jp.co.beltelio.xcp.smartcardio.contactless.ContactlessReaderException;
import jp.co.beltelio.xcp.smartcardio.contactless.ContactlessSecurityException;
import jp.co.beltelio.xcp.smartcardio.contactless.FelicaCard;
import jp.co.beltelio.xcp.smartcardio.contactless.FelicaCardCommand;
import jp.co.beltelio.xcp.smartcardio.contactless.ICCG2Logger;
import jp.co.beltelio.xcp.smartcardio.contactless.Utility;

/**
 * Felicaカードの制御用コマンドを管理するクラス。
 * GartaカードField制御用コマンドを使用時にReaderにコマンド送信を行う。
 * また、キャッシュの作成・管理を行う。
 */
public class PR450FelicaCommand extends PR450CardCommand
                                implements FelicaCardCommand{

    /**
     * Defaults returned by the protected getDefault methods at the bottom of the class; the waits
     * actually passed to bulkCommand are the inherited pollingWaitTime, authenticationWaitTime,
     * commandWaitTime and readWaitTime fields.
     */
    private static final int DefaultPollingWaitTime = 40;

    private static final int DefaultAuthenticationWaitTime = 40;

    private static final int DefaultCommandWaitTime = 20;

    private static final int DefaultReadWaitTime = 20;

    /**
     * Default read count; a read count of 1 makes read and readWithoutEncryption send a single
     * request with no confirming repeats.
     */
    private static final int DefaultReadCount = 1;

    /**
     * Identifier key under which authCardPolling stores a card's count of failed RequestResponse
     * probes.
     */
    private static final String ReadErrorCount = "ReadErrorCount";

    /**
     * Limit for that count: a card whose count already equals 5 is dropped on its next failed
     * probe, which is the seventh failure in a row because the count starts at 0.
     */
    private final int errorCountMax = 5;

    /**
     * System code bytes sent by the first poll in Polling(); the private Polling(byte[]) only
     * accepts two-byte codes.
     */
    private static final byte POLLING_ANY[] = {(byte)0xff, (byte)0xff};

    /**
     * Cards found by the latest Polling(), rebuilt on each poll and shrunk by setAuthCardInfo;
     * pickOutCache searches it so repeated polls hand back the same FelicaCard objects.
     */
    private ArrayList cardList = new ArrayList();

    /**
     * Cards moved here from cardList by the private Authentication; authCardPolling probes each
     * entry on every Polling(). Polling() and removeAuthCardInfo set it to null when they find it
     * empty.
     */
    private ArrayList authCardList;

//------------------------------------------------------------------------------
//
//      C o n s t r u c t o r
//
//------------------------------------------------------------------------------
    /**  コンストラクタ。
     *
     * @param reader ReaderObject
     * @param properties プロパティ
     */
    PR450FelicaCommand(PR450ReaderCommand reader,
                       Map properties) {
        super(reader,properties);
    }

//------------------------------------------------------------------------------
//
//      P u b l i c   M e t h o d
//
//------------------------------------------------------------------------------
    /**
     *  Felica Pollingを行う。<br>
     *  無変調状態からfelica格納カードのアクティベーションを行う。<br>
     *  結果をFelicaカードのカードリストとして返す。<br>
     *
     * @return Felica Card description
     * @throws JNIUSBException
     */
    public synchronized ContactlessCard[] Polling()
        throws  JNIUSBException,
                ContactlessCardException,
                ContactlessReaderException,
                ContactlessSecurityException{

	    // The LinkedHashSet keeps discovery order for the returned array and drops entries that
	    // FelicaCard's equals treats as duplicates.
	    Set set = new LinkedHashSet();
	    ContactlessCard[] listCard = null;

        // The first poll uses POLLING_ANY; a null result means no card answered, and the method
        // goes straight to rebuilding cardList and probing authenticated cards.
        FelicaCard[] cards = this.Polling(POLLING_ANY);
      	if (cards != null){
          	
      	    // Collects system codes that the cards report but that have not been polled yet; it
      	    // grows as each card is examined.
      	    ArrayList uncheckSystemCodes = new ArrayList();

            for (int i = 0; i < cards.length; i++){
            	if (cards[i] != null){
	                byte[] idm = cards[i].getIDm();
                    
                    // The known codes are the pending ones plus the single code this card answered
                    // with, so getUncheckSystemCodes returns only codes that are new. Example:
                    // card A answers with X and reports X and Y, so Y becomes pending; card B then
                    // reporting X and Y adds nothing.
                    List checkedSystemCodes = new ArrayList(uncheckSystemCodes);
                    checkedSystemCodes.add((byte[])cards[i].getSystemIDs().iterator().next());
                    uncheckSystemCodes
                        .addAll(this.getUncheckSystemCodes(idm,checkedSystemCodes));

                    // A cached object from either list replaces the fresh record, so identifiers
                    // stored on it survive. Removing it from authCardList makes it a plain polled
                    // card again.
                    FelicaCard cache = this.pickOutCache(idm);
                    if (cache != null){
                        cache.setCardCommand(this);
                        set.add(cache);
                        this.removeAuthCardInfo(idm);
                    }
                    else
                    {
                        cards[i].setCardCommand(this);
                        set.add(cards[i]);
                        // New cards join cardList at once, so a later record in this loop with the
                        // same IDm finds this object as its cache.
                        cardList.add(cards[i]);
                    }
            	}
            }

            // Each pending system code is polled on its own to reach cards that did not answer the
            // first poll; the cards found go through the same cache lookup.
            for (int i = 0; i < uncheckSystemCodes.size(); i++){
            	Object o = uncheckSystemCodes.get(i);
            	if (o != null){
                FelicaCard[]  uncheckCard
                    = this.Polling((byte[])o);
		                if (uncheckCard != null){
		                    for (int j = 0; j < uncheckCard.length; j++){
		                        byte[] idm = uncheckCard[j].getIDm();
		                        FelicaCard cache = this.pickOutCache(idm);
		                        if (cache != null){
		                            cache.setCardCommand(this);
		                            set.add(cache);
                                    this.removeAuthCardInfo(idm);
		                        }
		                        else{
		                            uncheckCard[j].setCardCommand(this);
		                            set.add(uncheckCard[j]);
		                        }
		                    }
		                } 
                  }
            	}
        }
        // cardList is rebuilt from every card found by polling, cached or new, before
        // authenticated cards are added, so those stay out of it.
        cardList = new ArrayList(set);

        // Cards in authCardList that still answer RequestResponse are returned as well;
        // authCardPolling also prunes the ones that stopped answering.
        FelicaCard[] authCards = this.authCardPolling();
        if (authCards != null){
            for (int i = 0; i < authCards.length; i++){
                authCards[i].setCardCommand(this);
                set.add(authCards[i]);
            }
        }

        // When nothing was found, the authenticated list is dropped too, and the caller gets null
        // rather than an empty array.
        if (set.size() == 0){
            authCardList = null;
            return null;
        }

        listCard = (FelicaCard[])set.toArray(new FelicaCard[set.size()]);

        return listCard;
    }

    /**
     * 認証状態を問い合わせる。<br>
     * Authentication前に利用する。
     *
     * @param idm カードのID
     * @return 応答データのStatusFlag1
     * @throws JNIUSBException
     */
    public synchronized int RequestResponse(byte[] idm)
        throws JNIUSBException,
               ContactlessCardException,
               ContactlessReaderException,
               ContactlessSecurityException{

        ICCG2Logger.fine("RequestResponse");

        int result = 0;

        // Frame is 0x2C, length 9, reader code 0x04, the first 8 bytes of idm, then the BCC. idm
        // must hold at least 8 bytes.
        byte[] dataIn = new byte[13];
        //Command Code
        dataIn[0] = 0x2C;

        //Data Length
        dataIn[1] = 0x00;
        dataIn[2] = 0x09;

        //Reader Command Code
        dataIn[3] = 0x04;

        //IDm
        for (int i = 0; i < 8; i++){
            dataIn[i + 4] = idm[i];
        }

        //BCC
        dataIn[12] = Utility.getBCC(dataIn);

        byte[] dataOut
        = super.bulkCommand(dataIn,commandWaitTime);

        //エラーチェック
        //フレーム長が5の場合Felicaエラーである
        if (dataOut.length == 5){
            throw this.createCardException(dataOut);
        }

        //StatusFlag1の取得
        result = dataOut[12] & 0xff;

        return result;
    }

    /**
     * サービス情報を問い合わせる<br>
     *
     * @param idm Felicaカードのid
     * @param areaArray area code
     * @return サービスのステータスリスト
     * @throws ContactlessCardException
     * @throws JNIUSBException
     */
    public synchronized int[] RequestService(byte[] idm,int[] areaArray)
        throws  ContactlessCardException,
                JNIUSBException,
                ContactlessReaderException,
                ContactlessSecurityException{

        // The size is 13 fixed bytes plus 2 per area code plus the BCC, which assumes an 8-byte
        // idm; the length field is the size minus 4. Example: two area codes give 18 bytes and a
        // length of 14 (0x00, 0x0E).
        byte[] dataIn = new byte[14 + 2 * areaArray.length];

        //Command Code
        dataIn[0] = 0x2C;

        //Data Length
        dataIn[1] = (byte)((10 + areaArray.length * 2) / 0x100);
        dataIn[2] = (byte)((10 + areaArray.length * 2) % 0x100);

        //Reader Command Code
        dataIn[3] = 0x02;

        //IDm
        for (int i = 0; i < idm.length; i++){
            // All of idm is copied, so the node count and area code offsets below follow
            // idm.length.
            dataIn[i + 4] = idm[i];
        }

        //Number of Node
        dataIn[idm.length + 4] = (byte)areaArray.length;

        //変換
        for (int i = 0; i < areaArray.length; i++){
            // Area codes go low byte first, so 0x1234 is sent as 0x34 then 0x12.
            dataIn[idm.length + i * 2 + 5] = (byte)(areaArray[i] % 0x100);   //下位ビット
            dataIn[idm.length + i * 2 + 6] = (byte)(areaArray[i] / 0x100);   //上位ビット
        }

        //BCC
        dataIn[idm.length + areaArray.length * 2 + 5] = Utility.getBCC(dataIn);

ICCG2Logger.fine("RequestService");

        byte[] dataOut
        = super.bulkCommand(dataIn,commandWaitTime);

        //エラーチェック
        //フレーム長が5の場合Felicaエラーである
        if (dataOut.length == 5){
            throw this.createCardException(dataOut);
        }

        //戻り値の作成
        if ((dataOut.length < 13) || (dataOut[12] < 0)
            || (dataOut.length < 13 + 2 * dataOut[12])){
            throw new ContactlessCardException("Unknown Error");
        }
        int no = dataOut[12];
        int[] serviceStatus = new int[no];

        for (int i = 0; i < no; i++){
            //下位バイトが先に送信されてくる
            //２５６＊上位バイトの数＋下位バイトの数
            serviceStatus[i] =  (dataOut[13 + 2 * i + 1] & 0xff) * 0x100
                               + (dataOut[13 + 2 * i] & 0xff);
        }

        return serviceStatus;
    }

    /**
     * Read Without Encryption<br>
     * サービスコードとブロックのリストを指定してリードを行う。<br>
     *
     * @param idm Felicaカードのid
     * @param service service code
     * @param block block number
     * @return data
     * @throws JNIUSBException
     * @throws ContactlessCardException
     */
    public synchronized byte[] readWithoutEncryption(byte[] idm,
                                        int[] service,
                                        int[] block)
        throws  JNIUSBException,
                ContactlessCardException,
                ContactlessReaderException,
                ContactlessSecurityException{

        // Layout: header, reader code 0x06, IDm at 4..11, service count at 12, 2 bytes per
        // service, block count, 3 bytes per block, then the BCC. Example: one service and two
        // blocks give 23 bytes, a length field of 19 and the BCC at index 22.
        byte[] dataIn
            = new byte[15 + 2 * service.length + 3 * block.length];

        //Command Code
        dataIn[0] = 0x2C;

        //Data Length
        dataIn[1] = (byte)((11 + 2 * service.length + 3 * block.length) / 0x100);
        dataIn[2] = (byte)((11 + 2 * service.length + 3 * block.length) % 0x100);

        //Reader Command Code
        dataIn[3] = 0x06;

        //IDm
        for (int i = 0; i < 8; i++){
            dataIn[i + 4] = idm[i];
        }

        //number of service
        dataIn[12] = (byte)service.length;

        //変換
        for (int i = 0; i < service.length; i++){
            // Service codes go low byte first, like the area codes in RequestService.
            dataIn[i*2 + 13] = (byte)(service[i] % 0x100);   //下位ビット
            dataIn[i*2 + 14] = (byte)(service[i] / 0x100);   //上位ビット
        }

        //number of block
        dataIn[2*service.length + 13] = (byte)block.length;

        //block number
        for (int i = 0; i < block.length; i++){
            // Each block entry is three bytes: high byte, then low byte, then 0x00. This differs
            // from the two-byte, low-first block list in the private Authentication.
            dataIn[2*service.length + i * 3 + 14] = (byte)(block[i] / 0x100);   //上位ビット
            dataIn[2*service.length + i * 3 + 15] = (byte)(block[i] % 0x100);   //下位ビット
            dataIn[2*service.length + i * 3 + 16] = 0x00;                        //上位２バイト(不明)
        }

        //BCC
        dataIn[2*service.length + block.length * 3 + 14]
            = Utility.getBCC(dataIn);

ICCG2Logger.fine("ReadWithoutEncryption");

        byte[] dataOut
        = super.bulkCommand(dataIn,readWaitTime);

        //エラーチェック
        //フレーム長が5の場合Felicaエラーである
        if (dataOut.length == 5){
            throw this.createCardException(dataOut);
        }

        //StatusFlag1,Flag2の確認
        if ((dataOut[3] == 0x07) && (dataOut[12] == 0x00)){
            // Each of the readCount - 1 further reads must also succeed and match the first reply
            // byte for byte, or the call fails as a miss read; the first reply is the one
            // returned.
            for (int i = 0; i < (this.readCount - 1); i++){
                ICCG2Logger.finer("Confirm Reading[" + (i + 1) + "]");
                byte[] confirmOut
                    = super.bulkCommand(dataIn,readWaitTime);

                //エラーチェック
                //フレーム長が5の場合Felicaエラーである
                if (confirmOut.length == 5){
                    throw this.createCardException(confirmOut);
                }

                if ((confirmOut[3] != 0x07) || (confirmOut[12] != 0x00)){
                    throw new ContactlessCardException(
                        "ReadWithoutEncryption is Fail" +
                         "(StatusFlag1:0x"
                         + Integer.toHexString(confirmOut[12] & 0xff) + ")");
                }

                if (!Arrays.equals(dataOut,confirmOut)){
                    throw new ContactlessCardException(
                        "ReadWithoutEncryption is Fail(miss read)");
                }
            }

            // Block data starts at byte 15, 16 bytes per requested block. Two blocks need a reply
            // of at least 47 bytes and return bytes 15..46.
            if (dataOut.length < 15 + 16 * block.length){
                throw new ContactlessCardException("Unknown Error");
            }

            ByteArrayOutputStream os = new ByteArrayOutputStream();
            os.write(dataOut,15,16 * block.length);

            return os.toByteArray();
        }

        throw new ContactlessCardException(
            "ReadWithoutEncryption is Fail" +
             "(StatusFlag1:0x"
             + Integer.toHexString(dataOut[12] & 0xff) + ")");
    }

    /**
     * Blockを指定して、Readを行う。<BR>
     *
     * @param idm Felicaカードのid
     * @param block number of Block
     * @return Felica Card data
     * @throws JNIUSBException
     * @throws ContactlessCardException
     */
    public synchronized byte[] read(byte[] idm,int[] block)
        throws  JNIUSBException,
                ContactlessCardException,
                ContactlessReaderException,
                ContactlessSecurityException{

        // Same scheme as readWithoutEncryption but without the service list: reader code 0x14,
        // block count at 12, 3 bytes per block from 13, then the BCC. One block gives 17 bytes and
        // a length of 13.
        byte[] dataIn
            = new byte[14 + 3 * block.length];
        //Command Code
        dataIn[0] = 0x2C;

        //Data Length
        dataIn[1] = (byte)((10 + 3 * block.length) / 0x100);
        dataIn[2] = (byte)((10 + 3 * block.length) % 0x100);

        //Reader Command Code
        dataIn[3] = 0x14;

        //IDm
        for (int i = 0; i < 8; i++){
            dataIn[i + 4] = idm[i];
        }

        //number of block
        dataIn[12] = (byte)block.length;

        //block number
        for (int i = 0; i < block.length; i++){
            dataIn[i * 3+ 13] = (byte)(block[i] / 0x100);   //上位ビット
            dataIn[i * 3+ 14] = (byte)(block[i] % 0x100);   //下位ビット
            dataIn[i * 3+ 15] = 0x00;                        //上位２バイト(不明)
        }

        //BCC
        dataIn[block.length * 3 + 13]
            = Utility.getBCC(dataIn);
        
ICCG2Logger.fine("Read");

        byte[] dataOut
        = super.bulkCommand(dataIn,readWaitTime);

        //エラーチェック
        //フレーム長が5の場合Felicaエラーである
        if (dataOut.length == 5){
            throw this.createCardException(dataOut);
        }

        //StatusFlag1,Flag2の確認
        if ((dataOut[3] == 0x15) && (dataOut[12] == 0x00)){
            for (int i = 0; i < (this.readCount - 1); i++){
                ICCG2Logger.finer("Confirm Reading[" + (i + 1) + "]");
                byte[] confirmOut
                    = super.bulkCommand(dataIn,readWaitTime);

                //エラーチェック
                //フレーム長が5の場合Felicaエラーである
                if (confirmOut.length == 5){
                    throw this.createCardException(confirmOut);
                }

                if ((confirmOut[3] != 0x15) || (confirmOut[12] != 0x00)){
                    throw new ContactlessCardException(
                        "Read is Fail" +
                         "(StatusFlag1:0x"
                         + Integer.toHexString(confirmOut[12] & 0xff) + ")");
                }

                if (!Arrays.equals(dataOut,confirmOut)){
                    throw new ContactlessCardException(
                        "Read is Fail(miss read)");
                }
            }

            if (dataOut.length < 15 + 16 * block.length){
                throw new ContactlessCardException("Unknown Error");
            }

            ByteArrayOutputStream os = new ByteArrayOutputStream();
            os.write(dataOut,15,16 * block.length);

            return os.toByteArray();
        }

        throw new ContactlessCardException(
            "Read is Fail" +
             "(StatusFlag1:0x"
             + Integer.toHexString(dataOut[12] & 0xff) + ")");

    }

    /**
     * 指定したサービスコード用のセキュリティに対して、
     * Authentication処理を行う。<br>
     * Mutual Authentication Command sequence<br>
     * 1)SetAuthentication 8byteの暗号化鍵(UserServiceKey)と
     *   8byteの暗号化鍵(GroupServiceKey)をReader内部で持たせる<br>
     * 2)Authentication1+Authentication2 IDとサービスコードとブロックを送信する。<br>
     *
     * @param UserServiceKey User鍵
     * @param GroupServiceKey Group鍵
     * @param idm カードのID
     * @param serviceCodes Service Code
     * @param blockList number of Block
     * @throws JNIUSBException
     * @throws ContactlessCardException
     */
    public synchronized void Authentication(byte[] UserServiceKey,
                                            byte[] GroupServiceKey,
                                            byte[] idm,
                                            int[] serviceCodes,
                                            int[] blockList)
        throws  JNIUSBException,
                ContactlessCardException,
                ContactlessReaderException,
                ContactlessSecurityException{

        // Both keys must be exactly 8 bytes, because the frame reserves 8 bytes for each.
        if ((UserServiceKey == null) || (UserServiceKey.length != 8)){
            throw new ContactlessCardException(
                "UserServiceKey is invalid");
        }

        if ((GroupServiceKey == null) || (GroupServiceKey.length != 8)){
            throw new ContactlessCardException(
                "GroupServiceKey is invalid");
        }

        // 21 bytes: header with length 17, reader code 0x40, user key at 4..11, group key at
        // 12..19, BCC at 20.
        byte[] dataIn = new byte[21];

        //Command Code
        dataIn[0] = 0x2C;

        //Data Length
        dataIn[1] = (byte)((17) / 0x100);
        dataIn[2] = (byte)((17) % 0x100);

        //Reader Command Code
        dataIn[3] = 0x40;

        //User鍵とGroup鍵
        for (int i = 0; i < 8; i++){
            dataIn[i + 4] = UserServiceKey[i];
            dataIn[i + 8 + 4] = GroupServiceKey[i];
        }

        //BCC
        dataIn[20] = Utility.getBCC(dataIn);

ICCG2Logger.fine("SetAuthentication");

        byte[] dataOut
            = super.bulkCommand(dataIn,commandWaitTime);

        //エラーチェック
        //フレーム長が5の場合Felicaエラーである
        if ((dataOut.length == 5) &&
            (dataOut[3] != 0x41)){
            throw this.createCardException(dataOut);
        }

        //authentication処理を行う
        Authentication(idm,serviceCodes,blockList);
    }

    /**
     * Self Authentication 処理を行う。<br>
     * @param low Mutual Authentication Code
     * @param high Key Code
     * @param idm カードのID
     * @param serviceCodes Service Code
     * @param blockList Block
     * @throws JNIUSBException
     * @throws ContactlessCardException
     */
    public synchronized void Authentication(int low, int high,byte[] idm,
                                            int[] serviceCodes,int[] blockList)
        throws  JNIUSBException,
                ContactlessCardException,
                ContactlessReaderException,
                ContactlessSecurityException{

        // 7 bytes: header with length 3, reader code 0x42, low and high each cut to their lowest
        // byte, then the BCC.
        byte[] dataIn = new byte[7];
        //Command Code
        dataIn[0] = 0x2C;

        //Data Length
        dataIn[1] = (byte)((3) / 0x100);
        dataIn[2] = (byte)((3) % 0x100);

        //Reader Command Code
        dataIn[3] = 0x42;

        dataIn[4] = (byte)(low);
        dataIn[5] = (byte)(high);

        //BCC
        dataIn[6] = Utility.getBCC(dataIn);

ICCG2Logger.fine("SelectAuthentication");

        byte[] dataOut
            = super.bulkCommand(dataIn,commandWaitTime);

        //エラーチェック
        //フレーム長が5の場合Felicaエラーである
        if ((dataOut.length == 5) &&
            (dataOut[3] != 0x43)){
            throw this.createCardException(dataOut);
        }

        //authentication処理を行う
        Authentication(idm,serviceCodes,blockList);
    }

    /**
     * Forgets every cached card, so the next Polling() builds fresh FelicaCard objects and probes
     * no authenticated cards.
     */
    public void clearCache(){
        this.cardList.clear();

        if (this.authCardList != null){
            this.authCardList.clear();
            this.authCardList = null;
        }
    }

    /**
     * 自らの状態を示す文字を返す<br>
     *
     * @return 状態をあらわす文字列
     */
    public String toString(){
        return "PR450FelicaCommand:\n" + super.toString();
    }

//------------------------------------------------------------------------------
//
//      P r i v a t e   M e t h o d
//
//------------------------------------------------------------------------------
    /**
     * Felica/Garat Type Pollingを行う。<br>
     * 無変調状態からfelica/garata格納カードのアクティベーションを行う。
     *
     * @param sysCode Garat Type system code
     * @return Felica/Garat Card description array
     */
    private FelicaCard[] Polling(byte[] sysCode)
        throws  ContactlessCardException,
                JNIUSBException,
                ContactlessReaderException,
                ContactlessSecurityException{

    	// Returns null, the same as no card found, when the system code is not exactly two bytes.
    	if ((sysCode == null) || (sysCode.length != 2)){
    		ICCG2Logger.warning("Polling()(Felica):Invalid Parameter");
    		return null;
    	}
    	
    	byte[] systemCode = sysCode;

        //PR450へのコマンド構築
        byte[] dataIn = new byte[9];
        dataIn[0] = 0x2C;
        dataIn[1] = 0x00;
        dataIn[2] = 0x05;
        dataIn[3] = 0x00;
        dataIn[4] = systemCode[0];
        dataIn[5] = systemCode[1];
        dataIn[6] = 0x01;
        dataIn[7] = 0x0F;
        //BCC
        dataIn[8] = Utility.getBCC(dataIn);

        ICCG2Logger.fine("Polling(Felica)");

        byte[] dataOut
            = super.bulkCommand(dataIn,pollingWaitTime);

        //エラーチェック
        //0xED,0xEFでフレーム長が5の場合、返却されるCardはゼロであり、Felicaエラーではない
        if (dataOut.length == 5){
        	if (dataOut[3] != (byte)0xEF){
        		if (dataOut[3] == (byte)0xED){
        			return null;
        		}
        		else if (dataOut[3] == (byte)0xEF){
        			return null;
        		}
        		else{
        			throw this.createCardException(dataOut);	
        		}
        	}
        }
        //ゼロ枚以外の際のチェック
        else if (((dataOut.length - 4) % 19) != 0){
            throw new ContactlessCardException("Unknown Error");
        }

        // The big-endian length in bytes 1 and 2 gives the number of records as length / 19, and
        // the reply must be long enough to hold them.
        int listLength = ((dataOut[1] & 0xff) * 0x100) + (dataOut[2] & 0xff);

        if (4 + 19 * (listLength / 19) > dataOut.length){
            throw new ContactlessCardException(
                "Polling Data is Invalid");
        }

        ArrayList cards = new ArrayList();

	    //各カードの処理を積み上げる
	    for (int i = 0; i < (listLength / 19); i++){
		        //先頭データ部のチェック
	        if (dataOut[4 + 19 * i - 1] != 0x01){
	                throw new ContactlessCardException(
	                    "Polling Data is Invalid");
	        }
	 
	        //カードIDの抽出
	        ByteArrayOutputStream os = new ByteArrayOutputStream();
	        //パディングデータの抽出
	        ByteArrayOutputStream ost = new ByteArrayOutputStream();
	        //システムコードの抽出
	        ByteArrayOutputStream sc = new ByteArrayOutputStream();
	 
	        os.write(dataOut,4 + 19 * i,8);
	        ost.write(dataOut,12 + 19 * i,8);
	        sc.write(dataOut,20 + 19 * i,2);
	 
	        // The card's system ID set holds only the code it answered with, and Polling() reads
	        // that single entry.
	        Set sysCodes = new HashSet();
	        sysCodes.add(sc.toByteArray());
	 
	        cards.add(new FelicaCard(os.toByteArray(),ost.toByteArray(),sysCodes));
	    }

        return (FelicaCard[])cards.toArray(new FelicaCard[cards.size()]);
    }

    /**
     * authentication前に一度でも処理を行ったがpollingにのみ応答する
     * カードのpollingを行う。<br>
     *
     * @return カード
     * @throws JNIUSBException
     */
    private FelicaCard[] authCardPolling()
        throws  JNIUSBException,
                ContactlessReaderException,
                ContactlessSecurityException{

        // Returns an empty array, not null, when no authenticated card answers or none is tracked.
        ArrayList cardArray = new ArrayList();

        if (authCardList != null){
            for (int i = 0; i < authCardList.size(); i++){
                Object o = authCardList.get(i);
                if (o != null){
                    FelicaCard card = (FelicaCard)o;
                    try{
                        //RequestResponseを実行し応答の確認を行う。
                        RequestResponse(card.getIDm());
                        cardArray.add(card);
                        //error identifier がすでに登録されている場合は
                        //削除する
                        if (card.getIdentifier(ReadErrorCount) != null){
                            card.removeIdentifier(ReadErrorCount);
                        }
                    }
                    catch(ContactlessCardException e){
                        // Non Card Acknowledge is the message createCardException gives status
                        // 0xEF. Such a card is dropped at once, and i is stepped back so the next
                        // entry is not skipped.
                        if (e.getMessage().compareTo("Non Card Acknowledge") == 0){
                        authCardList.remove(i);
                        i--;
                        }
                        else{
                            //カードリストからの削除の代わりに該当するカード
                            //にエラーIdentifierを登録する
                            Object id = card.getIdentifier(ReadErrorCount);
                            // Other card errors are counted: the first stores 0, later ones add 1
                            // up to errorCountMax, and a failure with the count at 5 removes the
                            // card. A failed card is left out of this round's result in every
                            // case, and reader or USB exceptions are not caught here.
                            if (id == null){
                                card.setIdentifier(ReadErrorCount,
                                    new Integer(0));
                            }
                            else{
                                int count = ((Integer)id).intValue();
                                if (count < errorCountMax){
                                    card.setIdentifier(ReadErrorCount,
                                        new Integer(count+1));
                                }
                                else{
                                    authCardList.remove(i);
                                    i--;
                                }
                            }
                        }
                    }
                }
            }
        }

        return (FelicaCard[])cardArray.toArray(new FelicaCard[cardArray.size()]);
    }

    /**
     * 既存のシステムコードリストと実投入もしくは投入可能カードのシステムコード
     * の差分を抽出する<br>
     *
     * @param idm IDm
     * @param uncheckSystemCodes システムコードリスト
     * @return 既存のシステムコードリストと実投入もしくは
     *         投入可能カードのシステムコードの差分
     * @throws ContactlessCardException
     * @throws JNIUSBException
     */
    private ArrayList getUncheckSystemCodes(byte[] idm,List uncheckSystemCodes)
        throws  ContactlessCardException,
                JNIUSBException,
                ContactlessReaderException,
                ContactlessSecurityException{

        // Returns, in the card's order, each system code the card reports that has no byte-equal
        // entry in the given list. An idm rejected by getSystemCodes gives an empty list.
        ArrayList unknownSystemCode = new ArrayList();

        ArrayList systemCodes = this.getSystemCodes(idm);

        if (systemCodes != null){
            for (int i = 0; i < systemCodes.size(); i++){
                Object o = systemCodes.get(i);
                boolean check = false;

                if ((o != null) && (uncheckSystemCodes != null)){
	                for (int j = 0; j < uncheckSystemCodes.size(); j++){
	                    Object uo = uncheckSystemCodes.get(j);
	
	                    if ((uo != null) &&
	                        (Arrays.equals((byte[])o,(byte[])uo) == true)){
	                        check = true;
	                        break;
	                    }
	                }
                }
                if (check == false){
                    unknownSystemCode.add(o);
                }
            }
        }

        return unknownSystemCode;
    }

    /**
     * Felicaカードに対してシステムコードを要求する。<br>
     *
     * @param idm Felicaカードのid
     * @throws JNIUSBException
     */
    private ArrayList getSystemCodes(byte[] idm)
        throws  ContactlessCardException,
                JNIUSBException,
                ContactlessReaderException,
                ContactlessSecurityException{

    	// A null idm, or one that is not 8 bytes, returns null without contacting the card.
    	if ((idm == null) || (idm.length != 8)){
    		ICCG2Logger.warning("getSystemCodes()(Felica):Invalid Parameter");
    		return null;
    	}
    	

        ArrayList systemCodeList = new ArrayList();

        // 13 bytes: header with length 9, reader code 0x0C, the IDm, then the BCC.
        byte[] dataIn = new byte[13];
        //Command Code
        dataIn[0] = 0x2C;

        //Data Length
        dataIn[1] = 0x00;
        dataIn[2] = 0x09;

        //Reader Command Code
        dataIn[3] = 0x0C;

        //IDm
        for (int i = 0; i < 8; i++){
            dataIn[i + 4] = idm[i];
        }

        //BCC
        dataIn[12] = Utility.getBCC(dataIn);

ICCG2Logger.fine("RequestSystemCode");

        byte[] dataOut
        = super.bulkCommand(dataIn,commandWaitTime);

        //エラーチェック
        if ((dataOut.length < 13) || (dataOut[3] != 0x0D)){
            throw new ContactlessCardException(
                "Felica RequestSystemCode Error");
        }

        // Byte 12 is the number of system codes. Each code is the 2 bytes from 13 + 2*i, kept in
        // reply order as a new array.
        if (dataOut.length < 13 + 2 * dataOut[12]){
            throw new ContactlessCardException(
                "Felica RequestSystemCode Error");
        }

        //Parsing
        //２バイトで１エレメント
        if (dataOut[12] > 0){
            for (int i = 0; i < dataOut[12]; i++){
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                os.write(dataOut,(13 + 2 * i),2);
                systemCodeList.add(os.toByteArray());
            }
        }
        return systemCodeList;
    }

    /**
     * 検索結果から存在するカード用のエントリを抜き出す。<br>
     *
     * @param idm カードのIdentifier
     * @return 存在するカード用のエントリ
     */
    private FelicaCard pickOutCache(byte[] idm){

    	// Searches cardList first and then authCardList, and returns the first FelicaCard whose
    	// IDm equals idm byte for byte. A null idm, or one that is not 8 bytes, gives null.
    	if ((idm == null) || (idm.length != 8)){
    		ICCG2Logger.warning("pickOutCache()(Felica):Invalid Parameter");
    		return null;
    	}
    	
        //カードの情報が見つかった場合
        FelicaCard cache = getCardInfo(idm);
        if (cache != null){
            return cache;
        }

        //authentication処理がすでに行われているカードの場合
        cache = getAuthCardInfo(idm);
        if (cache != null){
            return cache;
        }

        return null;
    }

    /**
     * Authenticatin Proc<br>
     * SelfAuthentication および MutualAuthenticationの両方で利用する。
     *
     * @param idm カードのID
     * @param serviceCodes Service Code
     * @param blockList Block
     * @throws JNIUSBException
     * @throws ContactlessCardException
     */
    private void Authentication(byte[] idm,
                                int[] serviceCodes,int[] blockList)
        throws  JNIUSBException,
                ContactlessCardException,
                ContactlessReaderException,
                ContactlessSecurityException{

        // Layout: header, reader code 0x52, byte 0x81, IDm at 5..12, service count at 13, 2 bytes
        // per service code, block count, 2 bytes per block, then the BCC. Example: one service and
        // one block give 20 bytes, a length of 16 and the BCC at 19.
        byte[] dataIn = new byte[16 + 2 * serviceCodes.length
                                    + 2 * blockList.length];
        //Command Code
        dataIn[0] = 0x2C;

        //Data Length
        dataIn[1] = (byte)((12 + 2 * serviceCodes.length
                               + 2 * blockList.length) / 0x100);
        dataIn[2] = (byte)((12 + 2 * serviceCodes.length
                               + 2 * blockList.length) % 0x100);

        //Reader Command Code
        dataIn[3] = 0x52;

        //Key Type等
        dataIn[4] = (byte)0x81;

        //IDm
        for (int i = 0; i < 8; i++){
            dataIn[i + 5] = idm[i];
        }

        //number of serviceCodeの設定を行う
        dataIn[13] = (byte)((serviceCodes.length));

        //変換
        for (int i = 0; i < serviceCodes.length; i++){
            // Service codes and block numbers both go low byte first here, so block 0x0102 is sent
            // as 0x02 then 0x01.
            dataIn[i*2 + 14] = (byte)(serviceCodes[i] % 0x100);   //下位ビット
            dataIn[i*2 + 15] = (byte)(serviceCodes[i] / 0x100);   //上位ビット
        }

        //number of Block
        //number of Blockの設定を行う
        dataIn[2 * serviceCodes.length + 14] = (byte)blockList.length;

        for (int i = 0; i < blockList.length; i++){
            dataIn[2*serviceCodes.length + i*2 + 15] = (byte)(blockList[i] % 0x100);   //下位ビット
            dataIn[2*serviceCodes.length + i*2 + 16] = (byte)(blockList[i] / 0x100);   //上位ビット
        }

        //BCC
        dataIn[2*serviceCodes.length + blockList.length * 2 + 15]
            = Utility.getBCC(dataIn);

ICCG2Logger.fine("Authentication1+Authentication2");

        byte[] dataOut
        = super.bulkCommand(dataIn,authenticationWaitTime);

        //authentication処理を行ったカードリストに追加する。
        setAuthCardInfo(idm);

        //エラーチェック
        //フレーム長が5の場合Felicaエラーである
        if (dataOut.length == 5){
            throw this.createCardException(dataOut);
        }

        //Authentication1のエラー
        if ((dataOut[4] == 0x02) && (dataOut[5] == 0x00)){
            throw new ContactlessCardException(
                "Authentication1 is Fail(0x"
                + Integer.toHexString(dataOut[6] & 0xff) + ")");
        }
        //Authentication2のエラー
        else if ((dataOut[4] == 0x0A) && (dataOut[5] == 0x01)){
            throw new ContactlessCardException(
                "Authentication2 is Fail(0x"
                + Integer.toHexString(dataOut[6] & 0xff) + ")");
        }
        //authentication empty error
        else if ((dataOut[4] == 0x1A) && (dataOut[5] == 0x03)){
        }
    }

    /**
     * ReaderのError Codeからカードの例外を作成する。<br>
     *
     * @param data error code
     * @return card exception
     */
    private ContactlessCardException createCardException(byte[] data){

        //エラーチェック
        if ((data.length != 5) ||
            ((data[0] & 0xff) != 0x20)){
            return new ContactlessCardException(
                "Unknown Error");
        }

        String errorMessage;
        switch(data[3] & 0xff){
        case  0xFF:
            errorMessage = "Invalid Command Code";
            break;
        case  0xFD:
            errorMessage = "Invalid Command Data";
            break;
        case  0xFB:
            errorMessage = "Invalid IDm";
            break;
        case  0xEF:
            // authCardPolling compares against this exact text, so changing it changes which cards
            // are dropped at once.
            errorMessage = "Non Card Acknowledge";
            break;
        case  0xED:
            errorMessage = "Data Receiving is Fail";
            break;
        case  0xEB:
            errorMessage = "Authentication or Decryption Error";
            break;
        default:
            errorMessage = "Unknown Error";
            break;
        }
        return new ContactlessCardException(errorMessage);
    }
    
    /**
     * Felicaのカード情報を取得する。<br>
     *
     * @param idm カードのIdentifier
     * @return Felicaカード情報
     */
    private FelicaCard getCardInfo(byte[] idm){

        // Linear search by IDm content that returns the first match.
        if (cardList == null){
            return null;
        }

        for (int i = 0; i< cardList.size(); i++){
            Object o = cardList.get(i);
            if (o != null){
                FelicaCard card = (FelicaCard)o;
                if (Arrays.equals(idm, card.getIDm())){
                    return card;
                }
            }
        }
        return null;
    }

    /**
     * Reade/Auth後のカード情報を取得する。<br>
     *
     * @param idm カードのIdentifier
     * @return Felicaカード情報
     */
    private FelicaCard getAuthCardInfo(byte[] idm){

        // Same search as getCardInfo, run over authCardList, which may be null.
        if (authCardList == null){
            return null;
        }

        for (int i = 0; i< authCardList.size(); i++){
            Object o = authCardList.get(i);
            if (o != null){
                FelicaCard card = (FelicaCard)o;
                if (Arrays.equals(idm, card.getIDm())){
                    return card;
                }
            }
        }
        return null;
    }

    /**
     * authenticationを実行し終えたカードをリストに登録する。<br>
     *
     * @param idm カードのIdentifier
     */
    private void setAuthCardInfo(byte[] idm){

        //すでに登録されている場合は登録を行わない。
        if (authCardList != null){
            // An IDm already in authCardList is left as it is, so repeated authentications add no
            // duplicates.
            for (int i = 0; i< authCardList.size(); i++){
                Object o = authCardList.get(i);
                if (o != null){
                    if (Arrays.equals(idm, ((FelicaCard)o).getIDm())){
                        return;
                    }
                }
            }
        }

        //カードリストから移動してくる場合は該当カードをカードリストから抽出し
        //登録する。
        //カードリストが構築されていない場合は現時点では該当カードとして、取得
        //は行わない。
        if (cardList != null){
	        // The matching FelicaCard object itself is moved, so identifiers set on it go with it.
	        // authCardList is created on first use.
	        for (int i = 0; i< cardList.size(); i++){
	            Object o = cardList.get(i);
	            if (o != null){
	                if (Arrays.equals(idm, ((FelicaCard)o).getIDm())){
	                    if (authCardList == null){
	                        authCardList = new ArrayList();
	                    }
	                    authCardList.add(o);
	
	                    cardList.remove(i);
	                    return;
	                }
	            }
	        }
        }
        return;
    }

    /**
     * authenticationを実行し終えたカードをリストから削除する。<br>
     *
     * @param idm カードのIdentifier
     */
    private void removeAuthCardInfo(byte[] idm){

        //該当するカードをリストから削除する。
        if (authCardList != null){
            // Removes only the first entry with this IDm. It then drops the list once it is empty,
            // so later lookups treat it as absent.
            for (int i = 0; i< authCardList.size(); i++){
                Object o = authCardList.get(i);
                if (o != null){
                    if (Arrays.equals(idm, ((FelicaCard)o).getIDm())){
                        authCardList.remove(i);
                        break;
                    }
                }
            }

            if (authCardList.size() == 0){
                authCardList = null;
            }
        }
    }

//------------------------------------------------------------------------------
//
//      P r o t e c t e d   M e t h o d
//
//------------------------------------------------------------------------------
    protected int getDefaultCommandWaitTime() {
        // Each getter returns one of the defaults declared at the top: 20 for the command and read
        // waits, 40 for the authentication and polling waits, and 1 for the read count.
        return DefaultCommandWaitTime;
    }

    protected int getDefaultReadWaitTime() {
        return DefaultReadWaitTime;
    }

    protected int getDefaultAuthenticationWaitTime() {
        return DefaultAuthenticationWaitTime;
    }

    protected int getDefaultPollingWaitTime() {
        return DefaultPollingWaitTime;
    }

    protected int getDefaultReadCount() {
        return DefaultReadCount;
    }
}
