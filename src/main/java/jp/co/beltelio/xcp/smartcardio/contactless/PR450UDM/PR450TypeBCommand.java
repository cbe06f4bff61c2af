/*
 * Runs a Type B card exchange on the reader. Polling resets the carrier, sends a request-all
 * frame, cuts the reply into PUPI, application data and protocol info, and sends an attribute
 * command. It then sends the subclass's select and get frames and passes the get reply to the
 * subclass to build the card. Select and get go through ThroughCommand, which frames each command,
 * sends it with retries, asks getNextCommand whether a chained follow-up or ACK is due and merges
 * replies with getChainData. The blockno field is shared by these steps, so select must run before
 * get.
 */
package jp.co.beltelio.xcp.smartcardio.contactless.PR450UDM;

import java.io.ByteArrayOutputStream;
import java.util.Map;

import jp.co.beltelio.xcp.java.util.Arrays;
import jp.co.beltelio.xcp.jniusb.JNIUSBException;
import jp.co.beltelio.xcp.smartcardio.contactless.ContactlessCard;
import jp.co.beltelio.xcp.smartcardio.contactless.ContactlessCardException;
import jp.co.beltelio.xcp.smartcardio.contactless.ContactlessReaderException;
import jp.co.beltelio.xcp.smartcardio.contactless.ContactlessSecurityException;
import jp.co.beltelio.xcp.smartcardio.contactless.ICCG2Logger;
import jp.co.beltelio.xcp.smartcardio.contactless.TypeBCard;
import jp.co.beltelio.xcp.smartcardio.contactless.Utility;

public abstract class PR450TypeBCommand extends PR450CardCommand {
    /**
     * Block number bit that getNextCommand compares with bit 0 of each reply's control byte and
     * flips after each accepted block; Polling sets it to 0 before select.
     */
    private byte blockno;
    private static final int DefaultPollingWaitTime = 20;
    private static final int DefaultReadWaitTime = 20;
    private static final int DefaultAuthenticationWaitTime = 20;
    private static final int DefaultCommandWaitTime = 20;
    private static final int DefaultReadCount = 1;
    private static final double DefaultFc = 13.56;
    private static final byte DefaultCid = 1;
    private static final double WeitTimeMargin = 0.95D;
    private static final int bulkReadTimeoutAtThroughCommand = 40;
    private static final int retryCountMAX = 2;
    /**
     * Selects which request-all frame is sent and whether protocol info is 4 or 3 bytes long.
     */
    private final boolean ExtATQBFlag;
    private static final int DefaultFwt = 155;

    PR450TypeBCommand(PR450ReaderCommand reader, Map attributeSet, boolean extATQBFlag) {
        super(reader, attributeSet);
        ExtATQBFlag = extATQBFlag;
    }

    public synchronized ContactlessCard[] Polling() throws JNIUSBException, ContactlessCardException, ContactlessReaderException, ContactlessSecurityException {
        carrierReset();
        ICCG2Logger.fine("TYPE-B Request AllB START");
        long start = Utility.now();
        byte[] requestALLB_response = getRequestALLB_Response(ExtATQBFlag);
        // Byte 4 of the reply is taken as the ATQB length; values outside 1..16 return null rather
        // than throwing. Masking a sign-extended byte with 0xFFFF keeps negatives large, e.g. 0x80
        // becomes 0xFF80, so it is rejected.
        int atqbLength = requestALLB_response[4] & 0xFFFF;
        if (atqbLength > 16 || atqbLength <= 0) {
            return null;
        }
        long end = Utility.now();
        ICCG2Logger.fine("TYPE-B Request AllB COMPLETE: " + (end - start) + "msec");
        ByteArrayOutputStream pupi = new ByteArrayOutputStream();
        ByteArrayOutputStream applicationData = new ByteArrayOutputStream();
        ByteArrayOutputStream protocolInfo = new ByteArrayOutputStream();
        // PUPI is at offsets 5..8, application data at 9..12 and protocol info from 13, so the
        // reply must hold at least 16 or 17 bytes.
        pupi.write(requestALLB_response, 5, 4);
        applicationData.write(requestALLB_response, 9, 4);
        if (ExtATQBFlag)
            protocolInfo.write(requestALLB_response, 13, 4);
        else
            protocolInfo.write(requestALLB_response, 13, 3);
        byte[] attribCmd = TypeBCard.getAttributesCommand(pupi.toByteArray(), getDefaultAtrbParam1(), getDefaultAtrbParam2(), getDefaultAtrbParam3(), getDefaultCid());
        int waitTimeOfFWT = getFwt(protocolInfo.toByteArray());
        ICCG2Logger.fine("FWT: " + waitTimeOfFWT);
        ICCG2Logger.fine("TYPE-B Attrbt START");
        start = Utility.now();
        // The card commands use the fixed default wait time; the computed FWT is only logged.
        getAttribute_Response(attribCmd, DefaultFwt);
        end = Utility.now();
        ICCG2Logger.fine("TYPE-B Attrbt COMPLETE: " + (end - start) + "msec");
        // Starting at 0 gives select a fresh block sequence; the get frame then uses whatever
        // value select's exchange left.
        blockno = 0;
        byte[] select_cmd = getSelectCommand(blockno);
        ICCG2Logger.fine("TYPE-B Select START");
        start = Utility.now();
        responseDataRead(select_cmd, DefaultFwt);
        end = Utility.now();
        ICCG2Logger.fine("TYPE-B Select COMPLETE: " + (end - start) + "msec");
        byte[] get_cmd = getGetCommand(blockno);
        ICCG2Logger.fine("TYPE-B Get START");
        start = Utility.now();
        byte read_data[] = responseDataRead(get_cmd, DefaultFwt);
        end = Utility.now();
        ICCG2Logger.fine("TYPE-B Get COMPLETE: " + (end - start) + "msec");
        ContactlessCard[] contactlesscards;
        contactlesscards = new ContactlessCard[1];
        contactlesscards[0] = getCard(read_data, pupi.toByteArray(), applicationData.toByteArray(), protocolInfo.toByteArray());
        return contactlesscards;
    }

