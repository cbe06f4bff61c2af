/*
 * Content info whose content is an object first encoded to bytes and carried as an octet string
 * under an explicit tag. The two-argument constructor encodes and wraps the object, getContent
 * reverses this by decoding those bytes into a caller-supplied object, and toString shows the
 * bytes as Base64.
 */
package jp.co.beltelio.rfc2630;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import jp.co.beltelio.PKCS7.PKCS7Exception;
import jp.co.beltelio.X209.EncodedObject;
import jp.co.beltelio.X209.Explicit;
import jp.co.beltelio.X209.ObjectID;
import jp.co.beltelio.X209.OctetString;
import jp.co.beltelio.X209.X209Object;

public class EncapsulatedContentInfo extends ContentInfo {

	/**
	 * Any failure, including content that does not decode as an octet string, yields "Unhandled
	 * error" instead of an exception.
	 */
	public String toString() {
		try {
			OctetString octet;
			octet = (OctetString) getUnspecifiedData(new OctetString());
			byte [] bs = octet.getBytes();
			java.io.ByteArrayOutputStream bo = new java.io.ByteArrayOutputStream();
			jp.co.beltelio.base64.Base64FilterOutputStream b64 =
				new jp.co.beltelio.base64.Base64FilterOutputStream(bo);
			b64.write(bs);
			b64.close();
			bs = bo.toByteArray();
			return 
				new StringBuffer()
				.append("contentType = ")
				.append(contentType)
				.append(", content = ")
				.append(new String(bs))
				.toString();
		} catch (Exception ignore) {
			return "Unhandled error";
		}
	}
	
	public EncapsulatedContentInfo() { super(); }

	/**
	 * An encoding failure becomes a PKCS7Exception before any field is set, while an exception
	 * from enabling the optional content field is only printed to standard error.
	 */
	public EncapsulatedContentInfo(int[] oid, X209Object obj) throws PKCS7Exception {
		java.io.ByteArrayOutputStream bo = new java.io.ByteArrayOutputStream();
		try {
			obj.Store(bo); bo.close();
		} catch (Exception e) {
			throw new PKCS7Exception(e);
		}
		contentType = new ObjectID(oid);
		content = new EncodedObject(
			new Explicit(
				new OctetString(bo.toByteArray())));
		try {
			Enable("content");
		} catch (Exception ignore) {
			ignore.printStackTrace(System.err);
		}
	}
	
	/**
	 * Loads into obj and returns that same instance, wrapping decode errors in a PKCS7Exception
	 * and closing the stream either way.
	 */
	public X209Object getContent(X209Object obj)
	throws PKCS7Exception {
		OctetString octet;
		octet = (OctetString) this.getUnspecifiedData(new OctetString());
		InputStream in =
			new ByteArrayInputStream(octet.getBytes());
		try {
			obj.Load(in);
		} catch (Exception e) {
			throw new PKCS7Exception(e);
		} finally {
			try {in.close();} catch (Exception ignore) {}
		}
		return obj;
	}
	
}
