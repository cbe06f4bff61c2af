/*
 * Decodes Base64 text read from the wrapped stream into raw bytes. Each read pulls four-character
 * units through loadUnit, which drops characters outside the alphabet and stops at the first '='
 * or at end of input. Each unit is then decoded with Base64 and copied to the caller. Decoded
 * bytes that do not fit the caller's array wait in buffer, and readLeft hands them out first on
 * the next read. Random access is not offered: mark does nothing, and available, reset and skip
 * throw.
 */
package jp.co.beltelio.base64;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/*
 * Base64デコードStreamフィルタ
 */
public class Base64FilterInputStream extends FilterInputStream {
    private byte[] buffer = null;
    private Base64 decoder = new Base64();
    /**
     * Set once '=' or end of input is seen, when the wrapped stream is also closed; after that
     * loadUnit returns null.
     */
    private boolean inputEnded = false;

    public Base64FilterInputStream(InputStream i) {
        super(i);
    }

    public int available() throws IOException {
        throw new IOException();
    }

    public void close() throws IOException {
        buffer = null;
        in.close();
    }

    public void mark(int readlimit) {
    }

    public boolean markSupported() {
        return false;
    }

    public int read() throws IOException {
        byte[] single = new byte[1];
        // End of input is reported by returning -1.
        int r = read(single);
        if (r < 0)
            return -1;
        if (r != 1)
            throw new IOException();
        // Maps the signed byte to the 0..255 range InputStream.read must return; for example 0xFF
        // is -1 as a byte, its low seven bits give 127, and adding 128 gives 255.
        if ((single[0] & 0x80) == 0) {
            return single[0];
        }
        single[0] &= 0x7f;
        return single[0] + 128;

    }

    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    public int read(byte[] b, int off, int len) throws IOException {
        int i;
        int cnt = b.length - off;
        if (cnt > len)
            cnt = len;

        // Leftovers must go out before any new unit is decoded, or bytes would arrive out of
        // order.
        if (buffer != null)
            return readLeft(b, off, len);

        byte[] src = null;
        byte[] val = null;
        for (i = 0; i < cnt;) {
            src = loadUnit();
            if (src == null)
                return i == 0 ? -1 : i;
            val = decoder.decode(src);
            int writenLen;
            // The last unit may decode to more bytes than remain, so only the part that fits is
            // copied, while i still advances by the whole unit.
            if (i + val.length > cnt)
                writenLen = cnt - i;
            else
                writenLen = val.length;

            System.arraycopy(val, 0, b, off + i, writenLen);
            i += val.length;

        }

        if (i == len) {
            buffer = null;
        } else {
            // keep the decoded bytes that did not fit for the next read
            int bufferLen = i - len;
            buffer = new byte[bufferLen];
            System.arraycopy(val, val.length - bufferLen, buffer, 0, bufferLen);
        }
        return len;

    }

    private byte[] loadUnit() throws IOException {
        byte[] ret = null;
        byte[] src = new byte[4];
        if (inputEnded)
            return null;

        int i;
        for (i = 0; i < 4; i++) {
            int r = in.read(src, i, 1);
            if (r < 0) {
                in.close();
                inputEnded = true;
                if (i == 0)
                    return null;
                break;
            } else if (r != 1)
                throw new IOException();

            // 0x3d is '='; the loop breaks before i is incremented, so i counts only the
            // characters before it, and "QQ==" yields a two-character unit.
            if (src[i] == 0x3d) {

                in.close();
                inputEnded = true;
                break;
            } else if ((src[i] & 0x80) != 0) {
                // Non-ASCII bytes are tested first so decodeTable is never indexed with a negative
                // byte; decrementing i makes the loop reuse the same slot, which skips line breaks
                // and any character the table marks with -1.
                i--;
            } else if (Base64.decodeTable[src[i]] == -1) {
                i--;
            }
        }

        if (i == 4) {
            ret = src;
        } else {
            ret = new byte[i];
            System.arraycopy(src, 0, ret, 0, i);
        }

        return ret;
    }

    /**
     * If the leftovers cover the request, copies that many and keeps the rest; otherwise copies
     * all of them, clears buffer and decodes the remainder through read, returning just the
     * leftover count once the stream has ended.
     */
    private int readLeft(byte[] b, int off, int len) throws IOException {
        int cnt = b.length - off;
        if (cnt > len)
            cnt = len;
        if (cnt <= buffer.length) {
            System.arraycopy(buffer, 0, b, off, cnt);
            if (cnt != buffer.length) {
                byte[] tmp = new byte[buffer.length - cnt];
                System.arraycopy(buffer, cnt, tmp, 0, buffer.length - cnt);
                buffer = tmp;
            } else {
                buffer = null;
            }
            return cnt;
        } else {
            int first = buffer.length;
            System.arraycopy(buffer, 0, b, off, buffer.length);
            buffer = null;

            int rest = read(b, off + first, len - first);
            return rest < 0 ? first : rest + first;
        }
    }

    public void reset() throws IOException {
        throw new IOException();
    }

    public long skip(long v) throws IOException {
        throw new IOException();
    }
}
