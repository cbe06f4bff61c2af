/*
 * Builds fixed reader-command frames for an ELWISE card, a Type B card whose construction and
 * description come from its parent class. Both static builders share one frame layout. It starts
 * with a routing byte derived from the SAM address, then the destination node, a zero source byte,
 * and the command and sub bytes. Each call returns a new array, and toString reuses the parent
 * text with only the card label swapped.
 */
package jp.co.beltelio.xcp.smartcardio.contactless;

/**
 * ELWISE type Card.Type B Card を継承しています
 */
public class ELWISECard extends TypeBCard {
        
    public ELWISECard(byte[] uniqueID,byte[] pupi,byte[] applicationData,byte[] protocolData)
    {
        super(uniqueID, pupi, applicationData, protocolData);
    }
    /**
     * Returns a 23-byte frame: seven header bytes, then the 16-byte DF name whose length the 0x10
     * byte states; the first byte is 10 XOR sam_address, so address 0 gives 10 and address 1 gives
     * 11.
     */
    public static byte[] get_elwise_i_select_file(byte node, byte sam_address)
    {
        byte[] bytes = new byte[23];
        byte[] rcv = {
                (byte) (10^sam_address),                   //イーサム行きか、アサム行き(API内で自動処理)
                (byte)node,                                //送信先
                (byte)0x00,                                //送信元(API内で自動処理)
                (byte)0xA4,                                //Command
                (byte)0x04,                                //Sub(P1)
                (byte)0x0C,                                //Sub(P2)
                (byte)0x10,                                //データ長
                (byte)0xD3, (byte)0x92, (byte)0x10, (byte)0x00, (byte)0x1E, (byte)0x01, (byte)0xF9, (byte)0x05,
                (byte)0x11, (byte)0x01, (byte)0x9F, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x01, //DF名
        };

        bytes[0] = rcv[0];
        bytes[1] = rcv[1];
        bytes[2] = rcv[2];
        bytes[3] = rcv[3];
        bytes[4] = rcv[4];
        bytes[5] = rcv[5];
        bytes[6] = rcv[6];
        bytes[7] = rcv[7];
        bytes[8] = rcv[8];
        bytes[9] = rcv[9];
        bytes[10] = rcv[10];
        bytes[11] = rcv[11];
        bytes[12] = rcv[12];
        bytes[13] = rcv[13];
        bytes[14] = rcv[14];
        bytes[15] = rcv[15];
        bytes[16] = rcv[16];
        bytes[17] = rcv[17];
        bytes[18] = rcv[18];
        bytes[19] = rcv[19];
        bytes[20] = rcv[20];
        bytes[21] = rcv[21];
        bytes[22] = rcv[22];

        return bytes;
    }
    
    /**
     * Returns a 7-byte frame with the same routing header as the select frame; the final byte is
     * the expected block count, here zero.
     */
    public static byte[] get_elwise_i_get_file(byte node,byte sam_address)
    {
        byte[] bytes = new byte[7];
        byte[] rcv = {
                (byte) (10^sam_address),                   //イーサム行きか、アサム行き(API内で自動処理)
                (byte)node,                                //送信先
                (byte)0x00,                                //送信元(API内で自動処理)
                (byte)0xb0,                                //Command
                (byte)0x85,                                //Sub(P1)
                (byte)0x14,                                //Sub(P2)
                (byte)0x00,                                //Sub(P3) Expected Block Count
        };
        bytes[0] = rcv[0];
        bytes[1] = rcv[1];
        bytes[2] = rcv[2];
        bytes[3] = rcv[3];
        bytes[4] = rcv[4];
        bytes[5] = rcv[5];
        bytes[6] = rcv[6];
        return bytes;
    }

    public String toString()
    {   
        // Only the first occurrence of the parent label is replaced; if the parent text lacks it,
        // the string comes back unchanged.
        return super.toString().replaceFirst("TypeB Card","ELWISECard");
    }

}