    /**
     * Wraps the command, sends it with up to retryCountMAX checks, and when getNextCommand returns
     * a follow-up frame, sends it recursively and merges the two replies. A chain of N frames
     * therefore recurses N deep, and each level merges on the way back. The finally block restores
     * the bulk read timeout even when an exception is thrown.
     */
    private synchronized byte[] ThroughCommand(byte[] commandData, int waitTime) throws ContactlessCardException, JNIUSBException, ContactlessReaderException, ContactlessSecurityException {
        try {
            byte[] requestData = createThroughCommandFormat(commandData, waitTime);
            setBulkReadTimeout(bulkReadTimeoutAtThroughCommand);
            byte[] response = bulkCommand(requestData, waitTime, retryCountMAX);
            byte[] nextData = getNextCommand(requestData, response, waitTime);
            if (nextData != null)
                response = getChainData(response, ThroughCommand(nextData, waitTime));
            // Replies whose control byte has bit 0x80 or 0x40 set skip checkResponseData; the rest
            // must pass it or an exception is thrown.
            if ((response[5] & 0xC0) != 0 || checkResponseData(response))
                return response;
            else
                throw new ContactlessCardException("TYPE-B Through ResponsDATA Error");
        } finally {
            setBulkReadTimeout(bulkReadTimeoutAtThroughCommand);
        }
    }

