/*
 * Drives a USB contactless reader by building byte commands, sending them through the inherited
 * bulkMessage and controlMessage calls, and checking each reply before moving on. Initialize
 * brings the link up in a fixed order. It runs control-transfer setup, then UART setup, then a
 * main reset, which is retried once after re-syncing the UART speed. It then switches to 460800,
 * sends an LED command, reads the security settings and, when those settings call for it, runs
 * mutual authentication and a security update. The readerMode field is the shared state: -1 before
 * settings are read, 0 after reading, a reset, close or some failures, 1 after the first
 * authentication exchange, and 2 only once the second exchange passes. The security-changing
 * commands act only in mode 2, and bulkCommand wraps commands starting with 0x2C or 0x2A through
 * the PR450Security object created from the settings reply.
 */
package jp.co.beltelio.xcp.smartcardio.contactless.PR450UDM;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Random;
import java.util.Set;

import jp.co.beltelio.xcp.jniusb.JNIUSBException;
import jp.co.beltelio.xcp.jniusb.USBDevice;
import jp.co.beltelio.xcp.jniusb.USBInterface;
import jp.co.beltelio.xcp.smartcardio.contactless.ContactlessCardException;
import jp.co.beltelio.xcp.smartcardio.contactless.ContactlessReaderException;
import jp.co.beltelio.xcp.smartcardio.contactless.ContactlessSecurityException;
import jp.co.beltelio.xcp.smartcardio.contactless.ICCG2Logger;
import jp.co.beltelio.xcp.smartcardio.contactless.Utility;

/**
 * PR450 reader commands
 */
public class PR450ReaderCommand extends PR450CommandSender {

	/**
	 * Authentication state read by every command method. -1 makes AuthenticationReader call
	 * SetCryptMode first, and SetCryptMode moves -1 to 0. The first authentication exchange sets
	 * 1, and 2 is set only when the second exchange's status passes. The security-update,
	 * key-registration, erase and reset commands send nothing unless it is 2.
	 */
	private int readerMode = -1;
	/**
	 * Target link speed used by Initialize; getSpeedType maps 460800 to speed type 21.
	 */
	private static final int speedSetting = 460800;
	/**
	 * Passed as the two trailing timeout arguments of the bulkMessage calls here, and as the first
	 * one too for the short commands such as LEDSetting, ResetReader and the security updates.
	 */
	private static final int bulkTimeout = 40;
    /**
     * First timeout for both SetCarrier calls in carrierReset, far shorter than the 500 used by
     * the public SetCarrier.
     */
    private static final int carrierResetWait = 20;
    /**
     * Carrier state last confirmed by a passing SetCarrier reply; carrierReset does nothing while
     * it is false.
     */
    private boolean carrior;
	/**
	 * Created by SetCryptMode from the settings reply and null until then; the security-update,
	 * key and erase methods throw while it is null.
	 */
	private PR450Security security;
	
	/**
	 * Only hands the USB device and interface to the superclass; nothing is sent to the reader
	 * until Initialize runs.
	 */
	public PR450ReaderCommand(USBDevice device, USBInterface usbif) {
		super(device,usbif);
	}
	
	/**
	 * Runs the bring-up steps in the order later steps rely on. Control-transfer and UART setup
	 * come before any bulk command, the main reset is the first bulk command, and SetCryptMode
	 * runs before authentication because it creates security. Authentication and the FX security
	 * update run only when security reports isNoSecurity().
	 */
	public void Initialize() throws JNIUSBException, ContactlessReaderException, ContactlessCardException, ContactlessSecurityException{
		//プラグイン初期化処理－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－
		SetPuginSetting();
		//UART通信設定－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－
		SetUARTCommunicationStatus();
		//Main_Reset－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－
		try{
			ResetReader();
		}catch (ContactlessReaderException CCe) {
			ICCG2Logger.warning(CCe);
			//例外発生時に再度調停を行い、UARTを調停する。
			ICCG2Logger.info("Revise CardTerminal communication speed gap");
			// Recovery path: after a failed main reset the host UART is switched to 460800, the
			// reset is retried once and the UART setup is repeated. A second
			// ContactlessReaderException from ResetReader propagates out of Initialize.
			updateUARTCommunicationSpeed(speedSetting);
			ResetReader();
			SetUARTCommunicationStatus();
		}
		//動作速度設定タイプ設定
		updateCommunicationSpeedSetting(speedSetting);		

		//LED制御－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－
		LEDSetting(2,0,0);
		// to get security enable status
		//暗号化モード設定－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－
		SetCryptMode();
		
		// security is set by the SetCryptMode call just above when its reply passes; this check
		// guards the isNoSecurity call.
		if (security != null) {
			// On success updateSecuritySettingTypeFX sets readerMode back to -1, so Initialize
			// ends with settings still to be reread before the next handshake.
			if (security.isNoSecurity()) {
				//認証実行－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－
				AuthenticationReader();
	
				// セキュリティ設定の更新（for FX）－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－
				updateSecuritySettingTypeFX();
			}
		}
	}
	
