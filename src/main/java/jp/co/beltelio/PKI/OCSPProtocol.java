/*
 * Builds and parses OCSP messages for both sides of an exchange. A client builds requests with
 * sendRequest and decodes answers with recvResponse, while a responder unpacks requests with
 * recvRequest and builds signed answers with sendResponse. The set methods and init store flags,
 * identity and keys on the instance; init must run before sendResponse or before signing a
 * request. Both verifySignature overloads ask the subclass for the signer certificate through
 * getCertificate. When enabled, they also ask it for a trust decision through isTrustCertificate.
 */
package jp.co.beltelio.PKI;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.Random;

import jp.co.beltelio.X209.NoSuchField;
import jp.co.beltelio.X209.ObjectID;
import jp.co.beltelio.X209.OctetString;
import jp.co.beltelio.rfc2459.Certificate;
import jp.co.beltelio.rfc2459.Extension;
import jp.co.beltelio.rfc2459.Extensions;
import jp.co.beltelio.rfc2459.GeneralName;
import jp.co.beltelio.rfc2459.Name;
import jp.co.beltelio.rfc2560.BasicOCSPResponse;
import jp.co.beltelio.rfc2560.OCSPRequest;
import jp.co.beltelio.rfc2560.Request;
import jp.co.beltelio.rfc2560.ResponderID;
import jp.co.beltelio.rfc2560.ResponseBytes;
import jp.co.beltelio.rfc2560.ResponseData;
import jp.co.beltelio.rfc2560.SequenceOfCertificate;
import jp.co.beltelio.rfc2560.SequenceOfRequest;
import jp.co.beltelio.rfc2560.Signature;
import jp.co.beltelio.rfc2560.SingleResponse;
import jp.co.beltelio.rfc2560.TBSRequest;

/**
 * OCSP(Online Certificate Status Protocol)の転送プロトコル実装例です。
 */
public abstract class OCSPProtocol {
    /**
     * When true, recvRequest demands a valid request signature and recvResponse demands a valid
     * response signature.
     */
    private boolean needSignatureCheckFlag = false;
    /**
     * When true, each verifySignature also requires isTrustCertificate to accept the signer
     * certificate after the signature itself has verified.
     */
    private boolean needCertificateCertifiyFlag = false;
    /**
     * When true, certificateList is attached to each response, and to requests only when they are
     * also signed.
     */
    private boolean needCertificateListFlag = false;
    /**
     * When true, sendRequest sets the requestor name and signs the request with entityPrivateKey.
     */
    private boolean needSignatureFlag = false;

    /**
     * Starts as an empty array, so the copy loops run zero times until setAddCertificates replaces
     * it. Passing null there with the flag on makes those loops throw NullPointerException.
     */
    private Certificate [] certificateList = new Certificate [0];
    /**
     * While this is null, sendResponse throws InternalErrorException, so init has to come first.
     */
    private GeneralName entityName = null;
    private PrivateKey entityPrivateKey = null;
    /**
     * Identifies the responder by key whenever entityName is not a directory name.
     */
    private PublicKey entityPublicKey = null;

    /**
     * OCSP Extensionです。
     */
    public static interface EXTENSION {
        public final static int [] OCSP_BASIC                 = {1, 3, 6, 1, 5, 5, 7, 48, 1, 1};
        /**
         * The only extension this class acts on: sendRequest adds a random nonce under it, and
         * processExtension copies it back into the response.
         */
        public final static int [] NONCE                      = {1, 3, 6, 1, 5, 5, 7, 48, 1, 2};
        public final static int [] CRL                        = {1, 3, 6, 1, 5, 5, 7, 48, 1, 3};
        public final static int [] RESPONSE                   = {1, 3, 6, 1, 5, 5, 7, 48, 1, 4};
        public final static int [] NO_CHECK                   = {1, 3, 6, 1, 5, 5, 7, 48, 1, 5};
        public final static int [] ARCHIVE_CUT_OFF            = {1, 3, 6, 1, 5, 5, 7, 48, 1, 6};
        public final static int [] SERVICE_LOCATOR            = {1, 3, 6, 1, 5, 5, 7, 48, 1, 7};
    }

