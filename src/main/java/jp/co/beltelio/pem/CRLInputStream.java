package jp.co.beltelio.pem;

import java.io.IOException;
import java.io.InputStream;

/*
 * PEM 形式の X.509 CRL を DER として読み出す Stream
 */
public class CRLInputStream extends PEMInputStream {
    /**
     * Text before a "-----BEGIN X509 CRL-----" line is skipped.
     */
    private static final String[] LABELS = { "X509 CRL" };

    public CRLInputStream(InputStream in) throws IOException {
        super(in, LABELS);
    }
}