    /**
     * Reads the control byte at offset 5 of the reply and of the request, and returns the next
     * frame to send or null. For a 00 reply to a 00 request, bit 0x10 clear needs a matching block
     * bit and returns null after toggling, while bit 0x10 set toggles and returns an ACK. For a 10
     * request, bit 0x10 clear needs a match without toggling. For a 11 reply with 0x30 set, the
     * reply's own frame is resent. Top bits 01 or 10 in the reply throw.
     */
    private synchronized byte[] getNextCommand(byte[] requestData, byte response[], int waitTime) throws ContactlessCardException, JNIUSBException,
            ContactlessReaderException, ContactlessSecurityException {
        byte[] commandData = null;
        byte[] emptyData = null;
        // Length field minus 2; e.g. length 0x0006 gives 4 bytes copied from offset 5 in the 0xC0
        // branch.
        int frameLength = ((response[1] & 0xff) << 8 | (response[2] & 0xff)) - 2;
        switch (response[5] & 0xC0) {
            case 0: // '\0'
                if ((requestData[5] & 0xC0) == 0) {
                    if ((response[5] & 0x10) == 0) {
                        if ((response[5] & 1) == blockno) {
                            ICCG2Logger.fine("Request I-BLOCK BlockNo Update Not chain");
                            blockno = (byte) (blockno ^ 1);
                            break;
                        } else {
                            throw new ContactlessCardException("TypeB BlockNo Error");
                        }
                    }
                    if ((response[5] & 0x10) == 16) {
                        if ((response[5] & 1) == blockno) {
                            ICCG2Logger.fine("Request I-BLOCK BlockNo Update On chain");
                            blockno = (byte) (blockno ^ 1);
                            commandData = TypeBCard.getACKCommand(getDefaultCid(), blockno);
                        } else {
                            throw new ContactlessCardException("TypeB BlockNo Error");
                        }
                        break;
                    }
                    break;
                }
                if ((requestData[5] & 0xC0) == 128) {
                    if ((response[5] & 0x10) == 0) {
                        if ((response[5] & 1) != blockno) {
                            throw new ContactlessCardException("TypeB BlockNo Error");
                        }
                        commandData = null;
                    } else if ((response[5] & 0x10) == 16) {
                        if ((response[5] & 1) == blockno) {
                            ICCG2Logger.fine("Request R-BLOCK On chain");
                            blockno = (byte) (blockno ^ 1);
                            commandData = TypeBCard.getACKCommand(getDefaultCid(), blockno);
                        } else {
                            throw new ContactlessCardException("TypeB BlockNo Error");
                        }
                        break;
                    }
                    break;
                }
                // A 00 reply to a request whose top bits are neither 00 nor 10 ends the chain with
                // no follow-up.
                commandData = emptyData;
                break;
            case 192: // '\300'
                if ((response[5] & 0x30) == 48) {
                    byte[] tempBuff = new byte[frameLength];
                    System.arraycopy(response, 5, tempBuff, 0, frameLength);
                    commandData = tempBuff;
                    blockno = (byte) (blockno ^ 1);
                    break;
                }
                // Any other 11 reply is accepted only when the request was also a 11 frame.
                if ((requestData[5] & 0xC0) != 192)
                    throw new ContactlessCardException("TypeB S-Block Protcol Error");
                commandData = null;
                break;
            default:
                throw new ContactlessCardException("TypeB PCB Format Error");
        }
        return commandData;
    }

    /**
     * Merges a chained pair into one frame. When the earlier reply's top bits are 00, both
     * payloads are concatenated; otherwise only the later payload is kept. The header takes bytes
     * 0 and 3..6 from the later reply, the length is payload+4, and the BCC is computed while the
     * last byte is still 0. Example: 3+5 payload bytes give length 12 (0x00, 0x0C) in a 16-byte
     * frame.
     */
    private synchronized byte[] getChainData(byte[] lastResponse, byte[] nextResponse) throws ContactlessCardException, JNIUSBException, ContactlessReaderException, ContactlessSecurityException {
        byte[] frameData = null;
        if ((lastResponse[5] & 0xC0) == 0) {
            byte lastData[] = getData(lastResponse);
            byte tempData[] = getData(nextResponse);
            frameData = new byte[lastData.length + tempData.length];
            System.arraycopy(lastData, 0, frameData, 0, lastData.length);
            System.arraycopy(tempData, 0, frameData, lastData.length, tempData.length);
        } else {
            frameData = getData(nextResponse);
        }
        byte retData[] = new byte[frameData.length + 7 + 1];
        int len = frameData.length + 4;
        int len_1 = len & 0xff;
        int len_h = len >> 8;
        retData[0] = nextResponse[0];
        retData[1] = (byte) len_h;
        retData[2] = (byte) len_1;
        retData[3] = nextResponse[3];
        retData[4] = nextResponse[4];
        retData[5] = nextResponse[5];
        retData[6] = nextResponse[6];
        for (int i = 0; i < frameData.length; i++)
            retData[i + 7] = frameData[i];

        retData[retData.length - 1] = Utility.getBCC(retData);
        return retData;
    }

    /**
     * Payload is the length field minus 4, read from offset 7; e.g. length 9 yields the 5 bytes at
     * offsets 7..11, which matches the payload+4 that getChainData writes.
     */
    private synchronized byte[] getData(byte frameData[]) throws ContactlessCardException, JNIUSBException, ContactlessReaderException, ContactlessSecurityException {
        int frameLength = ((frameData[1] & 0xff) << 8 | (frameData[2] & 0xff)) - 4;
        byte retData[] = new byte[frameLength];
        System.arraycopy(frameData, 7, retData, 0, frameLength);
        return retData;
    }

