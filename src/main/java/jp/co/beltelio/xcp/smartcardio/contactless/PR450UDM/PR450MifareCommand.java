/*
 * Drives Mifare operations on a PR450 reader. Each method builds a fixed byte frame, sends it
 * through bulkCommand with a wait time for that operation, and checks the status byte at index 4
 * of the reply. Polling always sends Halt first, then a request. When a card answers, Polling
 * wraps its 4-byte or 7-byte UID in a one-element MifareCard array and sets this instance as the
 * card's command object. Authentication and Read send their frames the same way. Any status that
 * is not treated as success or "no card" becomes a ContactlessCardException through
 * createCardException.
 */
package jp.co.beltelio.xcp.smartcardio.contactless.PR450UDM;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Map;

import jp.co.beltelio.xcp.jniusb.JNIUSBException;
import jp.co.beltelio.xcp.smartcardio.contactless.ContactlessCard;
import jp.co.beltelio.xcp.smartcardio.contactless.ContactlessCardException;
import jp.co.beltelio.xcp.smartcardio.contactless.ContactlessReaderException;
import jp.co.beltelio.xcp.smartcardio.contactless.ContactlessSecurityException;
import jp.co.beltelio.xcp.smartcardio.contactless.ICCG2Logger;
import jp.co.beltelio.xcp.smartcardio.contactless.MifareCard;
import jp.co.beltelio.xcp.smartcardio.contactless.MifareCardCommand;
import jp.co.beltelio.xcp.smartcardio.contactless.Utility;

public class PR450MifareCommand extends PR450CardCommand implements MifareCardCommand {
	/**
	 * The commands use the inherited fields pollingWaitTime, commandWaitTime, readWaitTime and
	 * readCount, which are not set in this class; these constants are only handed out through the
	 * protected getDefault* methods below.
	 */
	private static final int DefaultPollingWaitTime = 40;

	private static final int DefaultAuthenticationWaitTime = 40;
	
	private static final int DefaultCommandWaitTime = 20;
	
	private static final int DefaultReadWaitTime = 20;
	
	/**
	 * A read count of 1 means Read sends its command once and does no confirming re-read, because
	 * the confirm loop runs readCount - 1 times.
	 */
	private static final int DefaultReadCount = 1;
	
	/**
	 * The Authentication frames turn these into key type 0x60 (A) or 0x61 (B); any other int is
	 * sent as its own low byte.
	 */
	public static final int AuthMode_A = 0;
	public static final int AuthMode_B = 1;
	
	public PR450MifareCommand(PR450ReaderCommand commandIF, Map ctrlParam) {
		super(commandIF, ctrlParam);
	}
	
	/**
	 * Returns null, not an empty array, when no card is found: either status 0x01, or status 0x00
	 * with a sub-reply other than 0x07 or 0x1F. The leading Halt can throw, so a halt failure
	 * stops the poll before any request is sent.
	 */
	public synchronized ContactlessCard[] Polling() throws JNIUSBException, ContactlessCardException, ContactlessReaderException, ContactlessSecurityException {
		//Halt処理実行
		Halt();
		
		//Request入力データ設定
		//Ctrl Frame : 2A 00 02 , SUB-Code : 16 , DATA  :  52 (‘R’) , BCC  :  6C
		byte pollingCmd[] = new byte[]{
					(byte)0x2A,
					(byte)0x00,
					(byte)0x02,
					(byte)0x16,
					(byte)0x52,
					(byte)0x6C,
		};

		ICCG2Logger.fine("Request(Mifare)");
		// In the reply, index 4 holds the status and index 3 holds the sub-reply that gives the
		// UID length.
		byte[] cmdRespons = bulkCommand(pollingCmd, pollingWaitTime);
		//Response Frame : 2A 00 07,Sub-Reply : 07[40ms]
		if(cmdRespons[4] == (byte)0x00){
			//Card In!
			if((cmdRespons[3] == (byte)0x07) || (cmdRespons[3] == (byte)0x1F)){			//TypeA_UID4バイト or UID7バイト
				byte uid[] = null;
				ByteArrayOutputStream baos;
				baos = new ByteArrayOutputStream();
				// UID bytes start at offset 7. For a 4-byte UID, the byte at index 11 goes to the
				// MifareCard constructor. For a 7-byte reply, bytes 11..14 form the second UID
				// part and index 15 is passed instead.
				baos.write(cmdRespons,7, 4);
				
				MifareCard mifareCard = null;
				if(cmdRespons[3] == (byte)0x1F){		//UID7バイト
					uid = baos.toByteArray();	//先頭4バイト(a_uid)
					baos = new ByteArrayOutputStream();
					baos.write(cmdRespons,11, 4);	//UID(b_uid)
					mifareCard = new MifareCard(uid, baos.toByteArray(), cmdRespons[15]);
					mifareCard.setCardCommand(this);
				} else {
					mifareCard = new MifareCard(baos.toByteArray(), cmdRespons[11]);
					mifareCard.setCardCommand(this);
				}
				// A poll reports at most one card.
				ContactlessCard cards[] = new ContactlessCard[1];
				cards[0] = mifareCard;
				return cards;
			} // UID検知がおかしければ非接触カードがないときとなる。
		}else if(cmdRespons[4] == (byte)0x01){
			//カードなし。
		}else{
			//それいがいはありえない
			throw createCardException(cmdRespons);
		}
		return null;		//カードなし
	}

