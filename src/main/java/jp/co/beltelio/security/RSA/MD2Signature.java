/*
 * Binds the RSA signer to the MD2 digest and its object identifier; building it throws
 * NoSuchAlgorithmException when no provider offers MD2.
 */
package jp.co.beltelio.security.RSA;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import jp.co.beltelio.X209.ObjectID;

public class MD2Signature extends Signature
{
	public MD2Signature()
	throws NoSuchAlgorithmException
	{
		super(	"MD2/RSA",
				new ObjectID(ObjectID.MD2),
				MessageDigest.getInstance("MD2")
			 );
	}
}
