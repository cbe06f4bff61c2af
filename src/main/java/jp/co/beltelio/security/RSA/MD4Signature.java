/*
 * Binds the RSA signer to the MD4 digest and its object identifier; building it throws
 * NoSuchAlgorithmException when no provider offers MD4.
 */
package jp.co.beltelio.security.RSA;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import jp.co.beltelio.X209.ObjectID;

public class MD4Signature extends Signature
{
	public MD4Signature()
	throws NoSuchAlgorithmException
	{
		super(	"MD4/RSA",
				new ObjectID(ObjectID.MD4),
				MessageDigest.getInstance("MD4")
			 );
	}
}