	/**
	 * Status 0x02 means no valid card and is accepted without error, so Polling can go on when no
	 * card is present. Status 0x00 counts as success only when the sub-reply is 0x01.
	 */
	public synchronized void Halt() throws ContactlessCardException, JNIUSBException, ContactlessReaderException, ContactlessSecurityException {
		//HALT命令発行 2A 00 01 0A 21
		byte[] haltCmd = new byte[]{
				(byte) 0x2A,	//STX
				(byte) 0x00,	//Com_Type
				(byte) 0x01,	//Length
				(byte) 0x0A,	//Sub_Code
				(byte) 0x21,	//BCC
		}; 
		ICCG2Logger.fine("Halt(Mifare)");
		byte [] cmdRespons = bulkCommand(haltCmd, pollingWaitTime);
		//Response Frame : 2A 00 02,SubReply:01 or 02
		if(cmdRespons[4] == 0x00){
			//Haltコマンドのリプライで、subreplyが01でない場合、HaltがFailした場合
			if(cmdRespons[3] != 0x01){
				throw new ContactlessCardException("Halt is Fail");
			}
		}else if(cmdRespons[4] == (byte)0x02){
			//Haltコマンドのリプライで、subreplyが02　有効なカードなし
		}else{
			//その他ありえない
			throw createCardException(cmdRespons);
		}
		return;
	}
	
	/**
	 * Names a key by keyNo and sends no key bytes in the frame. Example: AuthMode_B, keyNo 0 and
	 * blockNo 8 give 2A 00 04 03 00 61 08, followed by the BCC.
	 */
	public synchronized void Authentication(byte[] uid, int blockNo, int authMode, int keyNo) throws JNIUSBException, ContactlessCardException, ContactlessReaderException, ContactlessSecurityException {
		//認証コマンド: 2A 00 04 03 KeyNo KeyT Block BCC
		//KeyT　60:KeyA or 61:KeyB

		byte authCmd[] = new byte[]{
				(byte)0x2A,					//STX
				(byte)0x00,					//CommandType
				(byte)0x04,					//Length
				(byte)0x03,					//SubCode
				(byte)keyNo,				//KeyNo
				(byte)(authMode == AuthMode_A?0x60:(authMode == AuthMode_B?0x61:authMode)),	//KeyT
				(byte)blockNo,				//Block address
				(byte)0x00,					//BCC(本来は計算)
		};
		
		// The BCC is computed after the whole array is built, with the zero placeholder in the
		// last slot; if the frame length changes, this index must move too.
		authCmd[7] = Utility.getBCC(authCmd);

		ICCG2Logger.fine("Authentication(Mifare)");
		byte [] cmdRespons = bulkCommand(authCmd, commandWaitTime);
		//Response Frame : 2A 00 02,SubReply:00なら認証OK
		if(cmdRespons[4] == 0x00){
			//Normal frame
		}else if(cmdRespons[4] == (byte)0x01){
			//Exception Frame
			throw createCardException(cmdRespons);
		}else{
			//その他ありえない
			throw createCardException(cmdRespons);
		}
		
		return;
	}
	
	/**
	 * Puts the six key bytes in the frame itself, so the length byte is 0x09: sub-code, key
	 * number, key type and six key bytes. A null key, or a key of any other length, is rejected
	 * before anything is sent.
	 */
	public synchronized void Authentication(byte[] uid, byte[] authenticationKey, int authMode, int keyNo) throws JNIUSBException, ContactlessCardException, ContactlessReaderException, ContactlessSecurityException {
		//認証コマンド: 2A 00 09 03 KeyNo KeyT Key(6バイト) BCC
		//KeyT　60:KeyA or 61:KeyB
		
		if((authenticationKey == null) || (authenticationKey.length != 6)){
			throw new ContactlessCardException("AuthenticationKey is invalid");
		}
		

		byte authCmd[] = new byte[]{
				(byte)0x2A,					//STX
				(byte)0x00,					//CommandType
				(byte)0x09,					//Length
				(byte)0x03,					//SubCode
				(byte)keyNo,				//KeyNo
				(byte)(authMode == AuthMode_A?0x60:(authMode == AuthMode_B?0x61:authMode)),	//KeyT
				(byte)authenticationKey[0],	//Keyセット
				(byte)authenticationKey[1],	//Keyセット
				(byte)authenticationKey[2],	//Keyセット
				(byte)authenticationKey[3],	//Keyセット
				(byte)authenticationKey[4],	//Keyセット
				(byte)authenticationKey[5],	//Keyセット
				(byte)0x00,					//BCC(本来は計算)
		};

		// Index 12 is the trailing placeholder in this 13-byte frame.
		authCmd[12] = Utility.getBCC(authCmd);

		ICCG2Logger.fine("Authentication(Mifare)");
		byte [] cmdRespons = bulkCommand(authCmd, commandWaitTime);
		//Response Frame : 2A 00 02,SubReply:00なら認証OK (00以外はエラー)
		if(cmdRespons[4] == 0x00){
			//Normal frame
		}else if(cmdRespons[4] == (byte)0x01){
			//Exception Frame
			throw createCardException(cmdRespons);
		}else{
			//その他ありえない
			throw createCardException(cmdRespons);
		}
		
		return;
	}

