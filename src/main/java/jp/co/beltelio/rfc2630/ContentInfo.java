/*
 * Extends the PKCS #7 content info with CMS behaviour: an authenticatedData content type, decoding
 * of plain data content wrapped in an octet string, and getters that decode signed or
 * authenticated content into this package's classes. Each getter checks the content type first and
 * throws PKCS7Exception when it does not match.
 */
package jp.co.beltelio.rfc2630;

import java.io.ByteArrayInputStream;

import jp.co.beltelio.PKCS7.DigestedData;
import jp.co.beltelio.PKCS7.EncryptedData;
import jp.co.beltelio.PKCS7.EnvelopedData;
import jp.co.beltelio.PKCS7.PKCS7Exception;
import jp.co.beltelio.PKCS7.SignedAndEnvelopedData;
import jp.co.beltelio.X209.OctetString;

public class ContentInfo extends jp.co.beltelio.PKCS7.ContentInfo {

	/**
	 * Content type identifier that getAuthenticatedData compares contentType against.
	 */
	public static final int [] authenticatedData = { 1, 2, 840, 113549, 1, 9, 16, 1, 2 };

	public ContentInfo() { super(); 	}

	/**
	 * @param p  data
	 */
	public ContentInfo(byte [] p) { super(p); 	}

	/**
	 * @param p  data
	 */
	public ContentInfo(DigestedData p) { super(p); 	}

	/**
	 * @param p  data
	 */
	public ContentInfo(EncryptedData p) { super(p); 	}

	/**
	 * @param p  data
	 */
	public ContentInfo(EnvelopedData p) { super(p); 	}

	/**
	 * @param p  data
	 */
	public ContentInfo(jp.co.beltelio.PKCS7.SignedData p) { super(p); 	}

	/**
	 * @param p  data
	 */
	public ContentInfo(SignedAndEnvelopedData p) { super(p); 	}

	/**
	 * For the data type, the raw content bytes start with length octets followed by an octet
	 * string's tag, and both are stepped over before the string is decoded. In the short form,
	 * [0x0A, 0x04, ...] gives off = 1, and in the long form a leading 0x82 gives off = 1 + 2 = 3.
	 * Any failure, including empty content, is wrapped in a PKCS7Exception.
	 */
	protected byte [] getContentInfo()
	throws PKCS7Exception {
		try {
			byte [] octet = content.getBytes();
			ByteArrayInputStream in;
			int off = 0;
			// skip the length octets
			if ((octet[off] & 0x80) == 0)
				off ++;
			else {
				off += 1 + (octet[off] & 0x7f );
			}
			if (contentType.equals(data)) {
				in = new ByteArrayInputStream(octet,off+1, octet.length-off);
				OctetString encoded = new OctetString();
				// constructed bit decides primitive or structured loading
				if ((octet[off] & 0x20) == 0)
					encoded.LoadPrimitiveContent(in);
				else
					encoded.LoadStructureContent(in);
				in.close();
				return encoded.getBytes();
			} else
				return super.getContentInfo();
		} catch (Exception e) { throw new PKCS7Exception(e); }
	}

	/**
	 * Passes this package's SignedData, so the result reads its content as an
	 * EncapsulatedContentInfo.
	 */
	public jp.co.beltelio.PKCS7.SignedData getSignedData()
	throws PKCS7Exception {
		if (this.contentType.equals(signedData))
			return (
				(jp.co.beltelio.PKCS7.SignedData) 
				this.getUnspecifiedData(  new SignedData()));
		else
			throw new PKCS7Exception("instance contain no data");
	}

	public AuthenticatedData getAuthenticatedData()
	throws PKCS7Exception {
		if (this.contentType.equals(authenticatedData))
			return (
				(AuthenticatedData) 
				this.getUnspecifiedData(  new AuthenticatedData()));
		else
			throw new PKCS7Exception("instance contain no data");
	}


}
