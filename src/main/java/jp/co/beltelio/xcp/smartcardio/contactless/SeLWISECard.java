/*
 * Type B card subtype that SeLWISECustom accepts by class alone. It keeps the inherited UID, PUPI,
 * application and protocol data, and adds two static builders for fixed command frames plus a
 * relabelled toString.
 */
package jp.co.beltelio.xcp.smartcardio.contactless;

public class SeLWISECard
    extends TypeBCard
{
    public SeLWISECard(byte[] uid, byte[] pupi, byte[] applicationData, byte[] protcolData)
    {
        super(uid, pupi, applicationData, protcolData);
    }

    /**
     * Builds a 14-byte frame: byte 0 is 0x0A XOR pcb, byte 1 is cid, and bytes 2-13 are fixed. For
     * pcb 0x01, byte 0 is 0x0B.
     */
    public static byte[] get_elwise_i_select_file(byte cid, byte pcb)
    {
        byte[] selectFileCommand = new byte[14];

        selectFileCommand[0] = (byte)(0xA ^ pcb);
        selectFileCommand[1] = cid;
        selectFileCommand[2] = 0;
        selectFileCommand[3] = -92;
        selectFileCommand[4] = 4;
        selectFileCommand[5] = 12;
        selectFileCommand[6] = 7;
        selectFileCommand[7] = -96;
        selectFileCommand[8] = 0;
        selectFileCommand[9] = 0;
        selectFileCommand[10] = 1;
        selectFileCommand[11] = 21;
        selectFileCommand[12] = 0;
        selectFileCommand[13] = 1;

        return selectFileCommand;
    }

    /**
     * Same framing as get_elwise_i_select_file, but 7 bytes long with bytes 2-6 fixed.
     */
    public static byte[] get_elwise_i_get_file(byte cid, byte pcb)
    {
        byte[] getFileCommnad = new byte[7];

        getFileCommnad[0] = (byte)(0xA ^ pcb);
        getFileCommnad[1] = cid;
        getFileCommnad[2] = 0;
        getFileCommnad[3] = -54;
        getFileCommnad[4] = 2;
        getFileCommnad[5] = 1;
        getFileCommnad[6] = 0;

        return getFileCommnad;
    }

    /**
     * Relies on the parent's text beginning with "TypeB Card". replaceFirst treats that text as a
     * regular expression, and it contains no special characters.
     */
    public String toString()
    {
        String ret = super.toString();
        ret = ret.replaceFirst("TypeB Card", "SelWISECard");
        return ret;
    }
}
