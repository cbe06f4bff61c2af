package jp.co.beltelio.pem;

import java.io.IOException;
import java.io.InputStream;

/*
 * PEM 形式の X.509 証明書を DER として読み出す Stream
 */
public class CertificateInputStream extends PEMInputStream {
    /**
     * Either label is accepted. The END line must repeat the label that was found.
     */
    private static final String[] LABELS = { "CERTIFICATE", "X509 CERTIFICATE" };

    public CertificateInputStream(InputStream in) throws IOException {
        super(in, LABELS);
    }
}