	/**
	 * Reader Authentication
	 * @throws JNIUSBException
	 * @throws ContactlessReaderException
	 */
	public synchronized void AuthenticationReader()throws JNIUSBException, ContactlessReaderException, ContactlessSecurityException{
		// Two-exchange mutual authentication. It returns at once in mode 2, so callers needing a
		// fresh handshake, such as getCommand, set readerMode to 0 first.
		if(readerMode == 2){
			return;
		}
		
		byte[] challenge;
		byte[] sendmsg;
				
		// Mode -1 means settings were never read. SetCryptMode creates security and moves the mode
		// to 0 so the handshake below has a security object to call.
		if(readerMode == -1){
			SetCryptMode();
		}
				
		ICCG2Logger.fine("Reader Authencication Start");	
		
		// Fixed eight-byte first request, sent as written with no Utility.getBCC call.
		sendmsg = new byte[]{0x28,0x00,0x04,0x00,-0x7F,0x00,0x00,-0x53};
		
		
		try {
			// A card-level failure from bulkMessage is rethrown as a reader error, with the mode
			// reset to 0.
			challenge = bulkMessage(sendmsg,500,bulkTimeout,bulkTimeout);
		} catch (ContactlessCardException e) {
			readerMode = 0;
			throw new ContactlessReaderException("Unexpected Error",e);
		}
		
		// At least 14 bytes are needed: the challenge is read from offsets 3 to 10 and the status
		// pair sits at the third- and second-to-last bytes.
		if(challenge == null || challenge.length < 14){
			readerMode = 0;
			throw new ContactlessReaderException("Authentication1 Error");
		}
		
		// The reply passes only when the third-to-last byte is -0x70 and the second-to-last is
		// 0x00, the tail status test used throughout this class.
		if(!((challenge[challenge.length -3] == -0x70)&&(challenge[challenge.length -2] == 0x00))){
			readerMode = 0;
			throw new ContactlessReaderException("Authentication1 Error");
		}
		// First exchange done; later validation failures set the mode to 0 or 1 as shown, and a
		// JNIUSBException in the second phase sets 0.
		readerMode = 1;
		
		// The reader's eight challenge bytes, copied from offsets 3 to 10 of the first reply.
		byte[] card_random_x = new byte[8];
		
		for(int i = 0;i<8;i++){
			card_random_x[i] = challenge[i+3];
		}
	
		// The result is reused three ways: as input to authAlgorithm2, in the session-key XOR, and
		// as an argument to security.initialize. Only its first eight bytes are read.
		byte[] card_next_enc_x = security.authAlgorithm1(card_random_x);
		
		if(card_next_enc_x.length < 8){
			readerMode = 1;
			throw new ContactlessReaderException("Authentication1 Error");
		}
		
		try {
			// Second request is 25 bytes: eight header bytes, 16 payload bytes at offsets 8 to 23,
			// and a check byte at 24. Bytes 1 and 2 hold 0x0015, i.e. 21, the total length minus
			// 4. updateSecuritySetting uses the same rule as 5 plus its data length.
			sendmsg = new byte[25];
			
			sendmsg[0] = 0x28;
			sendmsg[1] = 0x00;
			sendmsg[2] = 0x15;
			sendmsg[3] = 0x00;
			sendmsg[4] = -0x7D;
			sendmsg[5] = 0x00;
			sendmsg[6] = 0x00;
			sendmsg[7] = 0x10;
			
			// Offsets 8 to 15 carry the first eight bytes of authAlgorithm2's result.
			byte[] card_random_x_2 = security.authAlgorithm2(card_next_enc_x);
			
			for(int i = 0;i<8;i++){
				sendmsg[i+8] = card_random_x_2[i];
			}
			
			// A fresh eight-byte random value is drawn from SecureRandom for each handshake. It is
			// sent encrypted at offsets 16 to 23 and must come back from the reader for the
			// comparison below.
			Random random = new SecureRandom();
			
			byte[] card_random_y = new byte[8];
			random.nextBytes(card_random_y);
			
			byte[] card_random_y_enc = security.authAlgorithm3(card_random_y);
			
			for(int i = 0;i<8;i++){
				sendmsg[i+16] = card_random_y_enc[i];
			}
			
			// The last byte is filled from Utility.getBCC over the array, computed while that byte
			// is still 0.
			sendmsg[sendmsg.length-1] = Utility.getBCC(sendmsg);
			
			try {
				challenge = bulkMessage(sendmsg,500,bulkTimeout,bulkTimeout);
			} catch (ContactlessCardException e) {
				readerMode = 0;
				throw new ContactlessReaderException("Unexpected Error",e);
			}
			
			// The second reply must also hold at least 14 bytes, since bytes 3 to 10 carry the
			// reader's encrypted answer.
			if(challenge == null || challenge.length < 14){
				readerMode = 1;
				throw new ContactlessReaderException("Authentication2 Error");
			}
			
			// A passing status sets mode 2 before the echoed value is verified, and a failed
			// verification below lowers it to 1 again. A 0x64, 0x00 status drops the mode to 0;
			// any other failing status leaves it at 1.
			if((challenge[challenge.length -3] == -0x70)&&(challenge[challenge.length -2] == 0x00)){
				readerMode = 2;
			}else{
				if((challenge[challenge.length -3] == 0x64)&&(challenge[challenge.length -2] == 0x00)){
					readerMode = 0;
					throw new ContactlessReaderException("Authentication2 Error");
				}
				readerMode = 1;
				throw new ContactlessReaderException("Authentication2 Error");
			}
			
			// authAlgorithm4 applied to the reader's eight answer bytes must reproduce
			// card_random_y exactly, in length and in every byte, before a session key is made.
			byte[] card_enc_y = new byte[8];
			
			for(int i = 0;i<8;i++){
				card_enc_y[i] = challenge[i+3];
			}
	
			card_random_x_2 = security.authAlgorithm4(card_enc_y);
			
			if(card_random_y.length != card_random_x_2.length){
				readerMode = 1;
				throw new ContactlessReaderException("Session key creation Error");
			}
			
			for(int i = 0;i<card_random_y.length;i++){
				if(card_random_y[i] != card_random_x_2[i]){
					readerMode = 1;
					throw new ContactlessReaderException("Session key creation Error");
				}
			}
			
			// Session key is the byte-wise XOR of the first eight bytes of card_next_enc_x and
			// card_random_y; for example 0x5A XOR 0x0F gives 0x55. The 0xFF masks keep both
			// operands unsigned before the cast back to byte.
			byte[] stration_key = new byte[8];
			
			for(int i = 0;i<8;i++){
				stration_key[i] = (byte)((card_next_enc_x[i]&0xFF)^(card_random_y[i]&0xFF));
			}
			// Last step of the handshake, so security is reinitialised with the key and both
			// values it came from only after every check has passed.
			security.initialize(stration_key, card_next_enc_x, card_random_y);
		}catch (JNIUSBException e) {
			readerMode = 0;
			throw e;
		}
		
		ICCG2Logger.fine("Reader Authencication End");

	}
	
	/**
	 * Reader Carrier ON/OFF
	 * @param setting true:ON,false:OFF
	 * @throws JNIUSBException
	 * @throws ContactlessReaderException
	 * @throws ContactlessCardException 
	 * @throws ContactlessSecurityException 
	 */
	public synchronized void SetCarrier(boolean setting)throws JNIUSBException, ContactlessCardException, ContactlessReaderException,ContactlessSecurityException{
		// Public form uses a first timeout of 500; carrierReset calls the private form with 20
		// instead.
		SetCarrier(setting,500);
	}
	
	/**
	 * Sends one fixed eight-byte command chosen by setting and records the new state only when the
	 * reply passes.
	 */
	private synchronized void SetCarrier(boolean setting,int timeout)throws JNIUSBException, ContactlessCardException, ContactlessReaderException,ContactlessSecurityException{
		// The byte after the on/off flag is 0x00 in both states. The final byte is a fixed value
		// per state, 0x3C for on and 0x3D for off, rather than a Utility.getBCC result.
		byte[] sendto = {0x28,0x00,0x04,0x00,0x11,(byte)(setting?0x01:0x00),(byte)(setting?0x00:0x00),(byte)(setting?0x3C:0x3D)};
		byte[] sendtoFeatureCheck = {0x28,0x00,0x04,0x00,0x11,0x01,0x01,0x3D};
		
		ICCG2Logger.fine("Set Carrier("+setting+")");
		
		byte[] receive = bulkMessage(sendto,timeout,bulkTimeout,bulkTimeout);
		
		// The reply must hold at least six bytes before its tail status pair is read.
		if(receive == null || receive.length < 6){
			throw new ContactlessReaderException("SetCarrier Error");
		}
		if(!((receive[receive.length -3] == -0x70)&&(receive[receive.length -2] == 0x00))){
			throw new ContactlessReaderException("SetCarrier Error");
		}
		// carrior changes only after the reply passes, so a failed call leaves the recorded state
		// as it was.
		this.carrior = setting;
	}

	/**
     * Carrier Reset
     * @throws JNIUSBException
     * @throws ContactlessCardException
     */
	public synchronized void carrierReset() throws JNIUSBException, ContactlessCardException, ContactlessReaderException, ContactlessSecurityException  {
        // Only a carrier recorded as on is cycled, off then on, each with timeout 20. If the off
        // step throws, the on step is not sent and carrior stays true.
        if (carrior) {
            SetCarrier(false,carrierResetWait);
            SetCarrier(true,carrierResetWait);
        }
    }
	
	
	/**
	 * Reader LED control
	 * @throws JNIUSBException
	 * @throws ContactlessReaderException
	 * @throws ContactlessCardException 
	 */
	public synchronized void LEDSetting(int redLedLightingTime,int blueLedLightingTime,int colorLedBlinkingTime)throws ContactlessCardException, JNIUSBException, ContactlessReaderException{
		// 13-byte frame: five header bytes, timing fields at offsets 5 to 11, and a check byte.
		// Red uses one byte, its low eight bits. Blue and colour blink times take two bytes each,
		// high then low, e.g. 300 gives 0x01, 0x2C. Initialize calls this with (2,0,0), giving
		// 0x02 at offset 5 and zeros at 8 to 11.
		byte[] sendto = new byte[13];
		
		sendto[0] = 0x08;
		sendto[1] = 0x00;
		sendto[2] = 0x09;
		sendto[3] = 0x00;
		sendto[4] = 0x0B;
		
		sendto[5] = (byte)(redLedLightingTime&0xFF);
		sendto[6] = (byte)0x00;
		sendto[7] = (byte)0x04;
		sendto[8] = (byte)(blueLedLightingTime/0x100);
		sendto[9] = (byte)(blueLedLightingTime%0x100);
		sendto[10] = (byte)(colorLedBlinkingTime/0x100);
		sendto[11] = (byte)(colorLedBlinkingTime%0x100);
		
		sendto[12] = Utility.getBCC(sendto);
		ICCG2Logger.fine("LED Control");
		
		byte[] receive = bulkMessage(sendto,bulkTimeout,bulkTimeout,bulkTimeout);
		
		if(receive == null || receive.length < 6){
			throw new ContactlessReaderException("LED Control Error");
		}
		
		// Status is read at the fixed offsets 3 and 4, not from the end of the reply.
		if(!((receive[3] == -0x70)&&(receive[4] == 0x00))){
			throw new ContactlessReaderException("LED Control Error");
		}
	}

