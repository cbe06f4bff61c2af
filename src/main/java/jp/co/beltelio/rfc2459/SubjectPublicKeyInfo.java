/*
 * Pairs an algorithm identifier with a bit string holding the encoded public key, and converts
 * between that form and java.security public keys. Building from a key encodes an RSA, DSA or
 * X9.42 DH key structure into the bit string and sets the matching OID with any domain parameters.
 * getPublicKey reads the OID, decodes the parameters and key bytes, and builds the library's key
 * object. getKeyIdentifier hashes the key bytes with SHA-1 into a 160-bit or 64-bit identifier.
 * Both constructors run init first, so both fields are registered and non-null.
 */
package jp.co.beltelio.rfc2459;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.interfaces.DSAParams;

import jp.co.beltelio.PKCS1.RSAPublicKey;
import jp.co.beltelio.X209.AlgorithmIdentifier;
import jp.co.beltelio.X209.BitString;
import jp.co.beltelio.X209.ObjectID;
import jp.co.beltelio.X209.Sequence;
import jp.co.beltelio.X209.X209Object;
import jp.co.beltelio.security.DH.X942DHParameterSpec;
import jp.co.beltelio.security.DH.X942PublicKey;

/**
 * RSA/DSA/DHの公開鍵を表すクラスです<br>
 *
 *
 * <pre><code>
 *    SubjectPublicKeyInfo  ::=  SEQUENCE  {
 *         algorithm            AlgorithmIdentifier,
 *         subjectPublicKey     BIT STRING  }
 * </code></pre>
 * 
 * subjectPublicKeyは、X509の範疇では自由形式であれば何でもよい。
 * <pre><code>
 * RSA     []PKCS#1#RSAPublicKey   RFC2459#PKIXPKCS1
 * DSA     DSS::DSAPublicKey       FIPS-186 DSS
 * DH      DH::DHPublicKey         ANSI-X942 DH
 * 
 * public PublicKey getPublicKey(); 公開鍵形式で返します
 * public byte[] getKeyIdentifier( int NoBits ); 公開鍵形式でKID用のバイナリを構築します。
 </code></pre>
 * 
 */
