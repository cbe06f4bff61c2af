package jp.co.beltelio.rfc2511;

import jp.co.beltelio.X209.Explicit;
import jp.co.beltelio.X209.Sequence;
import jp.co.beltelio.rfc2459.Time;

/**
 * <pre>
 * OptionalValidity ::= SEQUENCE {
 *   notBefore  [0] Time OPTIONAL,
 *   notAfter   [1] Time OPTIONAL }
 * </pre>
 * Time is a CHOICE, so both tags are explicit.
 */
public class OptionalValidity extends Sequence {
    public Explicit explicitNotBefore;
    public Time notBefore;
    public Explicit explicitNotAfter;
    public Time notAfter;

    public OptionalValidity()
    {
        Optional("explicitNotBefore", C_CONTEXT_SPECIFIC, TAG(0));
        Optional("explicitNotAfter", C_CONTEXT_SPECIFIC, TAG(1));

        notBefore = new Time();
        explicitNotBefore = new Explicit(notBefore);
        notAfter = new Time();
        explicitNotAfter = new Explicit(notAfter);
    }
}
