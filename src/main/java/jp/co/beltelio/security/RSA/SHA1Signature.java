/*
 * Binds the RSA signer to SHA-1, requested under the standard alias "SHA", and to its object
 * identifier; building it fails when no provider offers it.
 */
package jp.co.beltelio.security.RSA;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import jp.co.beltelio.X209.ObjectID;

public class SHA1Signature extends Signature
{
	public SHA1Signature()
	throws NoSuchAlgorithmException
	{
		super(	"RSA/SHA",
				new ObjectID(ObjectID.SHA1),
				MessageDigest.getInstance("SHA")
			 );
	}
}
