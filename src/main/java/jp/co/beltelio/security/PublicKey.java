package jp.co.beltelio.security;

import java.io.ByteArrayOutputStream;

import jp.co.beltelio.X209.X209Object;
import jp.co.beltelio.rfc2459.SubjectPublicKeyInfo;

/**
 * Base of the RSA and DSA public keys: encoded as an X.509 SubjectPublicKeyInfo.
 */
public abstract class PublicKey implements java.security.PublicKey
{
	/**
	 * Matches getEncoded, which writes a SubjectPublicKeyInfo.
	 */
	public String getFormat()					{ return "X.509";	}

	public byte[] getEncoded()
	{
		try
		{
			// Any failure gives null rather than an exception, so callers of getEncoded must
			// check.
			X209Object				obj		= new SubjectPublicKeyInfo( this );
			ByteArrayOutputStream	stream	= new ByteArrayOutputStream();
			obj.Store(stream);
			stream.close();
			return stream.toByteArray();
		}
		catch (Exception e) { return null; }
	}
}
