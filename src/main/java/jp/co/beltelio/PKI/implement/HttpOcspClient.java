/*
 * Sends OCSP status queries to one responder over HTTP or HTTPS. A verify call asks the
 * OCSPProtocol to build an OCSPRequest and serializes it to DER. Requests of at most
 * GET_METHOD_MAX_SIZE bytes go out by GET; larger ones go out by POST. The reply must have HTTP
 * status 200 and an OCSP response content type before it is loaded as an OCSPResponse. A non-zero
 * responseStatus is turned into an OperationAbortedException; otherwise the responseBytes go back
 * to the same protocol object. serverInfo and protocol are fixed at construction and shared by
 * every request.
 */
package jp.co.beltelio.PKI.implement;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.PublicKey;

import jp.co.beltelio.PKI.OCSP;
import jp.co.beltelio.PKI.OCSPProtocol;
import jp.co.beltelio.PKI.OperationAbortedException;
import jp.co.beltelio.PKI.OperationNotSupportedException;
import jp.co.beltelio.base64.Base64;
import jp.co.beltelio.rfc2459.CertificateList;
import jp.co.beltelio.rfc2560.OCSPRequest;
import jp.co.beltelio.rfc2560.OCSPResponse;
import jp.co.beltelio.rfc2560.Request;

public class HttpOcspClient implements OCSP, OCSP.HTTP{
	/**
	 * GETでOCSPクライアントとして利用するときの最大byte数
	 */
	public static final int GET_METHOD_MAX_SIZE = 0x100;

	/**
	 * The responder URL string as passed in: GET appends the encoded request to it, and POST sends
	 * to it unchanged.
	 */
	private String        serverInfo;
	private OCSPProtocol  protocol;

	public HttpOcspClient( String url, OCSPProtocol proto ) throws MalformedURLException{
		serverInfo = url;
		URL info = new URL( serverInfo );

		if( !(info.getProtocol().equalsIgnoreCase("HTTP") || info.getProtocol().equalsIgnoreCase("HTTPS"))){
			throw new MalformedURLException( "Unsupported protocol" );
		}
		protocol = proto;
	}
	public void	destory(){
	}
	/**
	 * This client offers no CRL registration, so every call throws OperationNotSupportedException.
	 */
	public int regist( CertificateList crl, PublicKey key )
	throws	OperationAbortedException, OperationNotSupportedException{
		throw new OperationNotSupportedException();
	}
	public OCSP.Responses verify( Request id )
		throws	OperationAbortedException{
		
		// Wraps the single request in a one-element array so both overloads share one path.
		Request[] request = new Request[1];
		request[0] = id;
		return verify( request );
	}

