/*
 * Adapts the PR450 Type B command flow to SeLWISE cards through protected methods: the select and
 * get command frames, a check on the response, and a factory that builds the card. Both command
 * frames come from SeLWISECard, using the default CID and the given tag. Polling only adds log
 * lines around the inherited Polling. The card is built from ID bytes cut out of the read data;
 * when that data is too short, getCard returns null instead of throwing.
 */
package jp.co.beltelio.xcp.smartcardio.contactless.PR450UDM;

import java.io.ByteArrayOutputStream;
import java.util.Map;

import jp.co.beltelio.xcp.jniusb.JNIUSBException;
import jp.co.beltelio.xcp.smartcardio.contactless.ContactlessCard;
import jp.co.beltelio.xcp.smartcardio.contactless.ContactlessCardCommand;
import jp.co.beltelio.xcp.smartcardio.contactless.ContactlessCardException;
import jp.co.beltelio.xcp.smartcardio.contactless.ContactlessReaderException;
import jp.co.beltelio.xcp.smartcardio.contactless.ContactlessSecurityException;
import jp.co.beltelio.xcp.smartcardio.contactless.ICCG2Logger;
import jp.co.beltelio.xcp.smartcardio.contactless.SeLWISECard;
import jp.co.beltelio.xcp.smartcardio.contactless.TypeBCard;

public class PR450SeLWISECommand extends PR450TypeBCommand implements ContactlessCardCommand{

	public PR450SeLWISECommand(PR450ReaderCommand commandIF, Map ctrlParam) {
		super(commandIF, ctrlParam, false);
	}
	
	public  synchronized ContactlessCard[] Polling() throws ContactlessCardException, JNIUSBException, ContactlessReaderException, ContactlessSecurityException{
		ContactlessCard cards[] = null;
		ICCG2Logger.fine("TYPE-B elWISE Polling START");
		cards=super.Polling();
		ICCG2Logger.fine("TYPE-B elWISE Polling COMPLATE");
		return cards;
	}
	
	public String toString() {
		// Reuses the parent's text, replacing only the first occurrence of the parent class name.
		String Ver = super.toString().replaceFirst("PR450TypeBCommand", "PR450SeLWISECommand");
		return Ver;
	}
	
	protected byte[] getSelectCommand(byte TagID) {
		return  SeLWISECard.get_elwise_i_select_file(super.getDefaultCid(),TagID);
	}

	protected byte[] getGetCommand(byte TagID) {
		return  SeLWISECard.get_elwise_i_get_file(super.getDefaultCid(),TagID);
	}

	/**
	 * Success means status word 90 00 in the third-to-last and second-to-last bytes; the final
	 * byte is left out of the check. A response shorter than 3 bytes throws an index exception.
	 */
	protected boolean checkResponseData(byte[] cmdResponse) {
		if(cmdResponse[cmdResponse.length-3] == (byte)0x90 && cmdResponse[cmdResponse.length-2] == 0x00){
			return true;
		}
		return false;
	}

	
	/**
	 * Only an IndexOutOfBoundsException from parsing the ID is caught and turned into a null card;
	 * pupi, applicationData and protocolInfo are passed through unchanged.
	 */
	protected TypeBCard getCard(byte[] readData,byte[] pupi,byte[] applicationData, byte[] protocolInfo) {
		byte[] eLWISE_id = null;
		
		try{
			eLWISE_id = getiD(readData);
  		  	return  new SeLWISECard(eLWISE_id,pupi,applicationData,protocolInfo);
		}catch(IndexOutOfBoundsException e){
			ICCG2Logger.info("elWISE readByte ArreyIndex OutOfBounds");
			return null;
		}
	}

	//取得したアンサーをパース
	private byte[] getiD(byte[] readData) throws IndexOutOfBoundsException {
			// For example, a 24-byte readData makes write throw, and getCard then logs the error
			// and returns null.
			ByteArrayOutputStream bos=new ByteArrayOutputStream();;
		// The ID is the 16 bytes at offsets 9..24, so readData needs at least 25 bytes.
		bos.write(readData,9, 16);
		return bos.toByteArray();
	}
}