public class SubjectPublicKeyInfo
  extends Sequence 
{
    public AlgorithmIdentifier algorithm; 
    public BitString subjectPublicKey;

    public final static String HASH_ALGORITHM_NAME = "SHA1";
    public final static int KEY_ID_LENGTH_160 = 160;
    /**
     * Holds 64; passing it to getKeyIdentifier yields an 8-byte identifier.
     */
    public final static int KEY_ID_LENGTH_60 = 64;

    protected static final byte KEY_ID_LENGTH_60_MAGIC = (byte)0x40;
    protected static final byte KEY_ID_LENGTH_60_MASK = (byte)0x0f;

    public byte[] getKeyIdentifier( int NoBits ) {

        MessageDigest digester = null;
        byte uIDByte[] = subjectPublicKey.getBytes();
        try{
            digester = MessageDigest.getInstance( HASH_ALGORITHM_NAME );
        } catch( NoSuchAlgorithmException nsae ) {
            return null;
        }
        digester.reset();
        // The digest covers only the bit string's bytes and not the algorithm identifier, so the
        // same key bytes under different parameters give the same identifier.
        byte[] digest = digester.digest(uIDByte);
        
        if( NoBits == KEY_ID_LENGTH_160 )
            return digest;

        // Takes the last 8 of the 20 digest bytes and replaces the top four bits of the first one
        // with 0100. For example, 0xA7 & 0x0f = 0x07, then | 0x40 = 0x47. Any size other than 160
        // or 64 returns null, as does a missing SHA1 provider.
        if( NoBits == KEY_ID_LENGTH_60 ) {
            byte[] uIDResult=new byte[8];
            System.arraycopy( digest, digest.length-uIDResult.length, uIDResult, 0, uIDResult.length );
            uIDResult[0] &= KEY_ID_LENGTH_60_MASK;
            uIDResult[0] |= KEY_ID_LENGTH_60_MAGIC;
            return uIDResult;
        }
        return null;
    }

    /**
     * 構築された公開鍵から、スタイルを合わせて返す
     */
    public PublicKey getPublicKey() {
       
        // Dispatch is by algorithm OID only. An unknown OID is reported on standard error and null
        // is returned.
        if( algorithm.algorithm.equals( ObjectID.RSA ) )
            return getRSAPublicKey();
        else if( algorithm.algorithm.equals( ObjectID.DSA ) )
            return getDSAPublicKey();
        else if( algorithm.algorithm.equals( ObjectID.DH ) )
            return getDHPublicKey();
        else {
            System.err.println("Unknown PublicKey " + algorithm.algorithm );
            return null;
        }
    }
    
    /**
     * 構築された公開鍵から、RSAの公開鍵を返す
     */
    private PublicKey getRSAPublicKey() {
       
        byte[] array = null;
        InputStream is = null;
        RSAPublicKey key = null;
        
        try {
            // The bit string content is read as a complete PKCS#1 RSAPublicKey encoding; any
            // failure returns null.
            array = subjectPublicKey.getBytes();
            is = new ByteArrayInputStream( array );
            key = new RSAPublicKey();
            key.Load( is );
            return new jp.co.beltelio.security.RSA.PublicKey( key.modulus, key.publicExponent );
        } catch( Exception ex ) {
          return null;
        }
    }

    /**
     * 構築された公開鍵から、DSAの公開鍵を返す
     */
    private PublicKey getDSAPublicKey() {
       
        DSAParms parms = null;
        DSAPublicKey key = null;
        byte[] array = null;
        InputStream is = null;
        
        try {
            parms = new DSAParms();
            key = new DSAPublicKey();
            array = algorithm.parameters.getBytes();
            is = new ByteArrayInputStream( array );
            // Parameter bytes are loaded with LoadContent, as content only, while the key bytes
            // are loaded with Load and must carry their own tag and length.
            parms.LoadContent( is );
            array = subjectPublicKey.getBytes();
            is = new ByteArrayInputStream( array );
            key.Load( is );
            return new jp.co.beltelio.security.DSA.PublicKey( key.Y, parms.P, parms.Q, parms.G );
        } catch( Exception ex ) {
            ex.printStackTrace();
            return null;
        }
    }


    /**
     * 構築された公開鍵から、DHの公開鍵を返す
     */
    private PublicKey getDHPublicKey() {
       
        DomainParameters parms = null;
        DHPublicKey key = null;
        byte[] array = null;
        InputStream is = null;
        
        try {
            parms = new DomainParameters();
            key = new DHPublicKey();
            array = algorithm.parameters.getBytes();
            is = new ByteArrayInputStream( array );
            parms.LoadContent( is );
            array = subjectPublicKey.getBytes();
            is = new ByteArrayInputStream( array );
            key.Load( is );
            // j is optional in the domain parameters. When it was not decoded, the key is built
            // with null in its place.
            if(parms.IsEnable("j"))
              return new X942PublicKey( parms.p, parms.q, parms.j, parms.g, key.getInteger() );
            else
              return new X942PublicKey( parms.p, parms.q, null, parms.g, key.getInteger() );
        } catch( Exception ex ) {
            ex.printStackTrace();
            return null;
        }
    }

    public SubjectPublicKeyInfo() {
        init();
    }

    /**
     * 公開鍵からSubjectPublicKeyInfoを構築する。
     * RSA/DSA/X9.42 DHの公開鍵に対応する。
     */
    public SubjectPublicKeyInfo( PublicKey key ) {
        String type = key.getAlgorithm();
        X209Object publickey = null;

        init();

        // RSA and DSA are recognised by algorithm name, and DH by its class. For any other key,
        // publickey stays null and the exception from Store is printed. The object then keeps
        // init's empty algorithm and gets an empty bit string.
        if( type.compareTo("RSA") == 0 ) {
            java.security.interfaces.RSAPublicKey rsakey = (java.security.interfaces.RSAPublicKey)key;
            algorithm = new AlgorithmIdentifier(ObjectID.RSA);
            publickey = new RSAPublicKey(rsakey.getModulus(), rsakey.getPublicExponent());
        } else if( type.compareTo("DSA") == 0 ) {
            java.security.interfaces.DSAPublicKey dsakey = (java.security.interfaces.DSAPublicKey)key;
            DSAParams dsaparam = dsakey.getParams();
            algorithm = new AlgorithmIdentifier(ObjectID.DSA, new DSAParms(dsaparam.getP(),dsaparam.getQ(),dsaparam.getG()));
            publickey = new DSAPublicKey(dsakey.getY());
        } 
        else if( key instanceof X942PublicKey ) {
            X942PublicKey dhkey = (X942PublicKey)key;
            publickey = new DHPublicKey( dhkey.getY() );
            X942DHParameterSpec param = (X942DHParameterSpec)dhkey.getParams();
            algorithm = new AlgorithmIdentifier(ObjectID.DH, new DomainParameters( param.getP(), param.getG(), param.getQ(), param.getJ(), null ) );
        } 
        
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        try {
            publickey.Store(image);
        } catch (Exception e) {
            System.out.println("SubjectPublicKeyInfo()" + e);
        } finally {
            try{
                image.close();
            } catch (Exception e) {
            }
        }
        // The whole encoding, including tag and length, becomes the bit string's content, which is
        // what the getters' Load calls read back.
        subjectPublicKey=new BitString( image.toByteArray() );
    }

    /**
     * 構築中にライブラリ内で必要となる処理
     */
    private void init() {
        // Registers algorithm as a SEQUENCE and subjectPublicKey as a BIT STRING. Both fields get
        // empty objects so decoding has targets and toString does not meet null.
        Require("algorithm", C_UNIVERSAL, TAG(16));
        Require("subjectPublicKey", C_UNIVERSAL, TAG(3));

        // メモリに実体を割り付けておく
        algorithm =  new AlgorithmIdentifier();
        subjectPublicKey = new BitString();
    }
    
    public String toString() {
        return algorithm.toString() + " type public key";
    }
}
