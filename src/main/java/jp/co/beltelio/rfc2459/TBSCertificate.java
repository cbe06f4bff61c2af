package jp.co.beltelio.rfc2459;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;

import jp.co.beltelio.X209.AlgorithmIdentifier;
import jp.co.beltelio.X209.BitString;
import jp.co.beltelio.X209.Sequence;

/**
 * <pre>
 * RFC2459で定義されるTBSCertificateを表現するクラスです。<br>
 *
 * TBSCertificate  ::=  SEQUENCE  {
 *   version         [0]  EXPLICIT Version DEFAULT v1,
 *   serialNumber         CertificateSerialNumber,
 *   signature            AlgorithmIdentifier,
 *   issuer               Name,
 *   validity             Validity,
 *   subject              Name,
 *   subjectPublicKeyInfo SubjectPublicKeyInfo,
 *   issuerUniqueID  [1]  IMPLICIT UniqueIdentifier OPTIONAL,
 *                        -- If present, version shall be v2 or v3
 *   subjectUniqueID [2]  IMPLICIT UniqueIdentifier OPTIONAL,
 *                        -- If present, version shall be v2 or v3
 *   extensions      [3]  EXPLICIT Extensions OPTIONAL
 *                        -- If present, version shall be v3
 * }
 * </pre>
 */
public class TBSCertificate extends Sequence {

    public ExplicitVersion version;
    public BigInteger serialNumber;
    public AlgorithmIdentifier signature;
    public Name issuer;
    public Validity validity;
    public Name subject;
    public SubjectPublicKeyInfo subjectPublicKeyInfo;
    public BitString issuerUniqueID;
    public BitString subjectUniqueID;
    public ExplicitExtensions extensions;

    public TBSCertificate()
    {
        // Universal tag 2 is INTEGER and tag 16 is SEQUENCE. Context tags 0 to 3 mark the optional
        // fields.
        Optional("version", C_CONTEXT_SPECIFIC, TAG(0));
        Require("serialNumber", C_UNIVERSAL, TAG(2));
        Require("signature", C_UNIVERSAL, TAG(16));
        Require("issuer", C_UNIVERSAL, TAG(16));
        Require("validity", C_UNIVERSAL, TAG(16));
        Require("subject", C_UNIVERSAL, TAG(16));
        Require("subjectPublicKeyInfo", C_UNIVERSAL, TAG(16));
        Optional("issuerUniqueID", C_CONTEXT_SPECIFIC, TAG(1));
        Optional("subjectUniqueID", C_CONTEXT_SPECIFIC, TAG(2));
        // extensions is context tag [3], explicitly wrapped by ExplicitExtensions.
        Optional("extensions", C_CONTEXT_SPECIFIC, TAG(3));

        // The default is v1, which is never written.
        version = new ExplicitVersion();
        // A one-byte zero array gives a serial number of 0 until one is set.
        serialNumber = new BigInteger(new byte[1]);
        signature = new AlgorithmIdentifier();
        issuer = new Name();
        validity = new Validity();
        subject = new Name();
        subjectPublicKeyInfo = new SubjectPublicKeyInfo();
        issuerUniqueID = new BitString();
        subjectUniqueID = new BitString();
        extensions = new ExplicitExtensions();
    }

    /**
     * The flags for version and extensions are recomputed from their current values on every
     * store. Changing version or extensions before storing is therefore enough.
     */
    public int StoreContent( OutputStream out )
          throws IOException
    {
        try{
            // v1 omits version and extensions; otherwise version is written, and extensions only
            // when at least one exists.
            if(version.version==ExplicitVersion.VERSION1){
                Disable("version");
                Disable("extensions");
            }
            else{
                Enable("version");
                if( extensions.length() > 0 ){
                    Enable("extensions");
                }
                else{
                    Disable("extensions");
                }
            }
        }catch(Exception e){
            // On an error a message goes to standard error and storing goes on with whatever flags
            // were already set.
            System.err.println("あり得ん話だ");
        }

        return super.StoreContent(out);
    }

    /**
     * TBSCertificateの内容を文字列化します。<br>
     * @return TBSCertificateの文字列表現
     */
    public String toString() {
        String result;

        result = version + "\n" +
                 "serialNumber: " + serialNumber + "\n" +
                 "signature:    " + signature + "\n" +
                 "issuer:       " + issuer + "\n" +
                 "validity:     " + validity + "\n" +
                 "subject:      " + subject + "\n" +
                 "publicKey:    " + subjectPublicKeyInfo;

        // Extensions are shown only while their field is enabled, for example as left by the last
        // StoreContent.
        if( IsEnable( "extensions" ) ) {
            result += "\n" + "Extension:    " + extensions;
        }
        return result;
    }
}
