/*
 * Represents the signed body of a CRL, registering each field with its expected tag and whether it
 * is optional. The int version decides which optional fields are written. StoreContent turns
 * version and crlExtensions on or off before the base encoding. LoadContent presets v1, decodes,
 * then sets the same two flags from the decoded version. nextUpdate and revokedCertificates keep
 * whatever enable state the base class gives them.
 */
package jp.co.beltelio.rfc2459;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jp.co.beltelio.X209.AlgorithmIdentifier;
import jp.co.beltelio.X209.Sequence;

/**
 * <pre>
 * RFC2459で定義されるTBSCertListを表現するクラスです。<br>
 *
 * TBSCertList ::= SEQUENCE {
 *   version Version OPTIONAL,
 *      -- if present,must be v2
 *   signature AlgorithmIdentifier,
 *   issuer Name,
 *   thisUpdate Time,
 *   nextUpdate Time OPTIONAL,
 *   revokedCertificates SEQUENCE OF SEQUENCE {
 *     userCertificate CertificateSerialNumber,
 *     revocationDate Time,
 *     crlEntryExtensions Extensions OPTIONAL
 *        -- if present,version must be v2
 *   }  OPTIONAL,
 *   crlExtensions [0] EXPLICIT Extensions OPTIONAL
 *      -- if present,version must be v2
 * }
 * </pre>
 */
public class TBSCertList extends Sequence {

    /**
     * Version numbers as encoded: 0 is v1 and 1 is v2, which is why toString prints version+1.
     */
    public static final int VERSION1 = 0;
    public static final int VERSION2 = 1;
    public static final int DEFAULT_VERSION = VERSION2;
    
    public int version;
    public AlgorithmIdentifier signature;
    public Name issuer;
    public Time thisUpdate;
    public Time nextUpdate;
    public SequenceOfRevokedCertificate revokedCertificates;
    public ExplicitExtensions crlExtensions;

    /**
     * TBSCertListの内容を文字列化します。<br>
     * @return TBSCertListの文字列表現
     */
    public String toString() {
        
        String result;
        
        result = "version:    " + (version+1)+"\n" + 
                 "signature:  " + signature +"\n" +
                 "issuer:     " + issuer +"\n" +
                 "thisUpdate: " + thisUpdate;


        if( IsEnable( "nextUpdate" ) ) {
            result += "\n" + "nextUpdate: " + nextUpdate;
        }

        if( IsEnable( "revokedCertificates" ) ) {
            result += "\n" + "Revoked:\n" + revokedCertificates;
        }

        if( IsEnable( "crlExtensions" ) ) {
            result += "\n" + "Extension:  " + crlExtensions;
        }
        return result;
    }

    public TBSCertList()
    {
        Optional("version", C_UNIVERSAL, TAG(2));
        Require("signature", C_UNIVERSAL, TAG(16));
        Require("issuer", C_UNIVERSAL, TAG(16));
        Require("thisUpdate");
        Optional("nextUpdate");
        Optional("revokedCertificates", C_UNIVERSAL, TAG(16));
        // thisUpdate and nextUpdate are registered without a tag, and crlExtensions sits under
        // context tag [0]. Newly built lists start at v2.
        Optional("crlExtensions", C_CONTEXT_SPECIFIC, TAG(0));

        version = DEFAULT_VERSION;
        signature = new AlgorithmIdentifier();
        issuer = new Name();
        thisUpdate = new Time();
        nextUpdate = new Time();
        revokedCertificates = new SequenceOfRevokedCertificate();
        crlExtensions = new ExplicitExtensions();
    }


    public int StoreContent( OutputStream out )
          throws IOException
    {
        try{
            // v1 writes neither version nor extensions. v2 writes version, and writes
            // crlExtensions only when it has at least one entry. Any other value leaves both flags
            // as they were.
            if(version==VERSION1){
                Disable("version");
                Disable("crlExtensions");
            }
            else if(version==VERSION2){
                Enable("version");
                if( crlExtensions.length() > 0 ){
                    Enable("crlExtensions");
                }
                else{
                    Disable("crlExtensions");
                }
            }
        }catch(Exception e){
            System.err.println("あり得ん話だ");
        }

        return super.StoreContent(out);
    }


    public int LoadContent( InputStream in )
          throws IOException
    {
        // An absent version field means v1.
        version = VERSION1;
        int len = super.LoadContent(in);
        try{
            // After decoding, v2 enables crlExtensions even when the CRL had none. StoreContent
            // re-checks its length before any re-encoding, so an empty set of extensions is not
            // written.
            if(version==VERSION1){
                Disable("version");
                Disable("crlExtensions");
            }else if(version==VERSION2){
                Enable("version");
                Enable("crlExtensions");
            }
        }catch(Exception e){
            System.err.println("あり得ん話だ");
        }
        
        return len;
    }
}