	/**
	 * The block number is sctor * 4 + blockOffset, cast to a byte. Sector 2, offset 1 gives block
	 * 9; results above 255 wrap.
	 */
	public synchronized byte[] Read(byte[] uid, byte[] key, int sctor, int blockOffset) throws JNIUSBException, ContactlessCardException, ContactlessReaderException, ContactlessSecurityException {
		//SubCode{04} Length{02}
		//Byte[0]: 読み込むブロック。
		//データ出力:2A 00 02 04 XX ll 
		byte readCmd[] = new byte[] {
				(byte)0x2A,					//STX
				(byte)0x00,					//CommandType
				(byte)0x02,					//Length
				(byte)0x04,					//SubCode
				(byte)((sctor*4)+blockOffset),			//読み込みブロック 
				(byte)0x00,					//BCC(本来は計算)
		};
		readCmd[5] = Utility.getBCC(readCmd);
		ICCG2Logger.fine("Read(Mifare)");
		byte[] referenceData = bulkCommand(readCmd, readWaitTime);
		if(referenceData[4]==(byte)0x00){	
			// Each confirming read must return a frame identical byte for byte, status included.
			// With readCount 3 the command is sent three times in all.
			for(int check=0;check < (readCount -1);check++){
				//正常のとき、再度読み込んで一致するか確認する
				ICCG2Logger.finer("Confirm Reading["+(check+1)+"]");
				byte[] checkData = bulkCommand(readCmd, readWaitTime);
				if(checkData[4]==(byte)0x00){	
					if(!Arrays.equals(referenceData, checkData)){
						//誤り発見で、エラーとする
						throw new ContactlessCardException("Read is Fail");
					}
				} else if(checkData[4]==(byte)0x01){
					throw createCardException(checkData);
				} else {
					throw createCardException(checkData);
				}
			}
		}else if(referenceData[4]==(byte)0x01){
			throw createCardException(referenceData);
		}else{
			//その他ありえない
			throw createCardException(referenceData);
		}
		
		ByteArrayOutputStream bos=new ByteArrayOutputStream();;
		// Returns the 16 data bytes after the status byte. The reply must hold at least 21 bytes,
		// or write throws IndexOutOfBoundsException.
		bos.write(referenceData,5, 16);
		return bos.toByteArray();
	}
	
	public String toString() {
		return "PR450MifareCommand:\n" + super.toString();
	}
	
	/**
	 * Defaults are 20 for command and read waits, 40 for authentication and polling waits, and a
	 * read count of 1.
	 */
	protected int getDefaultCommandWaitTime() {
		return DefaultCommandWaitTime;
	}
	
	protected int getDefaultAuthenticationWaitTime() {
		return DefaultAuthenticationWaitTime;
	}
	
	protected int getDefaultReadWaitTime() {
		return DefaultReadWaitTime;
	}
	
	protected int getDefaultPollingWaitTime() {
		return DefaultPollingWaitTime;
	}
	
	protected int getDefaultReadCount() {
		return DefaultReadCount;
	}
	
	/**
	 * Returns false only when bit 0x20 of atq is set and bit 0x04 is clear. For example, 0x20
	 * gives false, while 0x24 and 0x04 give true.
	 */
	private boolean isMifareCard(byte atq){
		if(((atq & 0x20) >> 5) == 0x01){
			if(((atq & 0x04) >> 2) == 0x00){
				return false;			
			}
		}
		return true;
	}
	
	/**
	 * Maps the status byte at index 4 to a message and returns null for status 0x00, so callers
	 * only use it for a non-zero status. The byte is sign-extended into an int, so a status of
	 * 0x80 or above becomes negative and falls to "Unknown Error".
	 */
	private synchronized ContactlessCardException createCardException(byte[] respons) {
		ContactlessCardException e = null;
		int errorCode = respons[4];
		String msg;
		if(errorCode == (byte)0x00){
			return null;
		}
		switch (errorCode) {
			case 0x01:
				msg = "Receive Timeout";
				break;

			case 0x02:
				msg = "Receive Data Error";
				break;

			case 0x03:
				msg = "Authentication Error";
				break;

			case 0x04:
				msg = "Receive NACK";
				break;
				
			case 0x21:
				msg = "Memory Access Error";
				break;
				
			case 0x22:
				msg = "Execution Fail";
				break;
				
			case 0x23:
				msg = "Invalid Command";
				break;
				
			case 0x24:
				msg = "Invalid Parameter";
				break;
				
			case 0x25:
				msg = "Undefine INS";
				break;
				
			case 0x26:
				msg = "ReaderWriter Power Trouble";
				break;
				
			default:
				msg = "Unknown Error";
				break;
		}
		e = new ContactlessCardException(msg);
		return e;
	}
}
