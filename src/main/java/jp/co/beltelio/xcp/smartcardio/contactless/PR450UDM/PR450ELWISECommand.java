/*
 * Handles the elWISE card on the Type B path. Polling is passed to PR450TypeBCommand with log
 * lines around it, and this class supplies the protected elWISE-specific methods. It builds select
 * and get-file frames with ELWISECard using the default CID, accepts a response only when it
 * carries status 90 00, and turns read data into an ELWISECard whose ID is a fixed 10-byte slice.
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
import jp.co.beltelio.xcp.smartcardio.contactless.ELWISECard;
import jp.co.beltelio.xcp.smartcardio.contactless.ICCG2Logger;
import jp.co.beltelio.xcp.smartcardio.contactless.TypeBCard;

public class PR450ELWISECommand extends PR450TypeBCommand implements
		ContactlessCardCommand {

	public PR450ELWISECommand(PR450ReaderCommand pr450ReaderCommand,
			Map params) {
		super(pr450ReaderCommand, params, false);

	}

	public synchronized ContactlessCard[] Polling()
			throws ContactlessCardException, JNIUSBException,
			ContactlessReaderException, ContactlessSecurityException {

		ContactlessCard[] result = null;
		ICCG2Logger.fine("TYPE-B elWISE Polling START");

		// Any exception from the parent passes straight through, without the COMPLATE log line.
		result = super.Polling();
		ICCG2Logger.fine("TYPE-B elWISE Polling COMPLATE");
		return result;

	}
	
	public String toString() {
        String result = "";
        result += super.toString();
        // Replaces only the first occurrence, and only if the parent's text contains that class
        // name.
        result = result.replaceFirst("PR450TypeBCommand", "PR450ELWISECommand");
        return result;
    }

	protected byte[] getSelectCommand(byte fid) {
		byte[] result = ELWISECard.get_elwise_i_select_file(
				getDefaultCid(), fid);
		return result;

	}
	
	protected byte[] getGetCommand(byte fid) {
		byte[] result = ELWISECard.get_elwise_i_get_file(
				getDefaultCid(), fid);
		return result;

	}

	/**
	 * Checks the two bytes before the last one: for a 20-byte response, indexes 17 and 18 must be
	 * 0x90 and 0x00, and the final byte is not checked. A response shorter than 3 bytes throws
	 * ArrayIndexOutOfBoundsException.
	 */
	protected boolean checkResponseData(byte[] responseData) {
		boolean result = false;
		if (responseData[responseData.length - 3] == (byte) 0x90
				&& responseData[responseData.length - 2] == (byte) 0x00) {
			result =  true;
		}
		return result;
	}

	/**
	 * Returns null when readData is too short for the ID slice.
	 */
	protected TypeBCard getCard(byte[] readData, byte[] pupi, byte[] applicationData,
			byte[] protocolInfo) {

		TypeBCard result = null;
		try {
			// pupi, applicationData and protocolInfo are passed through unchanged; only the ID is
			// taken from readData.
			byte[] iD = getiD(readData);
			result = new ELWISECard(iD, pupi, applicationData, protocolInfo);
		} catch (IndexOutOfBoundsException e) {
			ICCG2Logger.info("elWISE readByte ArreyIndex OutOfBounds");
		}
		return result;
	}

	private byte[] getiD(byte[] readByte) throws IndexOutOfBoundsException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Copies bytes 7 through 16. ByteArrayOutputStream.write throws IndexOutOfBoundsException
		// if readByte has fewer than 17 bytes, and getCard catches it.
		baos.write(readByte, 7, 10);
		byte[] result = baos.toByteArray();
		return result;
	}
}
