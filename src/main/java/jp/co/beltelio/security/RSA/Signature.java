/*
 * Signs and verifies RSA in the PKCS #1 block-type-1 style. Bytes from update feed a
 * MessageDigest; signing wraps the digest in a DER DigestInfo tagged with the subclass's hash OID,
 * pads it to the modulus length and raises it to the private exponent. Verifying undoes this with
 * the public exponent and compares the digests. Each init clears the other key, so only the mode
 * of the latest init works.
 */
package jp.co.beltelio.security.RSA;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;

import jp.co.beltelio.PKCS1.DigestInfo;
import jp.co.beltelio.X209.ObjectID;

public class Signature extends SignatureSpi
{
	private MessageDigest		hashMethod;
	private ObjectID			hashOID;

	private RSAPublicKey	publicKey;
	private RSAPrivateKey	privateKey;
	
	/**
	 * These are the byte values of the padded block: 0x00, 0x01, a run of 0xFF, then a 0x00
	 * terminator before the DigestInfo.
	 */
	static final byte PKCS1_EB_HEAD         = 0x00;
	static final byte PKCS1_EB_TYPE_SECRET  = 0x01;
	static final byte PKCS1_EB_PAD          = (byte)0xff;
	static final byte PKCS1_EB_PAD_TERMINATER = 0x00;
	
	protected Signature()
	{
		super();
	}

	protected Signature(String name, ObjectID oid, MessageDigest hash)
	{
		super();
		hashMethod		= hash;
		hashOID			= oid;
		publicKey		= null;
		privateKey		= null;
	}
	
	protected void engineInitVerify(java.security.PublicKey publickey)
	{
		publicKey = (RSAPublicKey)publickey;
		privateKey = null;
		// The reset drops any bytes hashed before init, so a result covers only the data given
		// after it.
		hashMethod.reset();
	}

	protected void engineInitSign(java.security.PrivateKey privatekey)
	{
		publicKey = null;
		privateKey = (RSAPrivateKey)privatekey;
		hashMethod.reset();
	}

	protected void engineUpdate(byte data)
	{
		byte[] image = new byte[1];
		image[0] = data;
		engineUpdate(image, 0, 1);
	}

	protected void engineUpdate(byte[] image, int offset, int length)
	{
		hashMethod.update(image, offset, length);
	}

	protected byte[] engineSign() 
	throws SignatureException
	{
		// digest() also resets the hash, so the next signature starts from empty input.
		byte[] fixed = CreateDigestInfo(hashMethod.digest());
		// This is the modulus size in whole bytes, rounded up: a 2048-bit modulus gives (2048 + 7)
		// / 8 = 256.
		int length = privateKey.getModulus().bitLength();
		length += 7;
		length /= 8;
		fixed = CreatePrivateKeyPacketBlock(fixed, length);

		// CRT keys take the path through their prime factors; any other RSAPrivateKey uses one
		// modPow over the modulus.
		if (privateKey instanceof RSAPrivateCrtKey)
		{
			return encode((RSAPrivateCrtKey)privateKey, fixed);
		}
		else
		{
			return encode(privateKey, fixed);
		}
	}

	private byte[] CreateDigestInfo(byte[] hash)
	{
		DigestInfo				info	= new DigestInfo();
		ByteArrayOutputStream	stream	= new ByteArrayOutputStream();

		info.digestAlgorithm.algorithm = hashOID;
		try
		{
			// parameters: universal class, NULL type
			info.digestAlgorithm.Enable("parameters");
			info.digestAlgorithm.parameters.Class(0);
			info.digestAlgorithm.parameters.Type(5);
		}
		catch (Exception e) {}
		info.digest = hash;

		try { info.Store(stream); }
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}

