package jp.co.beltelio.rfc2459;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jp.co.beltelio.X209.Explicit;
import jp.co.beltelio.X209.Sequence;

/**
 * DistributionPoint
 *     DistributionPoint represent a point where there is a CRL file published.
 *         <PRE>
 *              DistributionPoint ::= SEQUENCE {
 *                   distributionPoint       [0]     DistributionPointName OPTIONAL,
 *                   reasons                 [1]     ReasonFlags OPTIONAL,
 *                   cRLIssuer               [2]     GeneralNames OPTIONAL }
 *         </PRE>
 *
 * Attributes
 *         <PRE>
 *              DistributionPointName ::= CHOICE {
 *                   fullName                [0]     GeneralNames,
 *                   nameRelativeToCRLIssuer [1]     RelativeDistinguishedName }
 *         </PRE>
 *
 * References
 *     <UL>
 *     <LI><A target="_top" href="http://www.ietf.org/rfc/rfc2459.txt">RFC2459</A><BR>
 *     </UL>
 */

public class DistributionPoint extends Sequence {
	/**
	 * Attribute
	 *     Represents end entity location of a CRL file.
	 *         <PRE>
	 *              DistributionPointName ::= CHOICE {
	 *                   fullName                [0]     GeneralNames,
	 *                   nameRelativeToCRLIssuer [1]     RelativeDistinguishedName }
	 *         </PRE>
	 */
	public DistributionPointName distributionPoint;

	/**
	 * Attribute
	 *     ReasonFlags is implemented as a bit string.
	 *         <PRE>
	 *                      ReasonFlags ::= BIT STRING {
	 *                           unused                  (0),
	 *                           keyCompromise           (1),
	 *                           cACompromise            (2),
	 *                           affiliationChanged      (3),
	 *                           superseded              (4),
	 *                           cessationOfOperation    (5),
	 *                           certificateHold         (6) }
	 *         </PRE>
	 */
	public ReasonFlags reasons;
	
	public GeneralNames cRLIssuer;

	// Wraps distributionPoint in the explicit [0] tag
	public Explicit explicitDistributionPoint;

	/*
	 * Constructor
	 * Initialize X209 structure definition and memory image.
	 */
	public DistributionPoint() {
		// The wrapper, not distributionPoint itself, is what gets registered, so the [0] context
		// tag is written around the inner CHOICE's own tag.
		Optional("explicitDistributionPoint", 128, 0x00);
		Optional("reasons", 128, 0x01);
		Optional("cRLIssuer", 128, 0x02);

		distributionPoint = new DistributionPointName();
		explicitDistributionPoint = new Explicit();
		// The wrapper holds a reference; replacing distributionPoint later breaks this link until
		// StoreContent sets it again.
		explicitDistributionPoint.target = distributionPoint;

		reasons = new ReasonFlags();
		cRLIssuer = new GeneralNames();
	}

	public int StoreContent(OutputStream out) throws IOException {
		// Re-links the wrapper in case a caller assigned a new distributionPoint after
		// construction.
		explicitDistributionPoint.target = distributionPoint;
		return super.StoreContent(out);
	}

	public int LoadStructureContent(InputStream in) throws IOException {
		int size = super.LoadStructureContent(in);

		// After decoding, the wrapper's target is the freshly loaded object; copying it back keeps
		// the public field in step. The cast fails if the target is not a DistributionPointName.
		distributionPoint = (DistributionPointName)explicitDistributionPoint.target;
		return size;
	}

	public String toString() {
		// Prints only the distribution point; reasons and cRLIssuer are left out.
		return distributionPoint.toString();
	}
}
