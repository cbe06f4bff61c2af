package jp.co.beltelio.rfc2560;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jp.co.beltelio.X209.Explicit;
import jp.co.beltelio.X209.SignedObject;
import jp.co.beltelio.X209.X209Object;

/**
 * RFC2560 $4.2.1
 *
 *   BasicOCSPResponse       ::= SEQUENCE {
 *      tbsResponseData      ResponseData,
 *      signatureAlgorithm   AlgorithmIdentifier,
 *      signature            BIT STRING,
 *      certs                [0] EXPLICIT SEQUENCE OF Certificate OPTIONAL }
 *
 * The signature covers tbsResponseData only, so certs can be added after signing. certs is
 * always created, empty when absent.
 */
public class BasicOCSPResponse extends SignedObject {

	/**
	 * getNewTarget replaces this object on every load, so a reference kept from before a load does
	 * not see the decoded data.
	 */
	public ResponseData
		tbsResponseData ;

	public Explicit
		explicitCerts ;
	public SequenceOfCertificate
		certs ;

	/**
	 * The certs follow the signature, optional under context tag [0].
	 */
	public BasicOCSPResponse() {
		// Only the [0] wrapper is registered; certs is reached through explicitCerts.target.
		Optional("explicitCerts", 128, 0);
		// Wrapper and field start out sharing one list.
		certs = new SequenceOfCertificate();
		explicitCerts = new Explicit(certs);
	}

	/**
	 * Called before decoding, so that each load fills a fresh ResponseData.
	 */
	protected X209Object getNewTarget() {
		tbsResponseData = new ResponseData();
		return getTarget();
	}

	protected X209Object getTarget() {
		return tbsResponseData;
	}

	/**
	 * Points the wrapper at the current field before encoding, as callers may replace certs.
	 */
	public int StoreContent(OutputStream out) throws IOException {
		explicitCerts.target = certs;
		return super.StoreContent(out);
	}

	/**
	 * Same rebinding before loading, so decoded certificates land in the public field.
	 */
	public int LoadStructureContent(InputStream in) throws IOException {
		explicitCerts.target = certs;
		return super.LoadStructureContent(in);
	}
}
