package jp.co.beltelio.base64;

/*
 * Base64 符号化/復号 (RFC2045)
 */
public class Base64 {
    private static final String alphabet =
        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    /**
     * The 6-bit value of each ASCII character, or -1 for a character that is not part of the
     * Base64 alphabet; indexed by the character's byte.
     */
    public static final byte[] decodeTable = new byte[128];
    static {
        // Every entry starts at -1 so that bytes outside the alphabet read as invalid. Then each
        // alphabet character maps to its index, e.g. 'A' to 0 and '/' to 63.
        for (int i = 0; i < decodeTable.length; i++)
            decodeTable[i] = -1;
        for (int i = 0; i < alphabet.length(); i++)
            decodeTable[alphabet.charAt(i)] = (byte) i;
    }

    /**
     * Encodes the bytes as Base64 characters with '=' padding and no line breaks.
     */
    public byte[] encode(byte[] src) {
        return java.util.Base64.getEncoder().encode(src);
    }

    /**
     * Decodes Base64 characters; the final '=' padding may be left out.
     */
    public byte[] decode(byte[] src) {
        // Characters outside the alphabet, line breaks included, raise IllegalArgumentException.
        return java.util.Base64.getDecoder().decode(src);
    }
}