    /**
     * 実装クラスと共用するエントロピー
     */
    protected static Random entropySource = new SecureRandom();

    public void setAddSignatureForRequest( boolean needSignatureFlag ) {
        this.needSignatureFlag = needSignatureFlag;
    }

    public void setCheckSignature( boolean needSignatureCheckFlag ) {
        this.needSignatureCheckFlag = needSignatureCheckFlag;
    }

    /**
     * Stores the given array reference itself, so later changes to its elements show up in the
     * messages built afterwards.
     */
    public void setAddCertificates( boolean needCertificateListFlag, Certificate [] certificateList ) {
        this.needCertificateListFlag = needCertificateListFlag;
        this.certificateList = certificateList;
    }

    public void setCertificateValidationCheck( boolean needCertificateCertifiyFlag ) {
        this.needCertificateCertifiyFlag = needCertificateCertifiyFlag;
    }

    /**
     * Sets the identity used as responder ID or requestor name, the key that signs outgoing
     * messages, and the public key used for a key-based responder ID.
     */
    public void init( GeneralName name, PrivateKey key, PublicKey publicKey) {
        entityName = name;
        entityPrivateKey = key;
        entityPublicKey = publicKey;
    }

    /**
     * リクエストを受け取ります。
     */
    public Request [] recvRequest( OCSPRequest request )
        throws InternalErrorException, MalformedRequestException,
               SignRequiredException, TryLaterException, UnauthrizedException
    {

        // Every exception raised in this block is caught below and replaced by
        // MalformedRequestException. This includes the SignRequiredException and
        // UnauthrizedException thrown here, so callers only ever receive that one type from it.
        try{

            if( needSignatureCheckFlag ) {
                // An absent optionalSignature field means the request carries no signature at all.
                if( !request.IsEnable( "optionalSignature" ) ) {
                    throw new SignRequiredException();
                }

                if( !verifySignature( request ) ) {
                    throw new UnauthrizedException();
                }
            }
            // Signature checks are skipped entirely when needSignatureCheckFlag is false, and the
            // request list is returned as is.
            return stripRequest( request );
        } catch( Exception ex ) {
            throw new MalformedRequestException();
        }
    }

    /**
     * レスポンスを送信します。
     */
    public ResponseBytes sendResponse( SingleResponse [] response )
        throws InternalErrorException, MalformedRequestException,
               SignRequiredException, TryLaterException, UnauthrizedException
    {
        // With a null request, processExtension is skipped, so no nonce is echoed back.
        return sendResponse( response, null );
    }

    /**
     * レスポンスを送信します。
     * <br />
     * リクエストが与えられた場合，そのNONCE拡張をレスポンス拡張にコピーします。
     *
     * @param request リクエストパケットです。
     */
    public ResponseBytes sendResponse( SingleResponse [] response, OCSPRequest request )
        throws InternalErrorException, MalformedRequestException,
               SignRequiredException, TryLaterException, UnauthrizedException
    {
        ResponseBytes res = new ResponseBytes();

        res.responseType = new ObjectID( ResponseBytes.ocspBasic );

        BasicOCSPResponse interRes = new BasicOCSPResponse();
        interRes.tbsResponseData = new ResponseData();

        // The name is checked up front, but the private key is checked only after the responses
        // are added.
        if( entityName == null ) {
            throw new InternalErrorException( "初期化が済んでいません" );
        }
        // A directory name becomes the byName responder ID; any other name type falls back to
        // identifying the responder by entityPublicKey.
        if( entityName.Type() == GeneralName.DirectoryName ) {
            interRes.tbsResponseData.responderID = new ResponderID( entityName.directoryName );
        } else {
            interRes.tbsResponseData.responderID = new ResponderID( entityPublicKey );
        }

        // Entries keep the caller's order; an empty array gives a response with no status entries.
        for( int i=0; i<response.length; ++i ) {
            interRes.tbsResponseData.responses.add( response[i] );
        }

        if( entityPrivateKey == null ) {
            throw new InternalErrorException( "Do not install private key" );
        }

        //追加拡張に対する適応
        if( request != null ) {
            // Runs before signing, so an echoed nonce lies inside tbsResponseData and is covered
            // by the signature.
            processExtension( interRes, request );
        }

        //署名
        try {
            interRes.sign( entityPrivateKey );
        } catch( Exception ex ) {
            throw new InternalErrorException( "Can not attach signature, Because " + ex.toString() );
        }

        // Certificates are added after signing; in the BasicOCSPResponse structure the certs field
        // sits outside the signed tbsResponseData.
        if( needCertificateListFlag ) {
            try {
                interRes.Enable( "explicitCerts" );
            } catch( NoSuchField nsfe ) {
                throw new InternalErrorException();
            }
            for( int i=0; i<certificateList.length; ++i ) {
                interRes.certs.add( certificateList[i] );
            }
        }

        try {
            // Encodes the whole signed structure and wraps the bytes as the response octet string;
            // any failure becomes InternalErrorException.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            interRes.Store( out );
            out.close();

            res.response = new OctetString( out.toByteArray() );
        } catch( Exception ex ) {
            throw new InternalErrorException( "Encode error" );
        }

        return res;
    }