    /**
     * Sends once, then makes retryMax passes over the latest reply. Status 0x90 0x00 sets ret
     * without resending. Status 0x90 0xF0 or 0xF1 resends only when isRetry allows it, and
     * otherwise throws. Any other status throws. If no pass saw success, the timeout exception is
     * raised after the loop.
     */
    private byte[] bulkCommand(byte requestData[], int waitTime, int retryMax) throws JNIUSBException, ContactlessCardException, ContactlessReaderException,
            ContactlessSecurityException {
        boolean ret = false;
        byte[] response = bulkCommand(requestData, waitTime);
        for (int i = 0; i < retryMax; i++)
            if (response[3] == (byte) 0x90 && response[4] == 0)
                ret = true;
            else if (response[3] == (byte) 0x90 && response[4] == (byte) 0xf0 || (response[3] == (byte) 0x90) && (response[4] == (byte) 0xf1))
                if (isRetry(requestData))
                    response = bulkCommand(requestData, waitTime);
                else
                    throw new ContactlessCardException("TypeB ThroughResponse Fail");
            else
                throw new ContactlessCardException("TYPE-B Through NoCard ");

        if (!ret)
            throw new ContactlessCardException("TYPE-B ThroughResponse Retry TimeOut");
        else
            return response;
    }

    /**
     * Offset 5 of a framed request is the command's first byte; only top bits 10 with bit 0x10
     * clear allow a resend.
     */
    private boolean isRetry(byte data[]) throws JNIUSBException, ContactlessCardException, ContactlessReaderException, ContactlessSecurityException {
        if ((data[5] & 0xC0) == 128 && (data[5] & 0x10) == 0)
            return true;
        else
            return false;
    }

    /**
     * Builds a 5-byte header, then the command, then a BCC byte. The header holds 35, the command
     * length + 2 big-endian, and the wait time as high and low bytes. Example: a 3-byte command
     * with wait 155 gives header 35, 0x00, 0x05, 0x00, 0x9B and a 9-byte frame. The command's
     * first byte therefore lands at offset 5.
     */
    private synchronized byte[] createThroughCommandFormat(byte[] commandData, int waitTime) throws ContactlessCardException, JNIUSBException,
            ContactlessReaderException, ContactlessSecurityException {
        byte frameHead[] = new byte[5];
        byte requestData[] = new byte[frameHead.length + commandData.length + 1];
        try {
            frameHead[0] = 35;
            frameHead[1] = (byte) (commandData.length + 2 >> 8);
            frameHead[2] = (byte) (commandData.length + 2 & 0xff);
            frameHead[3] = (byte) (waitTime / 256);
            frameHead[4] = (byte) (waitTime % 256);
            System.arraycopy(frameHead, 0, requestData, 0, frameHead.length);
            System.arraycopy(commandData, 0, requestData, frameHead.length, commandData.length);
            requestData[requestData.length - 1] = Utility.getBCC(requestData);
            return requestData;
        } finally {
            setBulkReadTimeout(bulkReadTimeoutAtThroughCommand);
        }
    }

    /**
     * Uses the high nibble of byte 2, so the result is 0..15; only 15 reaches the else branch.
     * Example: nibble 4 gives 4833.04, which truncates to 4833 and then 4 after dividing by 1000.
     * Nibble 0 gives 0, which is raised to 1.
     */
    private synchronized int getFwt(byte attribResponse[]) throws ContactlessCardException, JNIUSBException, ContactlessReaderException, ContactlessSecurityException {
        int cardFwt = (attribResponse[2] & 0xff) >> 4;
        int retFwt = 0;
        if (0 <= cardFwt && 14 >= cardFwt) {
            retFwt = (int) (302.06489675516224D * (int) Math.pow(2D, cardFwt)) / 1000;
            if (retFwt == 0)
                retFwt = 1;
        } else {
            retFwt = 4949;
        }
        return retFwt;
    }

