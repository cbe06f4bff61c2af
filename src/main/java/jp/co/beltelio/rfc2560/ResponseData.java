package jp.co.beltelio.rfc2560;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jp.co.beltelio.X209.Explicit;
import jp.co.beltelio.X209.GeneralizedTime;
import jp.co.beltelio.X209.Sequence;
import jp.co.beltelio.rfc2459.ExplicitVersion;
import jp.co.beltelio.rfc2459.Extensions;

/**
 * RFC2560 $4.2.1
 *
 *   ResponseData ::= SEQUENCE {
 *      version              [0] EXPLICIT Version DEFAULT v1,
 *      responderID              ResponderID,
 *      producedAt               GeneralizedTime,
 *      responses                SEQUENCE OF SingleResponse,
 *      responseExtensions   [1] EXPLICIT Extensions OPTIONAL }
 */
public class ResponseData extends Sequence {

	public ExplicitVersion
		version ;

	public ResponderID
		responderID ;

	public GeneralizedTime
		producedAt ;

	public SequenceOfSingleResponse
		responses ;

	public Explicit
		explicitResponseExtensions ;
	public Extensions
		responseExtensions ;

	/**
	 * version is v1 (0), the DEFAULT, so it stays absent unless enabled. producedAt starts at the
	 * time the object is made. 24 is GeneralizedTime and 16 is SEQUENCE; class 128 gives the
	 * context tags [0] and [1].
	 */
	public ResponseData() {
		Optional("version", 128, 0);
		// No tag is fixed, as ResponderID is a CHOICE tagged [1] or [2] by its selected
		// alternative.
		Require("responderID");
		Require("producedAt", 0, 24);
		// responses is required, so even an empty list is written as an empty SEQUENCE.
		Require("responses", 0, 16);
		Optional("explicitResponseExtensions", 128, 1);

		// The version wrapper always exists, so it can be enabled for another version without
		// building one.
		version = new ExplicitVersion();
		responderID = new ResponderID();
		producedAt = new GeneralizedTime();
		responses = new SequenceOfSingleResponse();
		responseExtensions = new Extensions();
		// Wrapper and field start out sharing one Extensions; StoreContent and
		// LoadStructureContent keep them in step after a caller replaces the field.
		explicitResponseExtensions = new Explicit(responseExtensions);
	}

	/**
	 * Points the wrapper at the current field before encoding, as callers may replace
	 * responseExtensions.
	 */
	public int StoreContent(OutputStream out) throws IOException {
		explicitResponseExtensions.target = responseExtensions;
		return super.StoreContent(out);
	}

	/**
	 * Same rebinding before loading, so decoded values land in the public field.
	 */
	public int LoadStructureContent(InputStream in) throws IOException {
		explicitResponseExtensions.target = responseExtensions;
		return super.LoadStructureContent(in);
	}
}