		return stream.toByteArray();
	}
	private byte[] ProcessDigestInfo(byte[] src)
	{
		ByteArrayInputStream	stream	= new ByteArrayInputStream(src);
		DigestInfo				info	= new DigestInfo();

		try { info.Load(stream); }
		catch (Exception e) { return null; }

		// Trailing bytes after the DigestInfo, or an OID other than this signer's hash, reject the
		// signature.
		if (stream.available() != 0) return null;

		if (!(info.digestAlgorithm.algorithm.equals(hashOID))) return null;

		return info.digest;
	}

	protected boolean engineVerify(byte[] signature)
	throws SignatureException
	{
		byte[] sign = hashMethod.digest();
		byte[] hash = null;
		byte[] block = null;

		// Each step returns null on malformed input, and the method turns that into false rather
		// than an exception.
		block = encode(publicKey, signature);
		if (block == null) return false;
		block = ProcessPrivateKeyPacketBlock(block);
		if (block == null) return false;
		hash = ProcessDigestInfo(block);
		if (hash == null) return false;

		if (hash.length != sign.length) return false;
		for (int i = 0; i < hash.length; i++)
		{
			if (hash[i] != sign[i]) return false;
		}
		return true;
	}

	@SuppressWarnings("deprecation")
	protected void engineSetParameter(String name, Object params)
	{
	}	

	protected void engineSetParameter(AlgorithmParameterSpec params)
	{
	}

	protected Object engineGetParameter(String name)
	{
		return null;
	}

	protected byte[] encode(RSAPublicKey pubKey, byte[] data)
	throws SignatureException
	{
		BigInteger		block	= new BigInteger(new byte[1]);
		byte[]			dummy	= new byte[2];
		BigInteger		result;

		int length = pubKey.getModulus().bitLength();
		length += 7;
		length /= 8;

		dummy[0] = 0;

		// Reads data as an unsigned big-endian number. Each byte is prefixed with 0x00 so
		// BigInteger sees it as positive, so 0xFF adds 255, not -1.
		for ( int i = 0 ; i < data.length ; i++ )
		{
			block = block.shiftLeft(8);
			dummy[1] = data[i];
			block = block.add(new BigInteger(dummy));
		}
		result = block.modPow(pubKey.getPublicExponent(), pubKey.getModulus());
		return fixedBlock(result, length);
	}

	protected byte[] encode(RSAPrivateKey privKey, byte[] data)
	throws SignatureException
	{
		BigInteger		block	= new BigInteger(new byte[1]);
		byte[]			dummy	= new byte[2];
		BigInteger		result;

		int length = privKey.getModulus().bitLength();
		length += 7;
		length /= 8;
		dummy[0] = 0;

		for ( int i = 0 ; i < data.length ; i++ )
		{
			block = block.shiftLeft(8);
			dummy[1] = data[i];
			block = block.add(new BigInteger(dummy));
		}
		result = block.modPow(privKey.getPrivateExponent(), privKey.getModulus());
		return fixedBlock(result, length);
	}

	protected byte[] encode(RSAPrivateCrtKey privKey, byte[] data)
	throws SignatureException
	{
		BigInteger		block	= null;
		BigInteger		result	= null;
		BigInteger		k		= null;
		BigInteger		xp		= null;
		BigInteger		xq		= null;
		byte[]			dummy	= null;

		int length = privKey.getModulus().bitLength();
		length += 7;
		length /= 8;

		dummy = new byte[length + 1];
		dummy[0] = 0;
		// Unlike the other encode methods, this one reads exactly the modulus byte length from
		// data, which engineSign supplies as a padded block of that size.
		System.arraycopy(data, 0, dummy, 1, length);
		block = new BigInteger(dummy);

		// Exponentiates separately mod p and mod q with the reduced exponents, then recombines
		// them as h = U*(xp - xq) mod p and result = xq + h*q, with U = q^-1 mod p.
		xp = block.mod(privKey.getPrimeP());
		xp = xp.modPow(privKey.getPrimeExponentP(), privKey.getPrimeP());
		xq = block.mod(privKey.getPrimeQ());
		xq = xq.modPow(privKey.getPrimeExponentQ(), privKey.getPrimeQ());
		k = xq.mod(privKey.getPrimeP());
		// Adding p when xp < xq mod p keeps the difference non-negative before it is multiplied by
		// U.
		if (xp.compareTo(k) < 0)
		{
			xp = xp.subtract(k);
			xp = xp.add(privKey.getPrimeP());
		}
		else xp = xp.subtract(k);
		k = privKey.getCrtCoefficient().multiply(xp);
		k = k.mod(privKey.getPrimeP());

		result = k.multiply(privKey.getPrimeQ());
		result = result.add(xq);
		return fixedBlock(result, length);
	}

	private static byte[] fixedBlock(BigInteger src, int length)
	{
		return fixedBlock(src.toByteArray(), length);
	}
	/**
	 * Forces the array to exactly length bytes, aligned to the right. Longer input loses its
	 * leading bytes, as when a 129-byte toByteArray with a sign byte meets a 128-byte modulus.
	 * Shorter input is padded on the left with zeros.
	 */
	private static byte[] fixedBlock(byte[] source, int length)
	{
		byte[]		result	= new byte[length];
		if (result.length == source.length)
			System.arraycopy(source, 0, result, 0, source.length);
		else if (result.length < source.length )
			System.arraycopy(	source, source.length - result.length,
	                          	result, 0, result.length);
		else
			System.arraycopy(	source, 0,
	                          	result,result.length - source.length,
	                           	source.length);
		return result;
	}
  	
	private byte[] CreatePrivateKeyPacketBlock( byte[] src, int length )
	{
		// The block needs room for the 2 header bytes, at least 7 padding bytes and the
		// terminator, so a larger src gives null.
		if( src.length > length - 10 )	return null;

		byte[] result = new byte[length];
		int offset = length - src.length;
	    byte[] pad = new byte[1];

		for( int i = 0 ; i < length ; i++ )
			result[i] = PKCS1_EB_PAD;
		result[0] = PKCS1_EB_HEAD;
		result[1] = PKCS1_EB_TYPE_SECRET;
		// With length 128 and a 35-byte src, offset is 93: 0xFF fills indices 2 to 91, 0x00 sits
		// at 92, and src fills 93 to 127.
		result[offset - 1] = PKCS1_EB_PAD_TERMINATER;

		System.arraycopy( src, 0, result, offset, src.length);

		return result;
	}

	private byte[] ProcessPrivateKeyPacketBlock( byte[] src )
	{
		if(src == null || src.length < 11)				return null;
		if(src[0] != PKCS1_EB_HEAD)						return null;
		if(src[1] != PKCS1_EB_TYPE_SECRET)				return null;

		int i = 2;
		while( i < src.length && src[i] == PKCS1_EB_PAD )
			i++;
		if( i >= src.length || src[i] != PKCS1_EB_PAD_TERMINATER )	return null;
		// A terminator at index 9 or later means at least 7 bytes of 0xFF, the same minimum the
		// signing side writes.
		if( i < 9 )										return null;

		i++;
		int length = src.length - i;
		byte[] result = new byte[length];
		System.arraycopy( src, i, result, 0, length );
		return result;
	}
}
