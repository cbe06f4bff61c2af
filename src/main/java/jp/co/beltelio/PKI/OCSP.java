/*
 * Declares an OCSP responder as a repository. CRLs are registered together with the key that
 * verifies them, and requests, single or in arrays, are answered as a Responses bundle. That
 * bundle holds the signer certificate, any extra certificates and one status entry per checked
 * certificate. The nested HTTP interface holds the media types for both message kinds.
 */
package jp.co.beltelio.PKI;

import java.security.PublicKey;

import jp.co.beltelio.rfc2459.Certificate;
import jp.co.beltelio.rfc2459.CertificateList;
import jp.co.beltelio.rfc2560.Request;
import jp.co.beltelio.rfc2560.SingleResponse;

/**
 * OCSP(Online Certificate Status Protocol)の共通I/Fです。
 */
public interface OCSP extends Repository {
    /**
     * CRLと，その検証に用いる公開鍵を登録します。
     */
        public int regist( CertificateList crl, PublicKey key )
    throws OperationAbortedException, OperationNotSupportedException;

    /**
     * 実際のリクエストに対して査定，応答を返します。
     */
    public Responses verify( Request request )
        throws OperationAbortedException;
    /**
     * Batch form of verify that answers several requests in one Responses bundle.
     */
    public Responses verify( Request[] request )
        throws OperationAbortedException;

     /**
      * レスポンス込みのパケットです。
      */
     public static class Responses {
         /**
          * OCSPProtocol.recvResponse sets this to a carried certificate whose subject equals the
          * responder's name, and leaves it null when none matches.
          */
         public Certificate signer;
         public Certificate [] certificates;
         public SingleResponse [] response;
     }

     /**
      * OCSP用に Content-Typeを定義した場合に使用されます。
      */
     public interface HTTP {
        /**
         * Media types for OCSP requests and responses sent over HTTP.
         */
        public final static String OCSP_REQUEST_CONTENT_TYPE  = "application/ocsp-request";
        public final static String OCSP_RESPONSE_CONTENT_TYPE = "application/ocsp-response";
     }
}
