/*
 * Models one OCSP per-certificate answer. Each optional, explicitly tagged field is kept twice: as
 * the inner value (nextUpdate, singleExtensions) and as an Explicit wrapper, which is the
 * registered component. Before each content store or structured load, the wrappers are pointed
 * back at the current inner fields, so callers may replace those fields freely.
 */
package jp.co.beltelio.rfc2560;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jp.co.beltelio.X209.Explicit;
import jp.co.beltelio.X209.GeneralizedTime;
import jp.co.beltelio.X209.Sequence;
import jp.co.beltelio.rfc2459.Extensions;

/**
 * RFC2560 $4.2.1
 *   SingleResponse ::= SEQUENCE {
 *     certID                       CertID,
 *     certStatus                   CertStatus,
 *     thisUpdate                   GeneralizedTime,
 *     nextUpdate           [0]     EXPLICIT GeneralizedTime OPTIONAL,
 *     singleExtensions     [1]     EXPLICIT Extensions OPTIONAL }
 */
public class SingleResponse extends Sequence {

	public CertID
		certID ;

	public CertStatus
		certStatus ;

	public GeneralizedTime
		thisUpdate;

	public Explicit
		explicitNextUpdate ;
	public GeneralizedTime
		nextUpdate;

	public Explicit
		explicitSingleExtensions ;
	public Extensions
		singleExtensions ;

	/**
	 * A revoked status gets the thisUpdate time appended, as in "<status> announced at <time>",
	 * and every other status prints only its own text.
	 */
	public String toString() {
		// choice 1: revoked
		if (certStatus.Type() == CertStatus.REVOKED) {

			return new StringBuffer()
					.append(certStatus.toString())
					.append(" announced at ")
					.append(thisUpdate)
					.toString();
		} else {
			return certStatus.toString();
		}
	}

	public SingleResponse() {
		Require("certID", 0, 16);
		Require("certStatus");
		Require("thisUpdate", 0, 24);
		// Only the Explicit wrappers are registered, with class 128 tags 0 and 1 for [0] and [1],
		// and the inner fields are reached through them.
		Optional("explicitNextUpdate", 128, 0);
		Optional("explicitSingleExtensions", 128, 1);

		certID = new CertID();
		certStatus = new CertStatus();
		thisUpdate = new GeneralizedTime();

		nextUpdate = new GeneralizedTime();
		singleExtensions = new Extensions();
		explicitNextUpdate = new Explicit(nextUpdate);
		explicitSingleExtensions = new Explicit(singleExtensions);

	}

	public int StoreContent(OutputStream out) throws IOException {
		// Re-pointing is needed because the public fields may have been reassigned since
		// construction, and without it a wrapper would encode the old object.
		explicitNextUpdate.target = nextUpdate;
		explicitSingleExtensions.target = singleExtensions;
		return super.StoreContent(out);
	}

	public int LoadStructureContent(InputStream in) throws IOException {
		// The same re-pointing happens before decoding, so loaded values land in the objects the
		// public fields hold now.
		explicitNextUpdate.target = nextUpdate;
		explicitSingleExtensions.target = singleExtensions;
		return super.LoadStructureContent(in);
	}
	
}
