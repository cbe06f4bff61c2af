package jp.co.beltelio.rfc2459;

/**
 * DistinguishedName
 *     A DistinguishedName is a sequence of RDNs.
 *         <PRE>
 *         DistinguishedName ::= RDNSequence
 *         </PRE>
 *
 * References
 *     <UL>
 *     <LI><A target="_top" href="http://www.ietf.org/rfc/rfc2459.txt">RFC2459</A><BR>
 *     </UL>
 */

public class DistinguishedName extends RDNSequence {
}