	public OCSP.Responses verify( Request[] id )
		throws	OperationAbortedException{
		OCSPRequest	request = null;
		OCSPResponse response = null;
		try{
			// The status is checked before responseBytes are parsed, because RFC 2560 sends
			// responseBytes only with a successful status (0).
			request = protocol.sendRequest( id );
			response = doRequest( request );
			if( response.responseStatus != 0 ){
				String message = null;
				// The codes follow RFC 2560 OCSPResponseStatus. Value 4 has no case there, so it
				// reports "unknown error" like any other unlisted value.
				switch( response.responseStatus ){
				case 1:
					message = "malformed request from client";
					break;
				case 2:
					message = "internal error in responder";
					break;
				case 3:
					message = "try later, repoted by responder";
					break;
				case 5:
					message = "request must be signed";
					break;
				case 6:
					message = "request was unauthorized";
					break;
				default:
					message	= "unknown error";
					break;
				}
				throw new OperationAbortedException( message );
			}
			return protocol.recvResponse( response.responseBytes );
		}catch( Exception e ){
			// An OperationAbortedException, such as a status error above, keeps its message. Any
			// other failure is printed and replaced by one with no message.
			if( e instanceof OperationAbortedException){
				throw (OperationAbortedException)e;
			}
			e.printStackTrace();
			throw new OperationAbortedException();
		}
	}
	protected OCSPResponse doRequest( OCSPRequest	request )
	throws OperationAbortedException{
		byte der[] = null;
		try{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Store writes the DER encoding into memory; any failure aborts with no message.
			request.Store( out );
			out.close();
			der = out.toByteArray();
		}catch( Exception e ){
			throw new OperationAbortedException();
		}
		// The DER size picks the method: a 200-byte or exactly 256-byte request uses GET, while a
		// 257-byte one uses POST.
		if( der.length > GET_METHOD_MAX_SIZE ){
			return doRequestWithPost( der );
		}else{
			return doRequestWithGet( der );
		}
	}
	protected OCSPResponse doRequestWithGet( byte der[] )
	throws OperationAbortedException{

		Base64	encoder = new Base64();
		String	query = new String( encoder.encode( der ));
		// RFC2560 A.1.1: {url}/{url-encoding of base-64 encoding of the DER encoding of the OCSPRequest}
		String	request = serverInfo + ( serverInfo.endsWith( "/" ) ? "" : "/" ) + URLEncoder.encode( query, StandardCharsets.US_ASCII );

		HttpURLConnection conn = null;
		try{
			URL url = new URL( request );
			conn = (HttpURLConnection)url.openConnection();
			// With no request method set, the connection issues a plain GET.
			conn.connect();
			return recvResponseFromConnection( conn );
		} catch( IOException ioe )	{
			throw new OperationAbortedException(ioe.toString());
		}
	}
	protected OCSPResponse doRequestWithPost( byte der[] )
	throws OperationAbortedException{

		HttpURLConnection conn = null;
		try{
			URL	url = null;
			try{
			url = new URL( serverInfo );
			}catch( Exception e ){
			}
			conn = (HttpURLConnection)url.openConnection();
			// setDoOutput must be on before getOutputStream can send the request body.
			conn.setDoOutput( true );
			conn.setDoInput( true );
			conn.setRequestProperty( "Content-Type", OCSP_REQUEST_CONTENT_TYPE );
			// The declared length is the DER byte count written below, unencoded.
			conn.setRequestProperty( "Content-Length", "" + der.length );
			conn.setRequestProperty( "Content-Transfer-Encoding", "8Bit" );
			conn.setRequestMethod( "POST" );
			conn.connect();
			// The body is written only after all headers and the method are set, and the stream is
			// closed before the response is read.
			OutputStream out = conn.getOutputStream();
			out.write( der );
			out.close();
		}catch( IOException ioe ){
			ioe.printStackTrace();
			throw new OperationAbortedException("Can not create connection");
		}

		try{

			// Reading the reply has its own try, so a send failure and a read failure report
			// different messages.
			return recvResponseFromConnection( conn );
		}catch( IOException ioe ){
			ioe.printStackTrace( System.err );
			throw new OperationAbortedException("Can not get response");
		}
	}
	protected OCSPResponse recvResponseFromConnection( HttpURLConnection connection )
	throws IOException, OperationAbortedException{
		// Any status other than 200 aborts before the content type or body is examined.
		if( connection.getResponseCode() != 200 ){
			throw new OperationAbortedException( "HTTP Protocol error");
		}

		OCSPResponse response = new OCSPResponse();
		String		mimetype;

		mimetype = connection.getContentType();
		if( mimetype == null ){
			throw new IOException("返信がありません");
		}
		// The media type is lowercased before comparison, and startsWith lets parameters after the
		// media type still match.
		mimetype = mimetype.toLowerCase();

		if( mimetype.startsWith( OCSP_RESPONSE_CONTENT_TYPE) ){
			InputStream in = connection.getInputStream();
			// Load parses the DER body into the response object, and the stream is closed
			// afterwards.
			response.Load( in );
			in.close();
		}else{
			throw new IOException("返信の型に問題があります");
		}
		return response;
	}
}
