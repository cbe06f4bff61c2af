/*
 * Holds the four byte arrays a Type B card reports and builds short command frames for such cards.
 * The constructor stores the arrays it is given and the getters return those same arrays, so later
 * changes a caller makes are visible through the card. The static builders need no instance.
 */
package jp.co.beltelio.xcp.smartcardio.contactless;

import java.io.UnsupportedEncodingException;

import jp.co.beltelio.xcp.jniusb.JNIUSBException;

public class TypeBCard
    extends ContactlessCard
{
    private byte[] UID;
    private byte[] PUPI;
    private byte[] APPLICATION_DATA;
    private byte[] PROTOCOL_DATA;

    public TypeBCard(byte[] uid, byte[] pupi, byte[] applicationData, byte[] protcolData)
    {
        this.UID = uid;
        this.PUPI = pupi;
        this.APPLICATION_DATA = applicationData;
        this.PROTOCOL_DATA = protcolData;
    }

    /**
     * Decodes UID as US-ASCII, which every Java platform supports, so the catch is not reached.
     * Bytes outside ASCII become replacement characters rather than an error, and a null UID
     * throws NullPointerException.
     */
    public String getUniqueID() {
        try {
            return new String(this.UID, "US-ASCII");
        }
        catch (UnsupportedEncodingException e) {
            ICCG2Logger.info("UserID has Invalid Charactor"); }
        return null;
    }

    public byte[] getUniqueIDByte()
    {
        return this.UID;
    }

    public byte[] getPupi() {
        return this.PUPI;
    }

    public byte[] getApplicationData() {
        return this.APPLICATION_DATA;
    }

    public byte[] getProtocolData() {
        return this.PROTOCOL_DATA;
    }

    public String getProtocol()
    {
        return PROTOCOL_TYPEB;
    }

    /**
     * Builds 9 bytes: a fixed first byte, the first four PUPI bytes, then nad, did, param_1 and
     * param_2. A PUPI shorter than 4 bytes throws ContactlessCardException; any extra bytes are
     * ignored.
     */
    public static byte[] getAttributesCommand(byte[] pupi, byte nad, byte did, byte param_1, byte param_2)
        throws ContactlessCardException, JNIUSBException, ContactlessReaderException, ContactlessSecurityException
    {
        byte[] attributeCommand = new byte[9];
        if (pupi.length < 4) {
            throw new ContactlessCardException("Create Attributes Command Error");
        }

        attributeCommand[0] = 29;
        attributeCommand[1] = pupi[0];
        attributeCommand[2] = pupi[1];
        attributeCommand[3] = pupi[2];
        attributeCommand[4] = pupi[3];
        attributeCommand[5] = nad;
        attributeCommand[6] = did;
        attributeCommand[7] = param_1;
        attributeCommand[8] = param_2;

        return attributeCommand;
    }

    /**
     * Two bytes: a fixed first byte followed by did.
     */
    public static byte[] getHALTCommand(byte did)
        throws ContactlessCardException, JNIUSBException, ContactlessReaderException, ContactlessSecurityException
    {
        byte[] halt = new byte[2];
        halt[0] = -54;
        halt[1] = did;
        return halt;
    }

    /**
     * Byte 0 is 0xAA XOR pcb, so pcb 0x01 gives 0xAB. getNakCommand differs only in using 0xBA.
     */
    public static byte[] getACKCommand(byte did, byte pcb)
        throws ContactlessCardException, JNIUSBException, ContactlessReaderException, ContactlessSecurityException
    {
        byte[] ack = new byte[2];
        ack[0] = (byte)(0xAA ^ pcb);
        ack[1] = did;
        return ack;
    }

    public static byte[] getNakCommand(byte did, byte pcb)
        throws ContactlessCardException, JNIUSBException, ContactlessReaderException, ContactlessSecurityException
    {
        byte[] ack = new byte[2];
        ack[0] = (byte)(0xBA ^ pcb);
        ack[1] = did;
        return ack;
    }

    /**
     * Each array is printed through Utility.toHexString, so a null field shows as "null" instead
     * of failing.
     */
    public String toString()
    {
        String ret = "TypeB Card";
        ret = ret + "\n\tPUPI:" + Utility.toHexString(this.PUPI);

        ret = ret + "\n\tApplicationData:" + Utility.toHexString(this.APPLICATION_DATA);
        ret = ret + "\n\tProtocolInfo:" + Utility.toHexString(this.PROTOCOL_DATA);
        ret = ret + "\n\tUID:" + Utility.toHexString(this.UID);
        return ret;
    }
}