    /**
     * Sends the same command readCount times, which must be positive, and compares each reply's
     * bytes from offset 6 with the previous reply; any difference throws. Returns the last raw
     * reply. Example: length field 0x0008 gives frameLength 6, so 5 bytes from offset 6 are
     * compared.
     */
    private synchronized byte[] responseDataRead(byte[] commandData, int waitTime) throws ContactlessCardException, JNIUSBException,
            ContactlessReaderException, ContactlessSecurityException {
        byte retData[] = null;
        int frameLength = 0;
        if (readCount <= 0)
            throw new ContactlessCardException("TYPE-B Through ResponseData Differences");
        ByteArrayOutputStream responseDataOld = new ByteArrayOutputStream();
        ByteArrayOutputStream responseDataNew = new ByteArrayOutputStream();
        for (int i = 0; i < readCount; i++) {
            retData = ThroughCommand(commandData, waitTime);
            // The 2 is taken from the whole unsigned length field.
            frameLength = ((retData[1] & 0xff) << 8 | (retData[2] & 0xff)) - 2;
            responseDataNew.write(retData, 6, frameLength - 1);
            if (i != 0) {
                if (!Arrays.equals(responseDataOld.toByteArray(), responseDataNew.toByteArray())) {
                    responseDataOld = null;
                    responseDataNew = null;
                    throw new ContactlessCardException("TYPE-B Through ResponseData Differences");
                }
                responseDataOld = responseDataNew;
            } else {
                responseDataOld = responseDataNew;
            }
            responseDataNew = new ByteArrayOutputStream();
        }

        return retData;
    }

    /**
     * Sends one of two fixed frames chosen by the flag, with no through-command framing. Success
     * requires 0x90 0x00 in the third-last and second-last bytes. USB errors are logged and
     * rethrown.
     */
    private synchronized byte[] getRequestALLB_Response(boolean ExtFlg) throws ContactlessCardException, JNIUSBException, ContactlessReaderException, ContactlessSecurityException {
        byte comByte[] = null;
        if (ExtFlg)
            comByte = (new byte[]{40, 0, 4, 0, 49, 0, 24, 5});
        else
            comByte = (new byte[]{40, 0, 4, 0, 49, 0, 8, 21});
        byte response[] = null;
        try {
            response = bulkCommand(comByte, pollingWaitTime);
        } catch (JNIUSBException e) {
            ICCG2Logger.info("TYPE-B ThroughCommand Error:requestData=[" + comByte + "]");
            throw e;
        }
        if (response[response.length - 3] == (byte) 0x90 && response[response.length - 2] == 0)
            return response;
        else
            throw new ContactlessCardException("Request All_B Error");
    }

    /**
     * Sent once, with no retry or chaining. Status bytes at offsets 3 and 4 must be 0x90 0x00.
     */
    private synchronized byte[] getAttribute_Response(byte[] attribCmd, int waitTime) throws ContactlessCardException, JNIUSBException,
            ContactlessReaderException, ContactlessSecurityException {
        try {
            byte[] requestData = createThroughCommandFormat(attribCmd, waitTime);
            setBulkReadTimeout(bulkReadTimeoutAtThroughCommand);
            byte response[] = bulkCommand(requestData, waitTime);
            if (response != null && response[3] == (byte) 0x90 && response[4] == 0)
                return response;
            else
                throw new ContactlessCardException("TYPE-B Attribute NoCard ");
        } finally {
            setBulkReadTimeout(bulkReadTimeoutAtThroughCommand);
        }
    }

    /**
     * Returned bytes are framed by createThroughCommandFormat, so their first byte is read as the
     * control byte by getNextCommand and isRetry.
     */
    protected abstract byte[] getSelectCommand(byte blockNumber);

    protected abstract byte[] getGetCommand(byte blockNumber);

    /**
     * Called by ThroughCommand only for replies whose control byte has both top bits clear;
     * returning false makes it throw.
     */
    protected abstract boolean checkResponseData(byte[] responseData);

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

    protected byte getDefaultCid() {
        return DefaultCid;
    }

    /**
     * These three values go to TypeBCard.getAttributesCommand in Polling together with the CID;
     * subclasses may override them.
     */
    protected byte getDefaultAtrbParam1() {
        return 0;
    }

    protected byte getDefaultAtrbParam2() {
        return 8;
    }

    protected byte getDefaultAtrbParam3() {
        return 1;
    }

    public String toString() {
        String result = "PR450TypeBCommand";
        result += super.toString();
        result += "\n\tDefaultCID at Throwgh command:" + getDefaultCid();
        result += "\n\tDefaultFc at FWT Calcuated:" + DefaultFc;
        result += "\n\tExtATQBFlag at RequestAllB:" + ExtATQBFlag;
        result += "\n\tWeitTimeMargin at Throwgh command:" + WeitTimeMargin;
        result += "\n\tbulkReadTimeout at Throwgh command:" + bulkReadTimeoutAtThroughCommand;
        return result;
    }

    /**
     * Receives the raw get reply and the three slices cut from the request-all reply; Polling
     * wraps the result in a one-element array.
     */
    protected abstract TypeBCard getCard(byte[] readData, byte[] pupi, byte[] applicationData, byte[] protocolInfo);
}
