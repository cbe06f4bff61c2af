package jp.co.beltelio.rfc2560;

import jp.co.beltelio.X209.ObjectID;
import jp.co.beltelio.X209.OctetString;
import jp.co.beltelio.X209.Sequence;

/**
 * RFC2560 $4.2.1
 *
 *   ResponseBytes ::=       SEQUENCE {
 *       responseType   OBJECT IDENTIFIER,
 *       response       OCTET STRING }
 *
 * For a basic OCSP responder, responseType will be id-pkix-ocsp-basic and response the DER
 * encoding of BasicOCSPResponse.
 */
public class ResponseBytes extends Sequence {

	/**
	 * id-pkix-ocsp-basic
	 */
	public static final int[] ocspBasic = {1, 3, 6, 1, 5, 5, 7, 48, 1, 1};

	public ObjectID
		responseType ;
	public OctetString
		response ;

	/**
	 * Universal tags: 6 is OBJECT IDENTIFIER and 4 is OCTET STRING.
	 */
	public ResponseBytes() {
		Require("responseType", 0, 6);
		Require("response", 0, 4);

		// The response is opaque octets: a BasicOCSPResponse is encoded on its own and its bytes
		// put in response.
		responseType = new ObjectID(ocspBasic);
		response = new OctetString();
	}
}