	/**
	 * Reader RFIDのリセットを行う。
	 * @throws JNIUSBException
	 * @throws ContactlessCardException
	 * @throws ContactlessReaderException
	 * @throws ContactlessSecurityException 
	 */
	public synchronized void ResetCardCommunicationCtrl() throws JNIUSBException, ContactlessCardException, ContactlessReaderException, ContactlessSecurityException  {
		// Sends the reset only in mode 2; in any other mode the method returns without I/O. A
		// passing reply sets the mode to 0, so the next AuthenticationReader runs the full
		// handshake instead of returning early.
		if (readerMode == 2){
			byte[] reader_reset = {0x28,0x00,0x04,0x00,0x01,0x00,0x00,0x2D};
			ICCG2Logger.fine("Reader reset");
		
			byte[] challenge = bulkMessage(reader_reset,500,bulkTimeout,bulkTimeout);
	
			if(challenge == null || challenge.length < 6){
				throw new ContactlessReaderException("ResetReader Error");
			}
			if((challenge[challenge.length -3] == -0x70)&&(challenge[challenge.length -2] == 0x00)){
				readerMode = 0;
			}else{
				throw new ContactlessReaderException("ResetReader Error");
			}
		}
	}
	
	/**
	 * Call [setting security update] for FX.
	 * @return
	 * @throws JNIUSBException
	 * @throws ContactlessReaderException
	 * @throws ContactlessSecurityException 
	 */
	public synchronized boolean updateSecuritySettingTypeFX() throws ContactlessReaderException, JNIUSBException, ContactlessSecurityException{
		// security exists only after SetCryptMode has succeeded, so this method needs Initialize
		// or SetCryptMode to have run.
		if(security == null){
			throw new ContactlessReaderException("SecurityInfo is None");
		}
		
		// Only an authenticated reader is updated; other modes return false without sending
		// anything.
		if(readerMode == 2){
			// Fixed selection passed to security: A and B on, DES off, no key data, and an edit
			// flag of false.
			boolean A = true;
			boolean B = true;
			boolean DES = false;
			
			byte[] sendCommand = null;
			byte[] securityData = null;
			
			try {
				securityData = security.getSecuritySettingData(A, B, DES, null, null, null);
			} catch (ContactlessSecurityException e) {
				// Invalid settings reported by security become a reader error that keeps the
				// cause.
				throw new ContactlessReaderException("Invalid Setting",e);
			}
			
			// Frame is 9 + n bytes for n bytes of security data. Bytes 1 and 2 hold 5 + n, high
			// then low; byte 6 holds the security flag and byte 7 holds n; the data follows, then
			// a final check byte. With n = 16 the frame is 25 bytes and the length field is 0x00,
			// 0x15.
			sendCommand = new byte[9+securityData.length];
			
			sendCommand[0] = 0x28;
			sendCommand[1] = (byte)((5+securityData.length)/0x100);
			sendCommand[2] = (byte)((5+securityData.length)%0x100);
			sendCommand[3] = 0x00;
			sendCommand[4] = -0x7b;
			sendCommand[5] = 0x00;
			sendCommand[6] = security.getSecurityFlag(A, B, DES, false);
			sendCommand[7] = (byte)securityData.length;
			
	    	for(int i = 0; i < securityData.length;i++){
	    		sendCommand[i+8] = securityData[i];
	    	}
	    	
	    	sendCommand[8+securityData.length] = Utility.getBCC(sendCommand);
	    	
			
	    	ICCG2Logger.info("updateSecuritySettingTypeFX");
			
			byte[] receive = null;
			
			try {
				receive = bulkMessage(sendCommand,bulkTimeout,bulkTimeout,bulkTimeout);
			} catch (ContactlessCardException e) {
				// Card-level errors are rethrown as reader errors without the original cause.
				throw new ContactlessReaderException("Unexpected Error");
			}
	
			if(receive == null || receive.length < 6){
				throw new ContactlessReaderException("SetSecurity Error");
			}
			
			if(!((receive[receive.length -3] == -0x70)&&(receive[receive.length -2] == 0x00))){
				throw new ContactlessReaderException("SetSecurity Error");
			}
			
			// After a successful update the mode drops to -1, so a later AuthenticationReader
			// rereads the settings through SetCryptMode before authenticating again.
			readerMode = -1;
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Call [setting security update].
	 * @param A
	 * @param B
	 * @param DES
	 * @param keyInformationA
	 * @param keyInformationB
	 * @param keyInformationDES
	 * @return true:setting successfull
	 * @throws JNIUSBException
	 * @throws ContactlessReaderException
	 * @throws ContactlessSecurityException 
	 */
	public synchronized boolean updateSecuritySetting(boolean A,boolean B,boolean DES,byte[] keyInformationA,byte[] keyInformationB,byte[] keyInformationDES
			) throws ContactlessReaderException, JNIUSBException, ContactlessSecurityException{
		
		if(security == null){
			throw new ContactlessReaderException("SecurityInfo is None");
		}
		
		// As in the FX variant, nothing is sent unless the reader is in mode 2; otherwise the
		// result is false.
		if(readerMode == 2){

			byte[] sendCommand = null;
			byte[] securityData = null;
			boolean isEdit;
			
			try {
				securityData = security.getSecuritySettingData(A, B, DES, keyInformationA, keyInformationB, keyInformationDES);
				// isEdit is true only when all three key arrays are non-null. With any null key,
				// false goes to getSecurityFlag, while the keys still reach getSecuritySettingData
				// as given.
				isEdit = ((keyInformationA != null)&&(keyInformationB != null)&&(keyInformationDES != null));
			} catch (ContactlessSecurityException e) {
				throw new ContactlessReaderException("Invalid Setting",e);
			}

			// Same 9 + n framing as updateSecuritySettingTypeFX, with the caller's flags and keys
			// in place of the fixed ones.
			sendCommand = new byte[9+securityData.length];
			
			sendCommand[0] = 0x28;
			sendCommand[1] = (byte)((5+securityData.length)/0x100);
			sendCommand[2] = (byte)((5+securityData.length)%0x100);
			sendCommand[3] = 0x00;
			sendCommand[4] = -0x7b;
			sendCommand[5] = 0x00;
			sendCommand[6] = security.getSecurityFlag(A, B, DES, isEdit);
			sendCommand[7] = (byte)securityData.length;
			
	    	for(int i = 0; i < securityData.length;i++){
	    		sendCommand[i+8] = securityData[i];
	    	}
	    	
	    	sendCommand[8+securityData.length] = Utility.getBCC(sendCommand);	    	
			
	    	ICCG2Logger.info("updateSecuritySetting");
			
			byte[] receive = null;
			
			try {
				receive = bulkMessage(sendCommand,bulkTimeout,bulkTimeout,bulkTimeout);
			} catch (ContactlessCardException e) {
				throw new ContactlessReaderException("Unexpected Error");
			}
	
			if(receive == null || receive.length < 6){
				throw new ContactlessReaderException("SetSecurity Error");
			}
			
			if(!((receive[receive.length -3] == -0x70)&&(receive[receive.length -2] == 0x00))){
				throw new ContactlessReaderException("SetSecurity Error");
			}
			
			// Mode reset to -1 so the changed settings are read again before the next handshake.
			readerMode = -1;
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Call [register card order key].
	 * @param uSurfaceReadKey
	 * @param keyIndex
	 * @param keyInformationDES
	 * @return
	 * @throws ContactlessReaderException
	 * @throws JNIUSBException 
	 */
	public synchronized boolean registerCardCryptKey(boolean uSurfaceReadKey,int keyIndex,Set keyInformationDES) throws ContactlessReaderException, JNIUSBException{
		if(security == null){
			throw new ContactlessReaderException("SecurityInfo is None");
		}
		
		// Requires mode 2; in any other mode it returns false without sending.
		if(readerMode == 2){

			byte[] cardKeyData = null;
			
			try {
				// Both ContactlessSecurityException and IOException from building the key data are
				// wrapped into a reader error with the cause.
				cardKeyData = security.getCardKeyData(keyInformationDES);
			} catch (ContactlessSecurityException e) {
				throw new ContactlessReaderException("Cannot get CardKeyData",e);
			} catch (IOException e) {
				throw new ContactlessReaderException("Cannot get CardKeyData",e);
			}
			// Follows the 9 + n layout. Byte 5 is 0x00 when uSurfaceReadKey is true and 0x01
			// otherwise, and byte 6 is the low byte of keyIndex.
			byte[] sendCommand = new byte[9+cardKeyData.length];
	    	sendCommand[0] = 0x28;
	    	sendCommand[1] = (byte)((5+cardKeyData.length)/0x100);
	    	sendCommand[2] = (byte)((5+cardKeyData.length)%0x100);
	    	sendCommand[3] = 0x00;
	    	sendCommand[4] = -0x77;
	    	sendCommand[5] = (byte)(uSurfaceReadKey?0x00:0x01);
	    	sendCommand[6] = (byte)keyIndex;
	    	sendCommand[7] = (byte)cardKeyData.length;
	    	
	    	for(int i = 0; i < cardKeyData.length;i++){
	    		sendCommand[i+8] = cardKeyData[i];
	    	}
	    	
	    	sendCommand[8+cardKeyData.length] = Utility.getBCC(sendCommand);	    	
			
	    	ICCG2Logger.info("registerCardCryptKey");
			
			byte[] receive = null;
			
			try {
				receive = bulkMessage(sendCommand,bulkTimeout,bulkTimeout,bulkTimeout);
			} catch (ContactlessCardException e) {
				throw new ContactlessReaderException("Unexpected Error");
			}
	
			if(receive == null || receive.length < 6){
				throw new ContactlessReaderException("RegisterCardKey is Error");
			}
			
			if(!((receive[receive.length -3] == -0x70)&&(receive[receive.length -2] == 0x00))){
				throw new ContactlessReaderException("RegisterCardKey is Error");
			}

			// Unlike the security updates and the erase, a successful registration leaves
			// readerMode unchanged, so the session stays in mode 2.
			return true;
		}
		
		return false;
	}
	
	/**
	 * Call [erase setting security].
	 * @return
	 * @throws ContactlessReaderException
	 * @throws JNIUSBException
	 */
	public synchronized boolean eraseSecuritySetting() throws ContactlessReaderException, JNIUSBException{
		if(security == null){
			throw new ContactlessReaderException("SecurityInfo is None");
		}
		
		// Requires security and mode 2; other modes return false without sending.
		if(readerMode == 2){
			
			byte[] sendCommand = new byte[]{0x28,0x00,0x04,0x00,-0x6F,0x00,0x00,-0x43};
			
			ICCG2Logger.info("eraseSecuritySetting");
			
			byte[] receive = null;
			
			try {
				// First timeout of 2000, the largest fixed timeout in this class.
				receive = bulkMessage(sendCommand,2000,bulkTimeout,bulkTimeout);
			} catch (ContactlessCardException e) {
				throw new ContactlessReaderException("Unexpected Error");
			}
	
			if(receive == null || receive.length < 6){
				throw new ContactlessReaderException("SecurityInfo erasing is Error");
			}
			
			if(!((receive[receive.length -3] == -0x70)&&(receive[receive.length -2] == 0x00))){
				throw new ContactlessReaderException("SecurityInfo erasing is Error");
			}
			
			// Mode -1 so the erased settings are read again before the next authentication.
			readerMode = -1;
			
			return true;
		}
		
		return false;
	}

	/**
	 * Close the the instance.
	 * @throws JNIUSBException
	 */
	public synchronized void close() throws JNIUSBException{
		// Interface release failures are swallowed so device.close still runs; a failure from
		// device.close propagates and skips the mode reset below.
		if(usbif != null){
			try {
				usbif.releaseInterface();
			} catch (JNIUSBException e) {
				// ignored
			}
		}
		if(device != null){
			device.close();
		}
		// Mode 0 after closing, so a later AuthenticationReader will not skip the handshake;
		// security is not cleared.
		readerMode = 0;
	}
	
	/**
	 * Get reader information. 
	 * @return PR450UDMReaderInfo
	 * @throws JNIUSBException
	 * @throws ContactlessReaderException
	 */
    public PR450UDMReaderInfo getReaderInfo() throws ContactlessCardException, JNIUSBException, ContactlessReaderException  {
        // Fixed eight-byte request sent with a first timeout of 100; the reply's status is checked
        // at its tail.
        byte[] sendto = new byte[]{0x08, 0x00, 0x04, 0x00, 0x05, 0x00, 0x00, 0x09};
        byte[] receive = null;
        
        ICCG2Logger.fine("getReaderInfo");
        ICCG2Logger.finer("Send:" + Utility.toHexString(sendto));
        
        receive = bulkMessage(sendto, 100, bulkTimeout, bulkTimeout);
        
        ICCG2Logger.finer("Response:" + Utility.toHexString(receive));
        
        // -112 equals -0x70, the same status value tested elsewhere in this class.
        if (!((receive[receive.length -3] == -112) && (receive[receive.length -2] == 0))) {
            throw new ContactlessReaderException("getReaderInfo Error");
        } else {
            // Payload length is the big-endian value in bytes 1 and 2 minus 2, and the payload
            // starts at offset 3. For bytes 1 and 2 of 0x00, 0x0A, that is 8 bytes copied from
            // offsets 3 to 10.
            int length = ((receive[1] & 0xFF) * 0x100 + (receive[2] & 0xFF)) - 2;
            ByteArrayOutputStream work = new ByteArrayOutputStream();
            work.write(receive, 3, length);
            return new PR450UDMReaderInfo(work.toByteArray());
        }
    }

    /**
     * Sends a caller's command with retries. Each pass decides afresh whether to go through
     * security, so a wrapped command is wrapped again by getCommand on every resend.
     */
    public synchronized byte[] bulkCommand(byte[] command, int timeout, int secondsUntilBulkOutTimeout, int secondsUntilBulkInTimeout) throws JNIUSBException, ContactlessReaderException, ContactlessCardException, ContactlessSecurityException {
        boolean isResend;
        int resendCount = 0;
        byte[] resultData = null;
        
        do {
            isResend = false;
            try {
            	
            	// Commands starting with 0x2C or 0x2A go out through security.getCommand, and
            	// their reply is unwrapped by security.getResponse; all others are sent unchanged.
            	if(hasPossibilityToEncript(command)){
            		byte[] encriptCommand = getCommand(command);
            		// The first timeout grows by 20 per resend: starting from 500, the attempts
            		// use 500, 520 and so on up to 720.
            		resultData = bulkMessage(encriptCommand, timeout+resendCount*20, secondsUntilBulkOutTimeout, secondsUntilBulkInTimeout);
            		resultData = getResponse(resultData);
            	}else{
            		resultData = bulkMessage(command, timeout+resendCount*20, secondsUntilBulkOutTimeout, secondsUntilBulkInTimeout);
            	}
            	
            } catch (ContactlessCardException e) {
                // Only exceptions reporting isRecovery() are retried. The count is checked before
                // it is incremented, so up to 12 attempts are made and the twelfth failure is
                // rethrown. Non-recoverable errors propagate at once.
                if (e.isRecovery()) {
                    if (resendCount > 10) {
                    	ICCG2Logger.finer("Over the retry Max count");
                        throw e;
                    }
                    isResend = true;
                    resendCount++;
                    ICCG2Logger.finer("Command Resending:" + resendCount);
                } else {
                    throw e;
                }
            }
        } while (isResend);
        return resultData;
    }
    
    /**
     * Factory for the security object built from the settings reply; a subclass can override it to
     * supply a different PR450Security.
     */
    protected PR450Security createSecurity(byte[] data){
    	return new PR450Security(data);
    }
   
	/**
	 * Fixed sequence of control transfers sent before any bulk command. Replies from the
	 * one-argument controlMessage are compared with Arrays.equals against an expected single byte,
	 * and any mismatch throws; the two-argument calls pass a seven-byte array and their result is
	 * not checked here. The steps run in this exact order, and the first mismatch stops the
	 * sequence with nothing undone.
	 */
	protected synchronized void SetPuginSetting() throws JNIUSBException , ContactlessReaderException{

		//プラグイン初期化処理－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－

		byte[] sendto;
		byte[] sendtoexp;
		
		ICCG2Logger.fine("SetPuginSetting Start");
			
		sendto = new byte[]{0x21,0x20,0x00,0x00,0x00,0x00,0x07,0x00};
		sendtoexp = new byte[]{0x00,0x00,0x00,0x00,0x00,0x02,0x07};
		
		controlMessage(sendto,sendtoexp);
	
		// Read expecting 0x01 followed by a write; this pair recurs several times through the
		// setup methods.
		sendto = new byte[]{-0x40,0x01,-0x80,0x00,0x00,0x00,0x01,0x00};
		sendtoexp = new byte[]{0x01};
			
		if(!Arrays.equals(controlMessage(sendto),sendtoexp)){
			throw new ContactlessReaderException("Invalid Return Data");
		}
		
		sendto = new byte[]{0x40,0x01,0x00,0x00,0x01,0x00,0x00,0x00};
		
		controlMessage(sendto);
	
		sendto = new byte[]{0x21,0x22,0x01,0x00,0x00,0x00,0x00,0x00};
		
		controlMessage(sendto);
		
		sendto = new byte[]{0x21,0x22,0x03,0x00,0x00,0x00,0x00,0x00};
		
		controlMessage(sendto);
		
		sendto = new byte[]{0x21,0x20,0x00,0x00,0x00,0x00,0x07,0x00};
		sendtoexp = new byte[]{-0x50,0x04,0x00,0x00,0x00,0x02,0x07};
		
		controlMessage(sendto,sendtoexp);
	
		sendto = new byte[]{0x21,0x22,0x01,0x00,0x00,0x00,0x00,0x00};
		
		controlMessage(sendto);
	
		sendto = new byte[]{0x21,0x22,0x00,0x00,0x00,0x00,0x00,0x00};
		
		controlMessage(sendto);

		// Start of a block shared with SetUARTCommunicationStatus and
		// updateUARTCommunicationSpeed. It reads expecting 0x02 and writes with value 0, then
		// reads 0x02, 0x7B and 0x02. It then writes with value 1 and reads 0x02 and 0x06.
		sendto = new byte[]{-0x40,0x01,-0x7c,-0x7c,0x00,0x00,0x01,0x00};
		sendtoexp = new byte[]{0x02};
			
		if(!Arrays.equals(controlMessage(sendto),sendtoexp)){
			throw new ContactlessReaderException("Invalid Return Data");
		}
		
		sendto = new byte[]{0x40,0x01,0x04,0x04,0x00,0x00,0x00,0x00};
		
		controlMessage(sendto);
					
		sendto = new byte[]{-0x40,0x01,-0x7c,-0x7c,0x00,0x00,0x01,0x00};
		sendtoexp = new byte[]{0x02};
			
		if(!Arrays.equals(controlMessage(sendto),sendtoexp)){
			throw new ContactlessReaderException("Invalid Return Data");
		}
		
		sendto = new byte[]{-0x40,0x01,-0x7d,-0x7d,0x00,0x00,0x01,0x00};
		sendtoexp = new byte[]{0x7B};
			
		if(!Arrays.equals(controlMessage(sendto),sendtoexp)){
			throw new ContactlessReaderException("Invalid Return Data");
		}
								
		sendto = new byte[]{-0x40,0x01,-0x7c,-0x7c,0x00,0x00,0x01,0x00};
		sendtoexp = new byte[]{0x02};
			
		if(!Arrays.equals(controlMessage(sendto),sendtoexp)){
			throw new ContactlessReaderException("Invalid Return Data");
		}
	
		sendto = new byte[]{0x40,0x01,0x04,0x04,0x01,0x00,0x00,0x00};
		
		controlMessage(sendto);
	
		sendto = new byte[]{-0x40,0x01,-0x7c,-0x7c,0x00,0x00,0x01,0x00};
		sendtoexp = new byte[]{0x02};
			
		if(!Arrays.equals(controlMessage(sendto),sendtoexp)){
			throw new ContactlessReaderException("Invalid Return Data");
		}
	
		sendto = new byte[]{-0x40,0x01,-0x7d,-0x7d,0x00,0x00,0x01,0x00};
		sendtoexp = new byte[]{0x06};
			
		if(!Arrays.equals(controlMessage(sendto),sendtoexp)){
			throw new ContactlessReaderException("Invalid Return Data");
		}
		
		sendto = new byte[]{-0x40,0x01,-0x80,0x00,0x00,0x00,0x01,0x00};
		sendtoexp = new byte[]{0x01};
			
		if(!Arrays.equals(controlMessage(sendto),sendtoexp)){
			throw new ContactlessReaderException("Invalid Return Data");
		}
		
		sendto = new byte[]{-0x40,0x01,-0x7f,0x00,0x00,0x00,0x01,0x00};
		sendtoexp = new byte[]{-0x40};
			
		if(!Arrays.equals(controlMessage(sendto),sendtoexp)){
			throw new ContactlessReaderException("Invalid Return Data");
		}
		
		sendto = new byte[]{-0x40,0x01,-0x7e,0x00,0x00,0x00,0x01,0x00};
		sendtoexp = new byte[]{0x60};
			
		if(!Arrays.equals(controlMessage(sendto),sendtoexp)){
			throw new ContactlessReaderException("Invalid Return Data");
		}
			
		// The same read/write block runs a second time here with the same expected values.
		sendto = new byte[]{-0x40,0x01,-0x7c,-0x7c,0x00,0x00,0x01,0x00};
		sendtoexp = new byte[]{0x02};
			
		if(!Arrays.equals(controlMessage(sendto),sendtoexp)){
			throw new ContactlessReaderException("Invalid Return Data");
		}
	
		sendto = new byte[]{0x40,0x01,0x04,0x04,0x00,0x00,0x00,0x00};
		
		controlMessage(sendto);
	
		sendto = new byte[]{-0x40,0x01,-0x7c,-0x7c,0x00,0x00,0x01,0x00};
		sendtoexp = new byte[]{0x02};
			
		if(!Arrays.equals(controlMessage(sendto),sendtoexp)){
			throw new ContactlessReaderException("Invalid Return Data");
		}
		
		sendto = new byte[]{-0x40,0x01,-0x7d,-0x7d,0x00,0x00,0x01,0x00};
		sendtoexp = new byte[]{0x7B};
			
		if(!Arrays.equals(controlMessage(sendto),sendtoexp)){
			throw new ContactlessReaderException("Invalid Return Data");
		}
									
		sendto = new byte[]{-0x40,0x01,-0x7c,-0x7c,0x00,0x00,0x01,0x00};
		sendtoexp = new byte[]{0x02};
			
		if(!Arrays.equals(controlMessage(sendto),sendtoexp)){
			throw new ContactlessReaderException("Invalid Return Data");
		}
		
		sendto = new byte[]{0x40,0x01,0x04,0x04,0x01,0x00,0x00,0x00};
		
		controlMessage(sendto);
	
		sendto = new byte[]{-0x40,0x01,-0x7c,-0x7c,0x00,0x00,0x01,0x00};
		sendtoexp = new byte[]{0x02};
			
		if(!Arrays.equals(controlMessage(sendto),sendtoexp)){
			throw new ContactlessReaderException("Invalid Return Data");
		}
	
		sendto = new byte[]{-0x40,0x01,-0x7d,-0x7d,0x00,0x00,0x01,0x00};
		sendtoexp = new byte[]{0x06};
			
		if(!Arrays.equals(controlMessage(sendto),sendtoexp)){
			throw new ContactlessReaderException("Invalid Return Data");
		}
		
		sendto = new byte[]{0x00,0x03,0x01,0x00,0x00,0x00,0x00,0x00};
		
		controlMessage(sendto);
		
		sendto = new byte[]{0x21,0x20,0x00,0x00,0x00,0x00,0x07,0x00};
		sendtoexp = new byte[]{-0x50,0x04,0x00,0x00,0x00,0x02,0x07};
		
		controlMessage(sendto,sendtoexp);
	
		sendto = new byte[]{-0x40,0x01,-0x80,0x00,0x00,0x00,0x01,0x00};
		sendtoexp = new byte[]{0x01};
			
		if(!Arrays.equals(controlMessage(sendto),sendtoexp)){
			throw new ContactlessReaderException("Invalid Return Data");
		}
		
		sendto = new byte[]{0x40,0x01,0x00,0x00,0x01,0x00,0x00,0x00};
		
		controlMessage(sendto);
	
		sendto = new byte[]{0x21,0x22,0x01,0x00,0x00,0x00,0x00,0x00};
		
		controlMessage(sendto);
		
		sendto = new byte[]{0x21,0x22,0x03,0x00,0x00,0x00,0x00,0x00};
		
		controlMessage(sendto);
	
		sendto = new byte[]{-0x40,0x01,-0x80,0x00,0x00,0x00,0x01,0x00};
		sendtoexp = new byte[]{0x01};
			
		if(!Arrays.equals(controlMessage(sendto),sendtoexp)){
			throw new ContactlessReaderException("Invalid Return Data");
		}
		
		sendto = new byte[]{0x40,0x01,0x00,0x00,0x01,0x00,0x00,0x00};
		
		controlMessage(sendto);
	
		sendto = new byte[]{-0x40,0x01,-0x80,0x00,0x00,0x00,0x01,0x00};
		sendtoexp = new byte[]{0x01};
			
		if(!Arrays.equals(controlMessage(sendto),sendtoexp)){
			throw new ContactlessReaderException("Invalid Return Data");
		}
		
		sendto = new byte[]{0x40,0x01,0x00,0x00,0x01,0x00,0x00,0x00};
		
		controlMessage(sendto);
	
		sendto = new byte[]{0x21,0x20,0x00,0x00,0x00,0x00,0x07,0x00};
		sendtoexp = new byte[]{-0x50,0x04,0x00,0x00,0x00,0x02,0x07};
		
		controlMessage(sendto,sendtoexp);
	
		// Three writes and two transfers whose first byte is 0x02 follow; none of their results
		// are inspected.
		sendto = new byte[]{0x40,0x01,0x0B,0x0B,0x02,0x00,0x00,0x00};
		
		controlMessage(sendto);
	
		sendto = new byte[]{0x40,0x01,0x09,0x09,0x00,0x00,0x00,0x00};
		
		controlMessage(sendto);
	
		sendto = new byte[]{0x40,0x01,0x08,0x08,0x00,0x00,0x00,0x00};
		
		controlMessage(sendto);
	
		sendto = new byte[]{0x02,0x01,0x00,0x00,-0x7F,0x00,0x00,0x00};
		
		controlMessage(sendto);
	
		sendto = new byte[]{0x02,0x01,0x00,0x00,-0x7D,0x00,0x00,0x00};
		
		controlMessage(sendto);
		
		sendto = new byte[]{-0x40,0x01,-0x80,0x00,0x00,0x00,0x01,0x00};
		sendtoexp = new byte[]{0x01};
			
		if(!Arrays.equals(controlMessage(sendto),sendtoexp)){
			throw new ContactlessReaderException("Invalid Return Data");
		}
		
		sendto = new byte[]{0x40,0x01,0x00,0x00,0x01,0x00,0x00,0x00};
		
		controlMessage(sendto);
	
		sendto = new byte[]{0x21,0x22,0x02,0x00,0x00,0x00,0x00,0x00};
		
		controlMessage(sendto);
		
		sendto = new byte[]{0x21,0x22,0x00,0x00,0x00,0x00,0x00,0x00};
		
		controlMessage(sendto);
	
		sendto = new byte[]{-0x40,0x01,-0x80,0x00,0x00,0x00,0x01,0x00};
		sendtoexp = new byte[]{0x01};
			
		if(!Arrays.equals(controlMessage(sendto),sendtoexp)){
			throw new ContactlessReaderException("Invalid Return Data");
		}
		
		sendto = new byte[]{0x40,0x01,0x00,0x00,0x01,0x00,0x00,0x00};
		
		controlMessage(sendto);
	
		sendto = new byte[]{0x21,0x22,0x01,0x00,0x00,0x00,0x00,0x00};
		
		controlMessage(sendto);
		
		sendto = new byte[]{0x21,0x22,0x01,0x00,0x00,0x00,0x00,0x00};
		
		controlMessage(sendto);
				
		// The same seven-byte array goes out twice in a row, and several of the final transfers
		// repeat too; each duplicate is sent as written.
		sendto = new byte[]{0x21,0x20,0x00,0x00,0x00,0x00,0x07,0x00};
		sendtoexp = new byte[]{-0x50,0x04,0x00,0x00,0x00,0x00,0x07};
		
		controlMessage(sendto,sendtoexp);
		
		sendto = new byte[]{0x21,0x20,0x00,0x00,0x00,0x00,0x07,0x00};
		sendtoexp = new byte[]{-0x50,0x04,0x00,0x00,0x00,0x00,0x07};

		controlMessage(sendto,sendtoexp);
		
		sendto = new byte[]{0x21,0x22,0x00,0x00,0x00,0x00,0x00,0x00};
		
		controlMessage(sendto);
		
		sendto = new byte[]{0x21,0x22,0x00,0x00,0x00,0x00,0x00,0x00};
		
		controlMessage(sendto);
		
		sendto = new byte[]{0x21,0x22,0x01,0x00,0x00,0x00,0x00,0x00};
	
		controlMessage(sendto);
		
		ICCG2Logger.fine("SetPuginSetting End");
	}
	
	/**
	 * UART setup sequence, also rerun by Initialize after a failed main reset. It shares the
	 * read/write block with the other setup methods. Where updateUARTCommunicationSpeed builds one
	 * seven-byte array from the requested speed, this method passes fixed arrays.
	 */
	protected synchronized void SetUARTCommunicationStatus() throws JNIUSBException, ContactlessReaderException{

		byte[] sendto;
		byte[] response;
		byte[] responseExp;
		
		ICCG2Logger.fine("SetUART Start");
		
		sendto = new byte[]{-0x40,0x01,-0x7c,-0x7c,0x00,0x00,0x01,0x00};
		responseExp = new byte[]{0x02};
		
		// The first reply is kept in response before comparing; later steps compare inline.
		response = controlMessage(sendto);			
		if(!Arrays.equals(response,responseExp)){
			throw new ContactlessReaderException("Invalid Return Data");
		}
		
		sendto = new byte[]{0x40,0x01,0x04,0x04,0x00,0x00,0x00,0x00};
		
		controlMessage(sendto);
	
		sendto = new byte[]{-0x40,0x01,-0x7c,-0x7c,0x00,0x00,0x01,0x00};
		responseExp = new byte[]{0x02};
			
		if(!Arrays.equals(controlMessage(sendto),responseExp)){
			throw new ContactlessReaderException("Invalid Return Data");
		}
		
		sendto = new byte[]{-0x40,0x01,-0x7d,-0x7d,0x00,0x00,0x01,0x00};
		responseExp = new byte[]{0x7B};
			
		if(!Arrays.equals(controlMessage(sendto),responseExp)){
			throw new ContactlessReaderException("Invalid Return Data");
		}
								
		sendto = new byte[]{-0x40,0x01,-0x7c,-0x7c,0x00,0x00,0x01,0x00};
		responseExp = new byte[]{0x02};
			
		if(!Arrays.equals(controlMessage(sendto),responseExp)){
			throw new ContactlessReaderException("Invalid Return Data");
		}
	
		sendto = new byte[]{0x40,0x01,0x04,0x04,0x01,0x00,0x00,0x00};
		
		controlMessage(sendto);
	
		sendto = new byte[]{-0x40,0x01,-0x7c,-0x7c,0x00,0x00,0x01,0x00};
		responseExp = new byte[]{0x02};
			
		if(!Arrays.equals(controlMessage(sendto),responseExp)){
			throw new ContactlessReaderException("Invalid Return Data");
		}
	
		sendto = new byte[]{-0x40,0x01,-0x7d,-0x7d,0x00,0x00,0x01,0x00};
		responseExp = new byte[]{0x06};
			
		if(!Arrays.equals(controlMessage(sendto),responseExp)){
			throw new ContactlessReaderException("Invalid Return Data");
		}
								
		sendto = new byte[]{0x00,0x03,0x01,0x00,0x00,0x00,0x00,0x00};
		
		controlMessage(sendto);
		
		sendto = new byte[]{0x21,0x20,0x00,0x00,0x00,0x00,0x07,0x00};
		responseExp = new byte[]{-0x50,0x04,0x00,0x00,0x00,0x00,0x07};
		
		controlMessage(sendto,responseExp);

		sendto = new byte[]{-0x40,0x01,-0x80,0x00,0x00,0x00,0x01,0x00};
		responseExp = new byte[]{0x01};
			
		if(!Arrays.equals(controlMessage(sendto),responseExp)){
			throw new ContactlessReaderException("Invalid Return Data");
		}
		
		sendto = new byte[]{0x40,0x01,0x00,0x00,0x01,0x00,0x00,0x00};
		
		controlMessage(sendto);
	
		sendto = new byte[]{0x21,0x22,0x01,0x00,0x00,0x00,0x00,0x00};
		
		controlMessage(sendto);
		
		sendto = new byte[]{0x21,0x22,0x03,0x00,0x00,0x00,0x00,0x00};
		
		controlMessage(sendto);
		
		sendto = new byte[]{-0x40,0x01,-0x80,0x00,0x00,0x00,0x01,0x00};
		responseExp = new byte[]{0x01};
			
		if(!Arrays.equals(controlMessage(sendto),responseExp)){
			throw new ContactlessReaderException("Invalid Return Data");
		}
		
		sendto = new byte[]{0x40,0x01,0x00,0x00,0x01,0x00,0x00,0x00};
		
		controlMessage(sendto);
	
		sendto = new byte[]{-0x40,0x01,-0x80,0x00,0x00,0x00,0x01,0x00};
		responseExp = new byte[]{0x01};
			
		if(!Arrays.equals(controlMessage(sendto),responseExp)){
			throw new ContactlessReaderException("Invalid Return Data");
		}
		
		sendto = new byte[]{0x40,0x01,0x00,0x00,0x01,0x00,0x00,0x00};
		
		controlMessage(sendto);
		
		sendto = new byte[]{0x21,0x20,0x00,0x00,0x00,0x00,0x07,0x00};
		responseExp = new byte[]{-0x50,0x04,0x00,0x00,0x00,0x00,0x07};
		
		controlMessage(sendto,responseExp);
	
		sendto = new byte[]{0x40,0x01,0x0B,0x0B,0x02,0x00,0x00,0x00};
		
		controlMessage(sendto);
	
		sendto = new byte[]{0x40,0x01,0x09,0x09,0x00,0x00,0x00,0x00};
		
		controlMessage(sendto);
	
		sendto = new byte[]{0x40,0x01,0x08,0x08,0x00,0x00,0x00,0x00};
		
		controlMessage(sendto);
	
		// Two fixed seven-byte arrays are passed here, differing in their last two bytes. The
		// second, ending 0x02, 0x08, sits where updateUARTCommunicationSpeed passes its
		// speed-derived array.
		sendto = new byte[]{0x21,0x20,0x00,0x00,0x00,0x00,0x07,0x00};
		responseExp = new byte[]{-0x80,0x25,0x00,0x00,0x00,0x00,0x07};
		
		controlMessage(sendto,responseExp);
	
		sendto = new byte[]{0x21,0x22,0x03,0x00,0x00,0x00,0x00,0x00};
		
		controlMessage(sendto);
	
		sendto = new byte[]{0x21,0x20,0x00,0x00,0x00,0x00,0x07,0x00};
		responseExp = new byte[]{-0x80,0x25,0x00,0x00,0x00,0x02,0x08};
		
		controlMessage(sendto,responseExp);
	
		// This write and the two checked reads after it match the closing steps of
		// updateUARTCommunicationSpeed.
		sendto = new byte[]{0x40,0x01,0x05,0x05,0x11,0x13,0x00,0x00};
		
		controlMessage(sendto);
	
		sendto = new byte[]{-0x40,0x01,-0x80,0x00,0x00,0x00,0x01,0x00};
		responseExp = new byte[]{0x01};
			
		if(!Arrays.equals(controlMessage(sendto),responseExp)){
			throw new ContactlessReaderException("Invalid Return Data");
		}
		
		sendto = new byte[]{-0x40,0x01,-0x80,0x00,0x00,0x00,0x01,0x00};
		responseExp = new byte[]{0x01};
			
		if(!Arrays.equals(controlMessage(sendto),responseExp)){
			throw new ContactlessReaderException("Invalid Return Data");
		}
		
		sendto = new byte[]{0x21,0x22,0x03,0x00,0x00,0x00,0x00,0x00};
		
		controlMessage(sendto);
		
		ICCG2Logger.fine("SetUART End");
	}
	
	/**
	 * Main reset, the first bulk command in Initialize and the step whose failure starts the
	 * speed-resync path there.
	 */
	protected synchronized void ResetReader() throws JNIUSBException, ContactlessReaderException, ContactlessCardException, ContactlessSecurityException{

		byte[] data;
		
    	ICCG2Logger.fine("Main Reset");	
		
		data = new byte[]{0x08,0x00,0x05,0x00,0x01,0x00,0x00,0x01,0x0D};

		byte[] receive;
		
		receive = bulkMessage(data,bulkTimeout,bulkTimeout,bulkTimeout);
		
		// The reply needs seven bytes because offset 3 is tested as well as the tail status pair.
		if(receive == null || receive.length < 7){
			throw new ContactlessReaderException("MainReset Error");
		}
		
		// Passing status with 0x05 at offset 3 returns normally. Passing status with any other
		// byte there falls through to the final throw, and a failing status throws at once; the
		// two paths use slightly different messages.
		if((receive[receive.length -3] == -0x70)&&(receive[receive.length -2] == 0x00)){
			if(receive[3] == 0x05){
				return;
			}
			
		}else{
			throw new ContactlessReaderException("MainReset Error");
		}
		throw new ContactlessReaderException("Main Reset Error");
		
	}
	
	/**
	 * Reads the security settings and hands the whole reply to createSecurity.
	 */
	protected synchronized void SetCryptMode() throws JNIUSBException , ContactlessReaderException, ContactlessSecurityException{
		byte[] sendto;
		byte[] receive;
		
		ICCG2Logger.fine("SetCryptMode");
		
		sendto = new byte[]{0x28,0x00,0x04,0x00,-0x79,0x00,0x00,-0x55};
		try {
			receive = bulkMessage(sendto,500,bulkTimeout,bulkTimeout);
		} catch (ContactlessCardException e) {
			throw new ContactlessReaderException("Unexpected Error",e);
		}
		
		// Replies under nine bytes are rejected before the status test.
		if(receive == null || receive.length < 9){
			throw new ContactlessReaderException("GetSecurtySetting Error");
		}
		if((receive[receive.length -3] == -0x70)&&(receive[receive.length -2] == 0x00)){
			// security is replaced on every passing reply, but readerMode moves only from -1 to 0;
			// any other mode is left as it was.
			security = createSecurity(receive);
			if(readerMode == -1){
				readerMode = 0;
			}
		}else{
			throw new ContactlessReaderException("GetSecurtySetting Error");
		}
	}
	
	/**
	 * The speed type goes to the reader over the current link first, then the host UART is
	 * reconfigured; reversed, the bulk command would go out after the host side had already
	 * changed. For 460800 the bulk command carries 21 (0x15) at offset 5.
	 */
	protected synchronized void updateCommunicationSpeedSetting(int speed) throws ContactlessCardException, JNIUSBException, ContactlessReaderException{
		int speedValue = getSpeedType(speed);
		
		setCommunicationSpeedRWtoHost(speedValue);
		updateUARTCommunicationSpeed(speed);
	}
	
	/**
	 * Reconfigures the host side of the UART link to speed; Initialize also calls it alone to
	 * resync when the main reset fails.
	 */
	protected synchronized void updateUARTCommunicationSpeed(int speed) throws JNIUSBException, ContactlessReaderException{
		// rejects unsupported speeds
		getSpeedType(speed);
		
		byte[] sendto;
		byte[] sendtoexp;
		
		ICCG2Logger.fine("updateUART Start");
		
		// Same read/write block as in the other setup methods, run before the one speed-specific
		// step.
		sendto = new byte[]{-0x40,0x01,-0x7c,-0x7c,0x00,0x00,0x01,0x00};
		sendtoexp = new byte[]{0x02};
		
		if(!Arrays.equals(controlMessage(sendto),sendtoexp)){
			throw new ContactlessReaderException("Invalid Return Data");
		}
		
		sendto = new byte[]{0x40,0x01,0x04,0x04,0x00,0x00,0x00,0x00};
		
		controlMessage(sendto);
	
		sendto = new byte[]{-0x40,0x01,-0x7c,-0x7c,0x00,0x00,0x01,0x00};
		sendtoexp = new byte[]{0x02};
			
		if(!Arrays.equals(controlMessage(sendto),sendtoexp)){
			throw new ContactlessReaderException("Invalid Return Data");
		}
		
		sendto = new byte[]{-0x40,0x01,-0x7d,-0x7d,0x00,0x00,0x01,0x00};
		sendtoexp = new byte[]{0x7B};
			
		if(!Arrays.equals(controlMessage(sendto),sendtoexp)){
			throw new ContactlessReaderException("Invalid Return Data");
		}
								
		sendto = new byte[]{-0x40,0x01,-0x7c,-0x7c,0x00,0x00,0x01,0x00};
		sendtoexp = new byte[]{0x02};
			
		if(!Arrays.equals(controlMessage(sendto),sendtoexp)){
			throw new ContactlessReaderException("Invalid Return Data");
		}
	
		sendto = new byte[]{0x40,0x01,0x04,0x04,0x01,0x00,0x00,0x00};
		
		controlMessage(sendto);
	
		sendto = new byte[]{-0x40,0x01,-0x7c,-0x7c,0x00,0x00,0x01,0x00};
		sendtoexp = new byte[]{0x02};
			
		if(!Arrays.equals(controlMessage(sendto),sendtoexp)){
			throw new ContactlessReaderException("Invalid Return Data");
		}
	
		sendto = new byte[]{-0x40,0x01,-0x7d,-0x7d,0x00,0x00,0x01,0x00};
		sendtoexp = new byte[]{0x06};
			
		if(!Arrays.equals(controlMessage(sendto),sendtoexp)){
			throw new ContactlessReaderException("Invalid Return Data");
		}
								
		sendto = new byte[]{0x00,0x03,0x01,0x00,0x00,0x00,0x00,0x00};
		
		controlMessage(sendto);
		
		sendto = new byte[]{0x21,0x20,0x00,0x00,0x00,0x00,0x07,0x00};
		sendtoexp = new byte[]{-0x50,0x04,0x00,0x00,0x00,0x00,0x07};
		
		controlMessage(sendto,sendtoexp);
	
		sendto = new byte[]{-0x40,0x01,-0x80,0x00,0x00,0x00,0x01,0x00};
		sendtoexp = new byte[]{0x01};
			
		if(!Arrays.equals(controlMessage(sendto),sendtoexp)){
			throw new ContactlessReaderException("Invalid Return Data");
		}
		
		sendto = new byte[]{0x40,0x01,0x00,0x00,0x01,0x00,0x00,0x00};
		
		controlMessage(sendto);
	
		sendto = new byte[]{0x21,0x22,0x01,0x00,0x00,0x00,0x00,0x00};
		
		controlMessage(sendto);
		
		sendto = new byte[]{0x21,0x22,0x03,0x00,0x00,0x00,0x00,0x00};
		
		controlMessage(sendto);
		
		sendto = new byte[]{-0x40,0x01,-0x80,0x00,0x00,0x00,0x01,0x00};
		sendtoexp = new byte[]{0x01};
			
		if(!Arrays.equals(controlMessage(sendto),sendtoexp)){
			throw new ContactlessReaderException("Invalid Return Data");
		}
		
		sendto = new byte[]{0x40,0x01,0x00,0x00,0x01,0x00,0x00,0x00};
		
		controlMessage(sendto);
	
		sendto = new byte[]{-0x40,0x01,-0x80,0x00,0x00,0x00,0x01,0x00};
		sendtoexp = new byte[]{0x01};
			
		if(!Arrays.equals(controlMessage(sendto),sendtoexp)){
			throw new ContactlessReaderException("Invalid Return Data");
		}
		
		sendto = new byte[]{0x40,0x01,0x00,0x00,0x01,0x00,0x00,0x00};
		
		controlMessage(sendto);
		
		sendto = new byte[]{0x21,0x20,0x00,0x00,0x00,0x00,0x07,0x00};
		sendtoexp = new byte[]{-0x50,0x04,0x00,0x00,0x00,0x00,0x07};
		
		controlMessage(sendto,sendtoexp);
	
		sendto = new byte[]{0x40,0x01,0x0B,0x0B,0x02,0x00,0x00,0x00};
		
		controlMessage(sendto);
	
		sendto = new byte[]{0x40,0x01,0x09,0x09,0x00,0x00,0x00,0x00};
		
		controlMessage(sendto);
	
		sendto = new byte[]{0x40,0x01,0x08,0x08,0x00,0x00,0x00,0x00};
		
		controlMessage(sendto);
	
		sendto = new byte[]{0x21,0x20,0x00,0x00,0x00,0x00,0x07,0x00};
		// The only speed-dependent step sends the low three bytes of speed, least significant
		// first. For 460800 (0x070800) that is 0x00, 0x08, 0x07, followed by 0x00, 0x00, 0x02,
		// 0x08.
		sendtoexp = new byte[]{(byte)(speed&0xFF),(byte)((speed&0xFF00)>>8),(byte)((speed&0xFF0000)>>16),0x00,0x00,0x02,0x08};
		
		controlMessage(sendto,sendtoexp);
		
		sendto = new byte[]{0x21,0x22,0x03,0x00,0x00,0x00,0x00,0x00};
		
		controlMessage(sendto);
	
		sendto = new byte[]{0x40,0x01,0x05,0x05,0x11,0x13,0x00,0x00};
		
		controlMessage(sendto);
	
		sendto = new byte[]{-0x40,0x01,-0x80,0x00,0x00,0x00,0x01,0x00};
		sendtoexp = new byte[]{0x01};
			
		if(!Arrays.equals(controlMessage(sendto),sendtoexp)){
			throw new ContactlessReaderException("Invalid Return Data");
		}
		
		sendto = new byte[]{-0x40,0x01,-0x80,0x00,0x00,0x00,0x01,0x00};
		sendtoexp = new byte[]{0x01};
			
		if(!Arrays.equals(controlMessage(sendto),sendtoexp)){
			throw new ContactlessReaderException("Invalid Return Data");
		}
		
		sendto = new byte[]{0x21,0x22,0x03,0x00,0x00,0x00,0x00,0x00};
		
		controlMessage(sendto);
		
		ICCG2Logger.fine("updateUART End");

	}

	/**
	 * Tells the reader its host-link speed type, already mapped by getSpeedType. The type goes out
	 * as one byte at offset 5, so 21 becomes 0x15.
	 */
	protected synchronized void setCommunicationSpeedRWtoHost(int speed) throws ContactlessCardException, JNIUSBException, ContactlessReaderException{
		byte[] sendto = new byte[8];
		
		sendto[0] = 0x08;
		sendto[1] = 0x00;
		sendto[2] = 0x04;
		sendto[3] = 0x00;
		sendto[4] = 0x07;
		
		sendto[5] = (byte)(speed&0xFF);
		sendto[6] = (byte)0x00;
		
		sendto[7] = Utility.getBCC(sendto);
		ICCG2Logger.fine("RWtoHost speed Setting");
		
		byte[] receive = bulkMessage(sendto,bulkTimeout,bulkTimeout,bulkTimeout);
		
		if(receive == null || receive.length < 6){
			throw new ContactlessReaderException("LED Control Error");
			}
		
		// Like LEDSetting, the status is read at offsets 3 and 4 rather than at the tail.
		if(!((receive[3] == -0x70)&&(receive[4] == 0x00))){
			throw new ContactlessReaderException("RWtoHost speed Setting Error");
			}
	}
	
	/**
	 * When the sequence count exceeds 65535, a new handshake is forced before wrapping. readerMode
	 * is set to 0 first because mode 2 would make AuthenticationReader return without running. If
	 * the count is still above 65535 afterwards, the command is refused.
	 */
	private byte[] getCommand(byte[] apduCommand) throws JNIUSBException, ContactlessCardException, ContactlessReaderException, ContactlessSecurityException{
		if(security.getCurrentSequence() > 65535){
			readerMode = 0;
			AuthenticationReader();
			
			if(security.getCurrentSequence() > 65535){
				throw new ContactlessReaderException("Invalid SequenceNo");
			}
		}
		
		return security.getCommand(apduCommand);
	}
	
	/**
	 * Unwraps a reply through security, which getCommand has already used for the matching
	 * request.
	 */
	private byte[] getResponse(byte[] apduResponse) throws ContactlessSecurityException{
		return security.getResponse(apduResponse);
	}
	
	/**
	 * Null or empty commands return false and are sent unwrapped; otherwise only a first byte of
	 * 0x2C or 0x2A selects the security path.
	 */
	private boolean hasPossibilityToEncript(byte[] rawCommand){
		if((rawCommand == null)||(rawCommand.length < 1)){
    		return false;
    	}
		
		if(rawCommand[0] == 0x2C || rawCommand[0] == 0x2A){
			return true;
		}
		
		return false;
	}

	/**
	 * Maps a baud rate to the speed type sent to the reader. The codes do not rise with the rate:
	 * 28800 gives 17, 38400 gives 2 and 614400 gives 6. Unlisted rates such as 14400 throw, so
	 * both speed methods fail before sending anything.
	 */
	private int getSpeedType(int speed) throws ContactlessReaderException{
	    int speedValue;
		switch(speed){
		case 9600:
			speedValue = 0;
			break;
		case 19200:
			speedValue = 1;
			break;
		case 28800:
			speedValue = 17;
			break;
		case 38400:
			speedValue = 2;
			break;
		case 57600:
			speedValue = 18;
			break;
		case 115200:
			speedValue = 19;
			break;
		case 230400:
			speedValue = 20;
			break;
		case 460800:
			speedValue = 21;
			break;
		case 614400:
			speedValue = 6;
			break;
		default:
			throw new ContactlessReaderException("Invalid speed parameter");
		}
		
		return speedValue;
	}
}
