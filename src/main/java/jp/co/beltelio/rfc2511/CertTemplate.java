package jp.co.beltelio.rfc2511;

import java.math.BigInteger;

import jp.co.beltelio.X209.AlgorithmIdentifier;
import jp.co.beltelio.X209.BitString;
import jp.co.beltelio.X209.Explicit;
import jp.co.beltelio.X209.Sequence;
import jp.co.beltelio.rfc2459.Extensions;
import jp.co.beltelio.rfc2459.Name;
import jp.co.beltelio.rfc2459.SubjectPublicKeyInfo;

/**
 * <pre>
 * RFC2511で定義されるCertTemplateを表現するクラスです。(IMPLICIT TAGS)<br>
 *
 * CertTemplate ::= SEQUENCE {
 *   version      [0] Version               OPTIONAL,
 *   serialNumber [1] INTEGER               OPTIONAL,
 *   signingAlg   [2] AlgorithmIdentifier   OPTIONAL,
 *   issuer       [3] Name                  OPTIONAL,
 *   validity     [4] OptionalValidity      OPTIONAL,
 *   subject      [5] Name                  OPTIONAL,
 *   publicKey    [6] SubjectPublicKeyInfo  OPTIONAL,
 *   issuerUID    [7] UniqueIdentifier      OPTIONAL,
 *   subjectUID   [8] UniqueIdentifier      OPTIONAL,
 *   extensions   [9] Extensions            OPTIONAL }
 * </pre>
 * Name is a CHOICE, so its tag is explicit: issuer and subject are written through their Explicit
 * wrappers. Each field is written only when it is enabled.
 */
public class CertTemplate extends Sequence {

    public int version;
    public BigInteger serialNumber;
    public AlgorithmIdentifier signingAlg;
    public Explicit explicitIssuer;
    public Name issuer;
    public OptionalValidity validity;
    public Explicit explicitSubject;
    public Name subject;
    public SubjectPublicKeyInfo publicKey;
    public BitString issuerUID;
    public BitString subjectUID;
    public Extensions extensions;

    public CertTemplate()
    {
        Optional("version", C_CONTEXT_SPECIFIC, TAG(0));
        Optional("serialNumber", C_CONTEXT_SPECIFIC, TAG(1));
        Optional("signingAlg", C_CONTEXT_SPECIFIC, TAG(2));
        Optional("explicitIssuer", C_CONTEXT_SPECIFIC, TAG(3));
        Optional("validity", C_CONTEXT_SPECIFIC, TAG(4));
        Optional("explicitSubject", C_CONTEXT_SPECIFIC, TAG(5));
        Optional("publicKey", C_CONTEXT_SPECIFIC, TAG(6));
        Optional("issuerUID", C_CONTEXT_SPECIFIC, TAG(7));
        Optional("subjectUID", C_CONTEXT_SPECIFIC, TAG(8));
        Optional("extensions", C_CONTEXT_SPECIFIC, TAG(9));

        version = 2;
        serialNumber = new BigInteger(new byte[1]);
        signingAlg = new AlgorithmIdentifier();
        issuer = new Name();
        explicitIssuer = new Explicit(issuer);
        validity = new OptionalValidity();
        subject = new Name();
        explicitSubject = new Explicit(subject);
        publicKey = new SubjectPublicKeyInfo();
        issuerUID = new BitString();
        subjectUID = new BitString();
        extensions = new Extensions();
    }
}
