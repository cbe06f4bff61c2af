/*
 * Implements a DSA-style signature engine over X9.42 Diffie-Hellman domain parameters for the JCA
 * Signature framework. Initialising for signing or verifying copies p, q and g from the key's
 * parameter spec and keeps either the private exponent x or the public value y. Data then flows
 * through engineUpdate into a shared SHA-1 digest. Signing and verifying both turn that digest
 * into an integer sized to q with getExpandedHashCode, then compute or check the pair (r, s),
 * which travels DER-encoded as a DssSigValue. An init call must come before any update, sign or
 * verify, since the digest and parameters are null until then.
 */
package jp.co.beltelio.security.DH;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.SignatureSpi;

import javax.crypto.KeyAgreement;

import jp.co.beltelio.rfc2459.DssSigValue;

/**
 * Engine state is per instance apart from the static debug flag; one instance holds either a
 * signing or a verifying key at a time, switching whenever an init method runs.
 */
public class X942Signature
    extends SignatureSpi
{
    /**
     * Domain parameters from the key's X942DHParameterSpec: p is the modulus for every modPow, q
     * the order that r, s and the expanded hash are reduced by, and g the base raised to k when
     * signing and to u1 when verifying.
     */
    protected BigInteger                    p = null;
    protected BigInteger                    q = null;
    protected BigInteger                    g = null;
    /**
     * Private exponent used only by engineSign; set by engineInitSign and set to null by
     * engineInitVerify.
     */
    protected BigInteger                    x = null;
    /**
     * Public value used only by engineVerify; the two init methods keep x and y mutually
     * exclusive.
     */
    protected BigInteger                    y = null;
    /**
     * Created on the first init and reused afterwards; each init resets it, so data fed before
     * re-initialising is discarded.
     */
    protected MessageDigest                 md = null;

    /**
     * Algorithm name passed to MessageDigest.getInstance; REQUIRE_HASH_SIZE is its output length
     * in bits and the block width getExpandedHashCode shifts by.
     */
    public static final String              REQUIRE_HASH_METHOD = "SHA1";
    public static final int                 REQUIRE_HASH_SIZE = 160;

    /**
     * Static, so setting it affects every instance: when true, sign and verify ignore the data fed
     * through update, use SAMPLE_HASH_VECTOR as the digest and print intermediate values to
     * standard output.
     */
    public static boolean                   debug = false;
    /**
     * Fixed digest used instead of md.digest() while debug is set.
     */
    public static final byte[]              SAMPLE_HASH_VECTOR = { (byte)0x5f, (byte)0xa2, (byte)0x69, (byte)0xb6,
                                                                0x4b, 0x22, (byte)0x91, 0x22, 0x6f, 0x4c, (byte)0xfe, 0x68,
                                                                (byte)0xec, 0x2b, (byte)0xd1, (byte)0xc6, (byte)0xd4, 0x21,
                                                                (byte)0xe5, 0x2c };
    /**
     * Sample domain parameters and key values, read by main as unsigned big-endian integers to
     * build the test key pair.
     */
    public static final byte[]              SAMPLE_KEY_P = { (byte)0x94, (byte)0x84, (byte)0xe0, 0x45, 0x6c, 0x7f, 0x69,
                                                                0x51, 0x62, 0x3e, 0x56, (byte)0x80, 0x7c, 0x68, (byte)0xe7,
                                                                (byte)0xc5, (byte)0xa9, (byte)0x9e, (byte)0x9e, 0x74, 0x74,
                                                                (byte)0x94, (byte)0xed, (byte)0x90, (byte)0x8c, 0x1d, (byte)0xc4,
                                                                (byte)0xe1, 0x4a, 0x14, (byte)0x82, (byte)0xf5, (byte)0xd2, (byte)0x94,
                                                                0x0c, 0x19, (byte)0xe3, (byte)0xb9, 0x10, (byte)0xbb, 0x11,
                                                                (byte)0xb9, (byte)0xe5, (byte)0xa5, (byte)0xfb, (byte)0x8e, 0x21,
                                                                0x51, 0x63, 0x02, (byte)0x86, (byte)0xaa, 0x06, (byte)0xb8,
                                                                0x21, 0x36, (byte)0xb6, 0x7f, 0x36, (byte)0xdf, (byte)0xd1, (byte)0xd6,
                                                                0x68, 0x5b, 0x79, 0x7c, 0x1d, 0x5a, 0x14, 0x75, 0x1f,
                                                                0x6a, (byte)0x93, 0x75, (byte)0x93, (byte)0xce, (byte)0xbb, (byte)0x97,
                                                                0x72, (byte)0x8a, (byte)0xf0, 0x0f, 0x23, (byte)0x9d, 0x47, (byte)0xf6,
                                                                (byte)0xd4, (byte)0xb3, (byte)0xc7, (byte)0xf0, (byte)0xf4, (byte)0xe6, (byte)0xf6,
                                                                0x2b, (byte)0xc2, 0x32, (byte)0xe1, (byte)0x89, 0x67, (byte)0xbe, 0x7e,
                                                                0x06, (byte)0xae, (byte)0xf8, (byte)0xd0, 0x01, 0x6b, (byte)0x8b, 0x2a,
                                                                (byte)0xf5, 0x02, (byte)0xd7, (byte)0xb6, (byte)0xa8, 0x63, (byte)0x94, (byte)0x83,
                                                                (byte)0xb0, 0x1b, 0x31, 0x7d, 0x52, 0x1a, (byte)0xde, (byte)0xe5,
                                                                0x03, (byte)0x85, 0x27 };
    public static final byte[]              SAMPLE_KEY_Q = { (byte)0x84, 0x4D, (byte)0xdb, (byte)0xC2, (byte)0xa0, 0x63, 0x13, (byte)0xeb,
                                                                (byte)0x98, (byte)0xc5, (byte)0xf7, 0x7C, 0x2C, 0x72, (byte)0xA4, (byte)0x8e,
                                                                (byte)0xC1, 0x46, (byte)0xc0, 0x12, 0x32, 0x28, (byte)0xfb, 0x3F,
                                                                (byte)0xf4, (byte)0xce, 0x1A, 0x1a, (byte)0x90, 0x13, 0x58, (byte)0xa6 };
    public static final byte[]              SAMPLE_KEY_G = { 0x26, (byte)0xa6, 0x32, 0x2c, 0x5a, 0x2b, (byte)0xd4, 0x33,
                                                                0x2b, 0x5c, (byte)0xdc, 0x06, (byte)0x87, 0x53, 0x3f, (byte)0x90,
                                                                0x06, 0x61, 0x50, 0x38, 0x3e, (byte)0xd2, (byte)0xb9, 0x7d,
                                                                (byte)0x81, 0x1c, 0x12, 0x10, (byte)0xc5, 0x0c, 0x53, (byte)0xd4,
                                                                0x64, (byte)0xd1, (byte)0x8e, 0x30, 0x07, 0x08, (byte)0x8c, (byte)0xdd,
                                                                0x3f, 0x0a, 0x2f, 0x2c, (byte)0xd6, 0x1b, 0x7f, 0x57,
                                                                (byte)0x86, (byte)0xd0, (byte)0xda, (byte)0xbb, 0x6e, 0x36, 0x2a, 0x18,
                                                                (byte)0xe8, (byte)0xd3, (byte)0xbc, 0x70, 0x31, 0x7a, 0x48, (byte)0xb6,
                                                                0x4e, 0x18, 0x6e, (byte)0xdd, 0x1f, 0x22, 0x06, (byte)0xeb,
                                                                0x3f, (byte)0xea, (byte)0xd4, 0x41, 0x69, (byte)0xd9, (byte)0x9b, (byte)0xde,
                                                                0x47, (byte)0x95, 0x7a, 0x72, (byte)0x91, (byte)0xd2, 0x09, 0x7f,
                                                                0x49, 0x5c, 0x3b, 0x03, 0x33, 0x51, (byte)0xc8, (byte)0xf1,
                                                                0x39, (byte)0x9a, (byte)0xff, 0x04, (byte)0xd5, 0x6e, 0x7e, (byte)0x94,
                                                                0x3d, 0x03, (byte)0xb8, (byte)0xf6, 0x31, 0x15, 0x26, 0x48,
                                                                (byte)0x95, (byte)0xa8, 0x5c, (byte)0xde, 0x47, (byte)0x88, (byte)0xb4, 0x69,
                                                                0x3a, 0x00, (byte)0xa7, (byte)0x86, (byte)0x9e, (byte)0xda, (byte)0xd1, (byte)0xcd };
    public static final byte[]              SAMPLE_KEY_J = { (byte)0xa3, (byte)0x91, 0x01, (byte)0xc0, (byte)0xa8, 0x6e, (byte)0xa4, 0x4d,
                                                                (byte)0xa0, 0x56, (byte)0xfc, 0x6c, (byte)0xfe, 0x1f, (byte)0xa7, (byte)0xb0,
                                                                (byte)0xcd, 0x0f, (byte)0x94, (byte)0x87, 0x0c, 0x25, (byte)0xbe, (byte)0x97,
                                                                0x76, (byte)0x8d, (byte)0xeb, (byte)0xe5, (byte)0xa4, 0x09, 0x5d, (byte)0xab,
                                                                (byte)0x83, (byte)0xcd, (byte)0x80, 0x0b, 0x35, 0x67, 0x7f, 0x0c,
                                                                (byte)0x8e, (byte)0xa7, 0x31, (byte)0x98, 0x32, (byte)0x85, 0x39, 0x40,
                                                                (byte)0x9d, 0x11, (byte)0x98, (byte)0xd8, (byte)0xde, (byte)0xb8, 0x7f, (byte)0x86,
                                                                (byte)0x9b, (byte)0xaf, (byte)0x8d, 0x67, 0x3d, (byte)0xb6, 0x76, (byte)0xb4,
                                                                0x61, 0x2f, 0x21, (byte)0xe1, 0x4b, 0x0e, 0x68, (byte)0xff,
                                                                0x53, 0x3e, (byte)0x87, (byte)0xdd, (byte)0xd8, 0x71, 0x56, 0x68,
                                                                0x47, (byte)0xdc, (byte)0xf7, 0x20, 0x63, 0x4b, 0x3c, 0x5f,
                                                                0x78, 0x71, (byte)0x83, (byte)0xe6, 0x70, (byte)0x9e, (byte)0xe2, (byte)0x92 };
    public static final byte[]              SAMPLE_KEY_X = { 0x3e, 0x3c, (byte)0xad, (byte)0xac, (byte)0xca, (byte)0x85,
                                                                0x61, 0x59, 0x3B, 0x48, 0x06, (byte)0xeb, 0x72, (byte)0x98,
                                                                0x3E, (byte)0xf9, 0x52, 0x50, (byte)0x95, (byte)0xE9, (byte)0xf2,
                                                                0x37, (byte)0xCA, 0x27, (byte)0x95, 0x2a, (byte)0x8a, (byte)0xcf,
                                                                0x13, 0x4a, (byte)0xd1, 0x27 };
    public static final byte[]              SAMPLE_KEY_Y = { 0x5f, (byte)0xcf, 0x39, (byte)0xad, 0x62, (byte)0xcf, 0x49, (byte)0x8e,
                                                                (byte)0xd1, (byte)0xce, 0x66, (byte)0xe2, (byte)0xb1, (byte)0xe6, (byte)0xa7, 0x01,
                                                                0x4d, 0x05, (byte)0xc2, 0x77, (byte)0xc8, (byte)0x92, 0x52, 0x42,
                                                                (byte)0xa9, 0x05, (byte)0xa4, (byte)0xdb, (byte)0xe0, 0x46, 0x79, 0x50,
                                                                (byte)0xa3, (byte)0xfc, (byte)0x99, 0x3d, 0x3d, (byte)0xa6, (byte)0x9b, (byte)0xa9,
                                                                (byte)0xad, (byte)0xbc, 0x62, 0x1c, 0x69, (byte)0xb7, 0x11, (byte)0xa1,
                                                                (byte)0xc0, 0x2a, (byte)0xf1, (byte)0x85, 0x28, (byte)0xf7, 0x68, (byte)0xfe,
                                                                (byte)0xd6, (byte)0x8f, 0x31, 0x56, 0x22, 0x4d, 0x0a, 0x11,
                                                                0x6e, 0x72, 0x3a, 0x02, (byte)0xaf, 0x0e, 0x27, (byte)0xaa,
                                                                (byte)0xf9, (byte)0xed, (byte)0xce, 0x05, (byte)0xef, (byte)0xd8, 0x59, (byte)0x92,
                                                                (byte)0xc0, 0x18, (byte)0xd7, 0x69, 0x6e, (byte)0xbd, 0x70, (byte)0xb6,
                                                                0x21, (byte)0xd1, 0x77, 0x39, 0x21, (byte)0xe1, (byte)0xaf, 0x7a,
                                                                0x3a, (byte)0xcf, 0x20, 0x0a, (byte)0xb4, 0x2c, 0x69, 0x5f,
                                                                (byte)0xcf, 0x79, 0x67, 0x20, 0x31, 0x4d, (byte)0xf2, (byte)0xc6, (byte)0xed, 0x23,
                                                                (byte)0xbf, (byte)0xc4, (byte)0xbb, 0x1e, (byte)0xd1, 0x71, 0x40, 0x2c,
                                                                0x07, (byte)0xd6, (byte)0xf0, (byte)0x8f, (byte)0xc5, 0x1a };
    /**
     * DER-encoded signature that main checks against the sample public key while debug is set, so
     * verification runs against SAMPLE_HASH_VECTOR.
     */
    public static final byte[]              SAMPLE_ENCODED_SIGNATURE = { 0x30, 0x45, 0x02, 0x21, 0x00, (byte)0xa1, (byte)0xb5, (byte)0xb4,
                                                                (byte)0x90, 0x01, 0x34, 0x6b, (byte)0xa0, 0x31, 0x6a, 0x73,
                                                                (byte)0xf5, 0x7d, (byte)0xf6, 0x5c, 0x14, 0x43, 0x52, (byte)0xd2,
                                                                0x10, (byte)0xbf, (byte)0x86, 0x58, (byte)0x87, (byte)0xf7, (byte)0xbc, 0x6e,
                                                                0x5a, 0x77, (byte)0xff, (byte)0xc3, 0x4b, 0x02, 0x20, 0x59,
                                                                0x40, 0x45, (byte)0xbc, 0x6f, 0x0d, (byte)0xdc, (byte)0xff, (byte)0x9d,
                                                                0x55, 0x40, 0x1e, (byte)0xc4, (byte)0x9e, 0x51, 0x3d, 0x66,
                                                                (byte)0xef, (byte)0xb2, (byte)0xff, 0x06, 0x40, (byte)0x9a, 0x39, 0x68,
                                                                0x75, (byte)0x81, (byte)0xf7, (byte)0xec, (byte)0x9e, (byte)0xbe, (byte)0xa1 };

    public X942Signature()
    {
        super();
    }

    /**
     *  @param  pKey    PrivateKey
     *  @exception  InvalidKeyException
     */
    protected void engineInitSign( final PrivateKey pKey )
        throws InvalidKeyException
    {
        // Any failure, including a key or parameter spec of the wrong class, is rethrown as
        // InvalidKeyException carrying only the original message.
        try
        {
            final X942PrivateKey key = (X942PrivateKey)pKey;
            final X942DHParameterSpec f = (X942DHParameterSpec)key.getParams();

            initParameter( f.getP(), f.getQ(), f.getG() );
            x = key.getX();
            // Clearing y keeps only the signing key in this engine.
            y = null;
        }
        catch( final Exception e )
        {
            throw new InvalidKeyException( e.getMessage() );
        }
    }

    /**
     *  @param  pKey    PublicKey
     *  @exception  InvalidKeyException
     */
    protected void engineInitVerify( final PublicKey pKey )
        throws InvalidKeyException
    {
        // Wrapped like engineInitSign, so a key of the wrong class surfaces as
        // InvalidKeyException.
        try
        {
            final X942PublicKey key = (X942PublicKey)pKey;
            final X942DHParameterSpec f = (X942DHParameterSpec)key.getParams();

            initParameter( f.getP(), f.getQ(), f.getG() );
            // With x dropped, signing needs a fresh initSign before it can run again.
            x = null;
            y = key.getY();
        }
        catch( final Exception e )
        {
            throw new InvalidKeyException( e.getMessage() );
        }
    }

    /**
     * Shared setup for both init paths: stores the domain parameters, makes sure the SHA-1 digest
     * and the inherited appRandom exist, and empties the digest so each sign or verify covers only
     * data fed after the latest init.
     */
    protected void initParameter( final BigInteger aP,
                                  final BigInteger aQ,
                                  final BigInteger aG )
        throws InvalidKeyException
    {
        p = aP;
        q = aQ;
        g = aG;

        if( md == null )
        {
            try
            {
                md = MessageDigest.getInstance( REQUIRE_HASH_METHOD );
            }
            catch( final NoSuchAlgorithmException e )
            {
                // A missing SHA-1 implementation is reported as a key error because
                // InvalidKeyException is the only checked exception the init methods may throw.
                throw new InvalidKeyException( "初期化に失敗" );
            }
        }
        md.reset();

        // appRandom is inherited from SignatureSpi and may already hold a generator passed to the
        // two-argument initSign; one is created only when none was given.
        if( appRandom == null )
        {
            appRandom = new SecureRandom();
        }
    }

    /**
     * Named parameters are not supported; this getter and the setter below reject every name.
     */
    protected Object engineGetParameter( final String param )
        throws InvalidParameterException
    {
        throw new InvalidParameterException( "UNSUPPORTED" );
    }

    protected void engineSetParameter( final String param,
                                       final Object value )
        throws InvalidParameterException
    {
        throw new InvalidParameterException( "UNSUPPORTED" );
    }

    /**
     * Checks a DER-encoded (r, s) pair with the DSA verification equation: w = s^-1 mod q, u1 =
     * m·w mod q, u2 = r·w mod q, v = (g^u1 · y^u2 mod p) mod q; the signature holds when v equals
     * r. The digest is consumed before the pair is parsed, so an undecodable buffer still ends the
     * current message.
     */
    protected boolean engineVerify( final byte[] buffer )
        throws SignatureException
    {
        // md.digest() also resets the digest, leaving it ready for the next message.
        final BigInteger m = getExpandedHashCode();
        // A buffer that cannot be decoded throws SignatureException rather than returning false.
        final DssSigValue sign = getDssSignValue( buffer );

        // Rejecting r or s outside 1..q-1 returns false before s = 0 could make modInverse throw.
        if( sign.r == null || sign.s == null
            || sign.r.signum() <= 0 || sign.r.compareTo( q ) >= 0
            || sign.s.signum() <= 0 || sign.s.compareTo( q ) >= 0 )
            return false;

        final BigInteger w = sign.s.modInverse( q );
        final BigInteger u1 = m.multiply( w ).mod( q );
        final BigInteger u2 = sign.r.multiply( w ).mod( q );
        // Both powers are taken mod p, their product is reduced mod p and then mod q, so v lies in
        // the same range as r.
        final BigInteger v = g.modPow( u1, p ).multiply( y.modPow( u2, p ) ).mod( p ).mod( q );
        if( debug )
        {
            System.out.println( "v = " + v.toString( 16 ) );
            System.out.println( "r = " + sign.r.toString( 16 ) );
        }

        if( v.compareTo( sign.r ) == 0 )
            return true;
        else
            return false;
    }

    /**
     * Turns the digest into an integer m matched to the bit length L of q. A longer q chains
     * further hashes: each round hashes the previous hash and appends its 160 bits below m, then
     * the value is shifted right so at most L-1 bits remain. Example: L = 256 gives n = 1, one
     * extra round makes m 320 bits, n becomes 2 and the shift is 2·160 - 256 + 1 = 65, leaving 255
     * bits, so m < 2^255 ≤ q.
     */
    protected BigInteger getExpandedHashCode()
    {
        byte    hash[] = null;

        // While debug is set md.digest() is not called here, so the fed data does not affect m.
        if( debug )
            hash = SAMPLE_HASH_VECTOR;
        else
            hash = md.digest();
        BigInteger m = byteArrayToBigInteger( hash );
        if( debug )
            System.out.println( "m[0] = " + m.toString( 16 ) );

        final int L = q.bitLength();
        // n counts the full 160-bit blocks in L; for L = 1024, n = 6 rounds give 1120 bits, and
        // the final shift of 7·160 - 1024 + 1 = 97 leaves 1023.
        int n = L / REQUIRE_HASH_SIZE;

        // When L is 160 or less m keeps all 160 bits and may exceed q; engineSign and engineVerify
        // reduce it mod q in their arithmetic.
        if( L > REQUIRE_HASH_SIZE )
        {
            for( int i = 0; i < n; i++ )
            {
                // Hashing a copy of the previous hash after a reset makes each round SHA-1 of the
                // previous round's output alone.
                final byte[]    copyed = new byte[hash.length];

                System.arraycopy( hash, 0, copyed, 0, hash.length );

                md.reset();
                md.update( copyed );

                hash = md.digest();

                // Shifting by 160 before adding puts the new hash in the low bits, which it fills
                // exactly because a SHA-1 output converts to at most 160 bits.
                m = m.shiftLeft( REQUIRE_HASH_SIZE );
                m = m.add( byteArrayToBigInteger( hash ) );
                if( debug )
                    System.out.println( "m[" + (i + 1) + "] = " + m.toString( 16 ) );
            }

            // m now spans n + 1 blocks, so the shift keeps its top L - 1 bits.
            n++;
            m = m.shiftRight( n * REQUIRE_HASH_SIZE - L + 1 );
        }
        if( debug )
            System.out.println( "m = " + m.toString( 16 ) );

        return m;
    }

    /**
     * Prepends a zero byte so the BigInteger constructor reads the array as unsigned: {0xff}
     * becomes {0x00, 0xff}, which is 255 rather than -1. An empty array becomes {0x00}, which is
     * zero.
     */
    protected BigInteger byteArrayToBigInteger( final byte[] hash )
    {
        final byte[]    image = new byte[hash.length + 1];

        System.arraycopy( hash, 0, image, 1, hash.length );

        return new BigInteger( image );
    }

    /**
     * Parses DER bytes into a DssSigValue; any decoding error becomes a SignatureException with no
     * message, and an error while closing the in-memory stream is ignored.
     */
    protected DssSigValue getDssSignValue( final byte[] der )
        throws SignatureException
    {
        final DssSigValue value = new DssSigValue();
        final InputStream in = new ByteArrayInputStream( der );

        try
        {
            value.Load( in );
        }
        catch( final Exception e )
        {
            throw new SignatureException();
        }
        finally
        {
            try
            {
                in.close();
            }
            catch( final Throwable t )
            {
                ;
            }
        }

        return value;
    }

    /**
     * Produces a DSA-style signature over the current digest and writes its encoding into buffer
     * at offset, returning the number of bytes written. Requires a prior engineInitSign so that x,
     * p, q and g are set.
     */
    protected int engineSign( final byte[] buffer,
                              final int offset,
                              final int length )
        throws SignatureException
    {
        final BigInteger m = getExpandedHashCode();
        BigInteger   r = null;
        BigInteger   s = null;

        // Draws nonces until one gives nonzero r and s; k has q.bitLength() random bits, so it can
        // be zero or not below q, and those cases are retried.
        while( true )
        {
            final BigInteger k = new BigInteger( q.bitLength(), appRandom );

            BigInteger k1 = null;

            try
            {
                // Taken before the range check: k = 0, or a k sharing a factor with q, makes
                // modInverse throw, which also sends the loop round again.
                k1 = k.modInverse( q );
            }
            catch( final Exception e )
            {
                continue;   // modInverse 失敗
            }
            if( k.signum() <= 0 || k.compareTo( q ) >= 0 )
                continue;

            // r = (g^k mod p) mod q; a zero r or s would fail engineVerify's range check, so a new
            // k is drawn.
            r = g.modPow( k, p ).mod( q );
            if( r.compareTo( BigInteger.ZERO ) == 0 )
                continue;

            // s = k^-1 (m + x·r) mod q, the value engineVerify inverts as w.
            s = m.add( x.multiply( r ) ).multiply( k1 ).mod( q );
            if( s.compareTo( BigInteger.ZERO ) == 0 )
                continue;

            break;
        }

        final DssSigValue sign = new DssSigValue( r, s );
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[]  der = null;

        try
        {
            sign.Store( out );
        }
        catch( final Exception e )
        {
        }
        finally
        {
            try
            {
                out.close();
            }
            catch( final Throwable t )
            {
            }
        }

        der = out.toByteArray();

        // The caller must size buffer so that offset plus the encoded length fits; only length is
        // compared here.
        if( length < der.length )
            throw new SignatureException( "Buffer size is too small" );
        System.arraycopy( der, 0, buffer, offset, der.length );

        return der.length;
    }

    /**
     * Allocates three bytes per eight bits of q, then trims to the encoded length. For a 256-bit q
     * that is 96 bytes, while a DER SEQUENCE of two 256-bit INTEGERs needs at most 2 + 2·(2 + 33)
     * = 72 bytes, counting a possible leading zero byte on each.
     */
    protected byte[] engineSign()
        throws SignatureException
    {
        byte buffer[] = new byte[q.bitLength() / 8 * 3];
        int len = engineSign( buffer, 0, buffer.length );
        byte result[] = new byte[len];
        System.arraycopy( buffer, 0, result, 0, len );

        return result;
    }

    /**
     * Feeds message bytes into the shared digest; md is null until an init method runs, so updates
     * must follow init.
     */
    protected void engineUpdate( final byte[] src,
                                 final int srcOffset,
                                 final int srcLen )
    {
        md.update( src, srcOffset, srcLen );
    }

    /**
     * Single bytes go through the array form, so md has only one entry point.
     */
    protected void engineUpdate( final byte src )
    {
        final byte[]    buf = new byte[1];

        buf[0] = src;

        engineUpdate( buf, 0, 1 );
    }

    /**
     * Self-test with debug on: signs the fixed sample digest with the sample private key and
     * prints the signature, checks SAMPLE_ENCODED_SIGNATURE against the sample public key, then
     * builds a second key pair from a random 256-bit exponent and compares the keys returned by a
     * DH KeyAgreement run in each direction.
     */
    public static void main( final String[] argv )
        throws Exception
    {
        // No update calls follow; with debug set the fixed hash vector serves as the digest for
        // both sign and verify.
        debug = true;

        final PrivateKey privateKey = new X942PrivateKey( new BigInteger( 1, SAMPLE_KEY_P ),
                                                new BigInteger( 1, SAMPLE_KEY_Q ),
                                                new BigInteger( 1, SAMPLE_KEY_J ),
                                                new BigInteger( 1, SAMPLE_KEY_G ),
                                                new BigInteger( 1, SAMPLE_KEY_X ) );
        final PublicKey publicKey = new X942PublicKey( new BigInteger( 1, SAMPLE_KEY_P ),
                                                new BigInteger( 1, SAMPLE_KEY_Q ),
                                                new BigInteger( 1, SAMPLE_KEY_J ),
                                                new BigInteger( 1, SAMPLE_KEY_G ),
                                                new BigInteger( 1, SAMPLE_KEY_Y ) );

        // Obtained by name through the installed providers rather than constructed directly, so
        // the engine used is whichever is registered as X9.42-DH.
        final Signature signer = Signature.getInstance( "X9.42-DH" );

        signer.initSign( privateKey );

        final byte[] sign = signer.sign();
        // Signum 1 reads the signature bytes as one unsigned number, used only for hex printing.
        final BigInteger number = new BigInteger( 1, sign );

        System.out.println( "number = " + number.toString( 16 ) );
        // The same Signature object is re-initialised; initParameter resets the digest and x is
        // dropped.
        signer.initVerify( publicKey );
        if( signer.verify( SAMPLE_ENCODED_SIGNATURE ) )
            System.out.println( "OK" );
        else
            System.out.println( "NG" );

        // y = g^x mod p gives the second party a matching key pair under the same p, q and g.
        final BigInteger    x = new BigInteger( 256, new SecureRandom() );
        final BigInteger    y = new BigInteger( 1, SAMPLE_KEY_G ).modPow( x, new BigInteger( 1, SAMPLE_KEY_P ) );

        PrivateKey otherPrivateKey = new X942PrivateKey( new BigInteger( 1, SAMPLE_KEY_P ),
                                                new BigInteger( 1, SAMPLE_KEY_Q ),
                                                new BigInteger( 1, SAMPLE_KEY_J ),
                                                new BigInteger( 1, SAMPLE_KEY_G ),
                                                x );
        PublicKey otherPublicKey = new X942PublicKey( new BigInteger( 1, SAMPLE_KEY_P ),
                                                new BigInteger( 1, SAMPLE_KEY_Q ),
                                                new BigInteger( 1, SAMPLE_KEY_J ),
                                                new BigInteger( 1, SAMPLE_KEY_G ),
                                                y );

        System.out.println( "E private = " + privateKey );
        System.out.println( "E public  = " + publicKey );
        System.out.println( "R private = " + otherPrivateKey );
        System.out.println( "R public  = " + otherPublicKey );

        // Each direction re-inits the same KeyAgreement with one party's private key and passes
        // the other's public key; the two returned keys are compared with equals and the result
        // goes to standard error.
        final KeyAgreement method = KeyAgreement.getInstance( "DH" );

        method.init( privateKey );
        final Key sharedSecret1 = method.doPhase( otherPublicKey, false );

        method.init( otherPrivateKey );
        final Key sharedSecret2 = method.doPhase( publicKey, false );

        System.out.println( "sharedSecret1 = " + sharedSecret1 );
        System.out.println( "sharedSecret2 = " + sharedSecret2 );
        if( sharedSecret1.equals( sharedSecret2 ) )
            System.err.println( "KeyAgreement was successed" );
        else
            System.err.println( "KeyAgreement was failed" );
    }

}