    /**
     * Copies each request extension whose identifier equals NONCE into responseExtensions and
     * ignores all others. A failure to enable the optional field is swallowed.
     */
    protected void processExtension( BasicOCSPResponse response, OCSPRequest request ) {
        Extensions extensions = request.tbsRequest.requestExtensions.extensions;
        int length = extensions.length();

        for( int i = 0; i < length; ++i ) {
            Extension extension = extensions.get( i );
            ObjectID oid = extension.extnID;

            if( oid.equals( EXTENSION.NONCE ) ) {
                response.tbsResponseData.responseExtensions.add( extension );
                try {
                    response.tbsResponseData.Enable( "explicitResponseExtensions" );
                } catch( Exception ex ) {
                }
            }
        }
    }

    /**
     * Accepts only TBSRequest.VERSION_1, throwing MalformedRequestException otherwise, then copies
     * the request list into an array in the same order.
     */
    private Request [] stripRequest( OCSPRequest original )
        throws InternalErrorException, MalformedRequestException,
               SignRequiredException, TryLaterException, UnauthrizedException
    {
        TBSRequest request = original.tbsRequest;

        if( request.version.version != TBSRequest.VERSION_1 ) {
            throw new MalformedRequestException();
        }

        SequenceOfRequest trueList = request.requestList;
        Request [] list = new Request [ trueList.length() ];

        for( int i=0; i<list.length; ++i ) {
            list[i] = trueList.get( i );
        }

        return list;
    }

    /**
     * 送信するリクエストを作成します。
     * nonce拡張を付加し，必要に応じて署名と証明書を付加します。
     * 拡張の設定に失敗した場合はnullを返します。
     */
    public OCSPRequest sendRequest( Request [] reqs ) {
        OCSPRequest request = new OCSPRequest();

        TBSRequest req = request.tbsRequest;

        for( int i=0; i<reqs.length; ++i ) {
            req.requestList.add( reqs[i] );
        }

        try {
            // Sixteen bytes from the shared SecureRandom give each request a fresh nonce, which a
            // responder using processExtension returns unchanged.
            byte [] nonce = new byte[16];
            entropySource.nextBytes( nonce );
            req.requestExtensions.add( new Extension( EXTENSION.NONCE, false, new OctetString( nonce ) ) );
            req.Enable( "requestExtensions" );
        } catch( Exception ex ) {
            // On failure this method returns null rather than throwing, so callers must check the
            // result.
            return null;
        }

        if( needSignatureFlag ) {
            req.requestorName.requestorName = entityName;
            try {
                req.Enable( "requestorName" );
                // The requestor name is enabled before signing, so it falls inside the signed
                // tbsRequest.
                request.sign( entityPrivateKey );
            } catch( Exception ex ) {
                return null;
            }

            // Certificates go into the signature's certs field after signing; a NoSuchField raised
            // while enabling that field is ignored.
            if( needCertificateListFlag ) {
                Signature signature = request.optionalSignature.optionalSignature;
                try {
                    signature.Enable( "certs" );
                } catch( NoSuchField nsfe ) {}
                for( int i=0; i<certificateList.length; ++i ) {
                    signature.certs.certs.add( certificateList[i] );
                }
            }
        }

        return request;
    }

