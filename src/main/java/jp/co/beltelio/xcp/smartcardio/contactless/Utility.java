/*
 * Static helpers for reader commands and logging: a block check byte computed over a command, the
 * current time in milliseconds, and a hex dump of byte arrays.
 */
package jp.co.beltelio.xcp.smartcardio.contactless;

public class Utility
{
    // XOR of all bytes except the last one, which holds the BCC
    public static byte getBCC(byte[] command)
    {
        // Starts from the first byte, so a one-byte array returns that byte and an empty array
        // throws. For example, [0x01, 0x02, 0x04, 0x00] gives 0x07.
        byte bcc = command[0];

        for (int i = 1; i < command.length - 1; i++) {
            bcc = (byte)(bcc ^ command[i]);
        }
        return bcc;
    }

    public static long now() {
        return System.currentTimeMillis();
    }
    /**
     * Digits are lowercase and not zero-padded, so {0x0A, 0xFF} prints as "[a, ff]".
     */
    public static String toHexString(byte[] data) {
        if (data == null) {
            return "null";
        }
        if (data.length == 0) {
            return "[]";
        }
        StringBuffer sb = new StringBuffer();
        sb.append("[");
        sb.append(Integer.toHexString(data[0] & 0xFF));
        for (int i = 1; i < data.length; i++) {
            sb.append(", ").append(Integer.toHexString(data[i] & 0xFF));
        }
        sb.append("]");
        return sb.toString();
    }
}
