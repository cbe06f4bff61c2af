/*
 * Builds certificate and CRL objects from an input stream for the platform's certificate factory
 * service. Each single-item generate method passes the stream to getAutoSelectedStream, which
 * peeks at the first byte: input starting with the DER SEQUENCE tag is read as raw DER, and other
 * input is wrapped in a PEM decoding stream for the requested kind. The DER bytes are loaded into
 * an rfc2459 structure, which is then wrapped in this package's X509Certificate or X509CRL.
 */
package jp.co.beltelio.security.cert;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactorySpi;
import java.util.Collection;

import jp.co.beltelio.pem.CRLInputStream;
import jp.co.beltelio.pem.CertificateInputStream;
import jp.co.beltelio.rfc2459.CertificateList;

public class X509CertificateFactory extends CertificateFactorySpi {
    private static final int TYPE_CERTIFICATE = 0;
    private static final int TYPE_CRL = 1;

    /**
     * Returns a stream of DER-encoded certificate data,
     * decoding PEM input when necessary.
     */
    protected InputStream getAutoSelectedCertificateStream(InputStream in)
	throws IOException {
        return getAutoSelectedStream(in, TYPE_CERTIFICATE);
    }

    /**
     * Returns a stream of DER-encoded CRL data,
     * decoding PEM input when necessary.
     */
    protected InputStream getAutoSelectedCRLStream(InputStream in)
	throws IOException {
        return getAutoSelectedStream(in,TYPE_CRL);
    }

    /**
     * Returns the input as is when it starts with a DER SEQUENCE tag,
     * otherwise wraps it in a PEM decoder for the given type.
     */
    protected InputStream getAutoSelectedStream(InputStream in, int type)
	throws IOException {
        in = new BufferedInputStream(in);
        byte[] head = new byte[1];
        in.mark(head.length);
        int size = in.read(head, 0, 1);
        // Empty input ends up as an IOException, which the generate methods turn into a
        // CertificateException or CRLException.
        if (size < 0) {
            throw new IOException();
        }
        in.reset();
        // PEM text begins with "-----BEGIN", so its first byte is '-' rather than 0x30 and it
        // takes the decoding branch.
        if (head[0] != 0x30) {
            switch (type) {
            case (TYPE_CERTIFICATE) :
                return new CertificateInputStream(in);
            case (TYPE_CRL) :
                return new CRLInputStream(in);
            default :
                throw new IOException();
            }
        } else {
            return in;
        }
    }

    public X509CertificateFactory() {
        super();
    }

    public Certificate engineGenerateCertificate(InputStream in)
	throws CertificateException {
        jp.co.beltelio.rfc2459.Certificate rawCertificate = new jp.co.beltelio.rfc2459.Certificate();
        try {
            rawCertificate.Load(getAutoSelectedCertificateStream(in));
        } catch (Exception e) {
            throw new CertificateException();
        }
        return new X509Certificate(rawCertificate);
    }

    public Collection engineGenerateCertificates(InputStream in)
	throws CertificateException {
        // not implemented
        return null;
    }

    public CRL engineGenerateCRL(InputStream in)
	throws CRLException {
        CertificateList rawCRL = new CertificateList();
        try {
            rawCRL.Load(getAutoSelectedCRLStream(in));
        } catch (Exception e) {
            throw new CRLException();
        }
        return new X509CRL(rawCRL);
    }

    public Collection engineGenerateCRLs(InputStream in)
	throws CRLException {
        // not implemented
        return null;
    }

}