    public OCSP.Responses recvResponse( ResponseBytes response )
        throws InternalErrorException, MalformedRequestException,
               SignRequiredException, TryLaterException, UnauthrizedException
    {
        // Only the basic response type is decoded; any other type ends in
        // MalformedRequestException.
        if( response.responseType.equals( ResponseBytes.ocspBasic ) ) {
            BasicOCSPResponse internal = new BasicOCSPResponse();
            InputStream in = new ByteArrayInputStream( response.response.getBytes() );
            try {
                internal.Load( in );
                in.close();
            } catch( IOException ioe ) {
                throw new InternalErrorException( ioe.toString() );
            }

            // Verification runs on the decoded structure before any entries are copied out.
            if( needSignatureCheckFlag ) {
                if( !verifySignature( internal ) ) {
                    throw new UnauthrizedException();
                }
            }

            SingleResponse [] list =
                new SingleResponse [ internal.tbsResponseData.responses.length() ];
            for( int i=0; i<list.length; ++i ) {
                list[i] = internal.tbsResponseData.responses.get( i );
            }

            OCSP.Responses responses = new OCSP.Responses();
            // The loop overwrites signer on each match, so the last certificate whose subject
            // equals the responder's byName wins. The signer stays null when none matches.
            responses.certificates = new Certificate [ internal.certs.length() ];

            for( int i = 0; i < responses.certificates.length; ++i ) {
                responses.certificates[i] = internal.certs.get( i );
                if( internal.tbsResponseData.responderID.byName.equals( responses.certificates[i].subject() ) ) {
                    responses.signer = responses.certificates[i];
                }
            }

            responses.response = list;
            return responses;
        }
        throw new MalformedRequestException( "サポートされていない形式です" );
    }

    /**
     * レスポンスの署名を検証します。
     */
    protected boolean verifySignature( BasicOCSPResponse response ) {

        // The signer is looked up among the response's own certificates by responder name. A null
        // certificate, a null key, a failed or throwing verify, or a rejected trust check each
        // give false.
        Certificate certificate =
            getCertificate( response.tbsResponseData.responderID.byName, response.certs );

        if( certificate == null ) {
            return false;
        }

        PublicKey publicKey = certificate.getPublicKey();

        if( publicKey == null ) {
            return false;
        }

        try {
            if( !response.verify( publicKey ) ) {
                return false;
            }
        } catch( Exception ex ) {
            return false;
        }

        // The trust check is reached only after the signature has verified with the certificate's
        // key.
        if( needCertificateCertifiyFlag ) {
            if( !isTrustCertificate( certificate, response.certs ) ) {
                return false;
            }
        }

        return true;
    }

    /**
     * リクエストの署名を検証します。
     */
    protected boolean verifySignature( OCSPRequest request ) {

        // Uses the certificates carried inside the request signature, and looks up the signer by
        // the requestor's directory name.
        SequenceOfCertificate certs = request.optionalSignature.optionalSignature.certs.certs;

        Certificate certificate =
            getCertificate( request.tbsRequest.requestorName.requestorName.directoryName, certs );

        if( certificate == null ) {
            return false;
        }

        PublicKey publicKey = certificate.getPublicKey();

        if( publicKey == null ) {
            return false;
        }

        // Unlike the response overload, exceptions from verify are not caught here; in recvRequest
        // they end up as MalformedRequestException.
        if( !request.verify( publicKey ) ) {
            return false;
        }

        if( needCertificateCertifiyFlag ) {
            if( !isTrustCertificate( certificate, certs ) ) {
                return false;
            }
        }

        return true;
    }

    /**
     * 名前に対応する証明書を取り出します。
     */
    protected abstract Certificate getCertificate( Name name, SequenceOfCertificate certs );

    /**
     * 証明書が信頼できるかを評価します。
     */
    protected abstract boolean isTrustCertificate( Certificate certificate, SequenceOfCertificate certs );
}
