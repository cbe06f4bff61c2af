package jp.co.beltelio.rfc2459;

import jp.co.beltelio.X209.SequenceOf;
import jp.co.beltelio.X209.X209Object;

/**
 * SEQUENCE OF Policy mapping
 *
 *  IssuerDomainPolicy ::= CertPolicyId
 *  SubjectDomainPolicy ::= CertPolocyId
 *
 *  PolicyMapping :: SEQUENCE {
 *    issuerDomainPlolicy     IssuerDomainPolocy,
 *    subjectDomainPolicy     SubjectDomainPolocy
 *  }
 */

public class SequenceOfPolicyMapping
    extends SequenceOf
{
    /**
     * This is the element factory used when decoding each PolicyMapping, and it must match the
     * type that get casts to.
     */
    public X209Object newInstance(){
        return new PolicyMapping();
    }

    public void add( PolicyMapping obj ){
        addItem(obj);
    }

    public PolicyMapping get( int offset ){
        return (PolicyMapping) getItem(offset);
    }
}
