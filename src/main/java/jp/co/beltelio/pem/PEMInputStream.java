package jp.co.beltelio.pem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.co.beltelio.base64.Base64;

/*
 * PEM (RFC1421) の BEGIN/END 行に挟まれた Base64 を DER として読み出す Stream
 */
abstract class PEMInputStream extends FilterInputStream {

    /**
     * Reads the source up to the END line that matches the first BEGIN line with one of the given
     * labels, and serves the decoded DER. Text before the BEGIN line is skipped; header lines
     * holding ':' inside the block are skipped too.
     */
    protected PEMInputStream(InputStream src, String[] labels) throws IOException {
        // There is no source until the body is decoded; the field in is set at the end.
        super(null);
        String line;
        String label = null;
        while (label == null) {
            line = readLine(src);
            if (line == null)
                throw new IOException("PEM BEGIN line not found");
            for (int i = 0; i < labels.length; i++) {
                if (line.equals("-----BEGIN " + labels[i] + "-----"))
                    label = labels[i];
            }
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (;;) {
            line = readLine(src);
            if (line == null)
                throw new IOException("PEM END line not found");
            // The END label must equal the BEGIN label; any other END line is taken as body text.
            if (line.equals("-----END " + label + "-----"))
                break;
            if (line.indexOf(':') >= 0)
                continue;
            // Lines are joined without breaks, because the decoder rejects line breaks.
            body.write(line.getBytes("US-ASCII"));
        }
        try {
            in = new ByteArrayInputStream(new Base64().decode(body.toByteArray()));
        } catch (IllegalArgumentException e) {
            throw new IOException("PEM body is not Base64: " + e.getMessage());
        }
    }

    /**
     * One line without its line end and surrounding blanks, or null at the end of the stream. It
     * reads byte by byte so that nothing after the line is consumed.
     */
    private static String readLine(InputStream src) throws IOException {
        StringBuffer line = new StringBuffer();
        int c;
        while ((c = src.read()) >= 0) {
            // A '\r' before the '\n' and any surrounding blanks are removed by trim. Each byte
            // becomes one char.
            if (c == '\n')
                return line.toString().trim();
            line.append((char) c);
        }
        // A last line with no '\n' is still returned. Only an empty remainder means end of stream.
        if (line.length() == 0)
            return null;
        return line.toString().trim();
    }
}
