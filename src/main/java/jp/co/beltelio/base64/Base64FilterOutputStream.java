/*
 * Encodes bytes written to it as Base64 text on the wrapped stream. Input is cut into three-byte
 * groups, and each group is encoded by Base64 and written at once. The platform line separator
 * follows every 16 groups. One or two trailing bytes wait in buffer until a later write completes
 * a group or close flushes them. writeAction counts the groups written and drives both the line
 * breaks and the final separator.
 */
package jp.co.beltelio.base64;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Base64FilterOutputStream extends FilterOutputStream {
    private Base64 encoder = new Base64();
    private byte[] buffer = null;
    private String lineFeedString;
    private int writeAction = 0;

    public Base64FilterOutputStream(OutputStream o) {
        super(o);
        lineFeedString = System.getProperty("line.separator");
    }

    /**
     * A pending partial group is encoded and followed by a separator. Otherwise a separator is
     * added only when the last line is incomplete, so no blank line follows a full 16-group line
     * or an empty stream.
     */
    public void close() throws IOException {
        if (buffer != null) {
            byte[] ret = encoder.encode(buffer);
            buffer = null;
            out.write(ret);
            out.write(lineFeedString.getBytes());
        } else if (writeAction % 16 != 0) {
            out.write(lineFeedString.getBytes());
        }

        out.close();
    }

    public void write(byte[] b) throws IOException {
        write(b, 0, b.length);
    }

    public void write(byte[] b, int off, int len) throws IOException {
        // real is the number of bytes actually taken: the smaller of len and the space after off.
        int real = b.length - off;
        byte[] tmp = new byte[3];
        if( real < 0 ) throw new IOException();
        if( real > len ) real = len;

        if (buffer != null) {

            // Completes the pending group with leftSize bytes from b, encodes it, and then handles
            // the rest recursively; for example, 2 buffered bytes plus a 5-byte write give one
            // group from 2+1 bytes, one from the next 3, and 1 byte left in buffer.
            if (real + buffer.length >= 3) {
                int leftSize = 3 - buffer.length;

                System.arraycopy(buffer, 0, tmp, 0, buffer.length);
                System.arraycopy(b, off, tmp, buffer.length, leftSize);
                buffer = null;

                write(tmp);

                write(b, off + leftSize, real - leftSize);

            } else {
                byte[] tmp2 = new byte[real + buffer.length];
                System.arraycopy(buffer, 0, tmp2, 0, buffer.length);
                System.arraycopy(b, off, tmp2, buffer.length, real);
                buffer = tmp2;
            }
        } else {
            int whole = real / 3;
            int left = real % 3;

            // 16 units of 4 characters per line
            for (int i = 0; i < whole; i++) {
                System.arraycopy(b, off + (i * 3), tmp, 0, 3);
                byte[] ret = encoder.encode(tmp);
                out.write(ret);
                writeAction++;
                if( writeAction%16 == 0 )
                    out.write(lineFeedString.getBytes());
            }

            if (left > 0) {
                buffer = new byte[left];
                System.arraycopy(b, off + (whole * 3), buffer, 0, left);
            }else
            
                buffer = null;
        }
    }

    /**
     * Writes the low byte of the int, as OutputStream does.
     */
    public void write(int b) throws IOException {
        byte[] ib = new byte[1];
        ib[0] = (byte) (b & 0xff);

        write(ib);
    }
}
