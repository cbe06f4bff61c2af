package jp.co.beltelio.rfc2560;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jp.co.beltelio.X209.Explicit;
import jp.co.beltelio.X209.Sequence;

/**
 * RFC2560 $4.2.1
 *
 *   OCSPResponse ::= SEQUENCE {
 *      responseStatus         OCSPResponseStatus,
 *      responseBytes          [0] EXPLICIT ResponseBytes OPTIONAL }
 *
 *   OCSPResponseStatus ::= ENUMERATED {
 *       successful            (0),  --Response has valid confirmations
 *       malformedRequest      (1),  --Illegal confirmation request
 *       internalError         (2),  --Internal error in issuer
 *       tryLater              (3),  --Try again later
 *                                   --(4) is not used
 *       sigRequired           (5),  --Must sign the request
 *       unauthorized          (6)   --Request unauthorized
 *   }
 */
public class OCSPResponse extends Sequence {

	/**
	 * Encoded as ENUMERATED; only the values in the table above are meaningful, with 4 unused.
	 */
	public int
		responseStatus ;

	public Explicit
		explicitResponseBytes ;
	public ResponseBytes
		responseBytes ;

	/**
	 * 10 is ENUMERATED; the response bytes are optional under context tag [0] and present only
	 * when the status is successful.
	 */
	public OCSPResponse() {
		Require("responseStatus", 0, 10);
		Optional("explicitResponseBytes", 128, 0);

		// Starts as successful (0); an error response needs it set before storing.
		responseStatus = 0;
		// Whether responseBytes is written depends only on enabling explicitResponseBytes, not on
		// responseStatus.
		responseBytes = new ResponseBytes();
		explicitResponseBytes = new Explicit(responseBytes);
	}

	/**
	 * Points the wrapper at the current field before encoding, as callers may replace
	 * responseBytes.
	 */
	public int StoreContent(OutputStream out) throws IOException {
		explicitResponseBytes.target = responseBytes;
		return super.StoreContent(out);
	}

	/**
	 * Same rebinding before loading, so decoded values land in the public field.
	 */
	public int LoadStructureContent(InputStream in) throws IOException {
		explicitResponseBytes.target = responseBytes;
		return super.LoadStructureContent(in);
	}
}
