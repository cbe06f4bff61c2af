/*
 * Binds the RSA signer to the MD5 digest and its object identifier; building it throws
 * NoSuchAlgorithmException when no provider offers MD5.
 */
package jp.co.beltelio.security.RSA;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import jp.co.beltelio.X209.ObjectID;

public class MD5Signature extends Signature
{
	public MD5Signature()
	throws NoSuchAlgorithmException
	{
		super(	"MD5/RSA",
				new ObjectID(ObjectID.MD5),
				MessageDigest.getInstance("MD5")
			 );
	}
}
