/*
 * Builds the OCSP request body: an optional explicit version, requestor name and extensions around
 * a required list of requests. The version starts as VERSION_1 and every other component starts
 * empty, while the requestor name gets its [1] EXPLICIT form from a nested single-component
 * sequence.
 */
package jp.co.beltelio.rfc2560;

import jp.co.beltelio.X209.Sequence;
import jp.co.beltelio.rfc2459.ExplicitExtensions;
import jp.co.beltelio.rfc2459.ExplicitVersion;
import jp.co.beltelio.rfc2459.GeneralName;

/**
 * RFC2560 $4.1.1
 *
 * TBSRequest      ::=     SEQUENCE {
 * 	version             [0]     EXPLICIT Version DEFAULT v1,
 * 	requestorName       [1]     EXPLICIT GeneralName OPTIONAL,
 * 	requestList                 SEQUENCE OF Request,
 * 	requestExtensions   [2]     EXPLICIT Extensions OPTIONAL }
 *
 */
public class TBSRequest extends Sequence {

	public static final int VERSION_1 = 0;

	public static final int DEFAULT_VERSION = VERSION_1;

	public ExplicitVersion
		version ;

	public ExplicitGeneralName
		requestorName ;

	public SequenceOfRequest
		requestList ;

	public ExplicitExtensions
		requestExtensions ;

	private void init() {
		// Class 128 with tags 0, 1 and 2 gives the context-specific [0], [1] and [2], and tag 16
		// marks requestList as a universal SEQUENCE.
		Optional("version", 128, 0);
		Optional("requestorName", 128, 1);
		Require("requestList", 0, 16);
		Optional("requestExtensions", 128, 2);

		version = new ExplicitVersion();
		version.version = VERSION_1;

		requestorName = new ExplicitGeneralName(this);
		requestList = new SequenceOfRequest();
		requestExtensions = new ExplicitExtensions();
	}

	public TBSRequest() { init(); }

	/**
	 * Wrapper sequence whose only required component is the GeneralName, giving requestorName its
	 * explicit form.
	 */
	public static class ExplicitGeneralName extends Sequence {

		public GeneralName
			requestorName;

		private final TBSRequest outer;

		public ExplicitGeneralName(TBSRequest outer) {
			this.outer = outer;
			Require("requestorName");
			requestorName = new GeneralName();
		}

	}

}
