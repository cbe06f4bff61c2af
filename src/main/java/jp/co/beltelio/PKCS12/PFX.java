/*
 * Models the PFX structure as a Sequence with a required version and authSafe and an optional
 * macData, and reads or builds its authenticated safe. Mode() maps the authSafe content type to an
 * integrity mode, and Mode(int) sets it; both accept only the data and signedData types. Reading
 * an AuthenticatedSafe works only when the content type is data, and loads it from the ContentInfo
 * bytes. Writing one derives a password key through CipherMap, stores the safe's encoding as data
 * content, then computes a MAC over those bytes and fills and enables macData.
 */
package jp.co.beltelio.PKCS12;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import jp.co.beltelio.PKCS7.ContentInfo;
import jp.co.beltelio.PKCS7.PKCS7Exception;
import jp.co.beltelio.X209.AlgorithmIdentifier;
import jp.co.beltelio.X209.ObjectID;
import jp.co.beltelio.X209.ObjectUnavailableException;
import jp.co.beltelio.X209.Sequence;
import jp.co.beltelio.crypto.CipherMap;
import jp.co.beltelio.crypto.factory.SaltedKey;

/**
 *
 * PFX PDU
 *
 */
public class
PFX
	extends Sequence
{
	public static final int version_3=3;
	public static final int version_default=version_3;

	// Mode はを次の値をとる。
	public static final int PUBLICKEY_PRIVACY_MODE=0;
	public static final int PASSWORD_PRIVACY_MODE=1;
	/**
	 * Only this value and PASSWORD_INTEGRITY_MODE are returned by Mode() or accepted by Mode(int);
	 * either privacy value makes Mode(int) throw.
	 */
	public static final int PUBLICKEY_INTEGRITY_MODE=2;
	public static final int PASSWORD_INTEGRITY_MODE=3;

	// OBJECT IDENTIFIERS for DATA
	public static final int[] PBE_WITH_MD2_AND_DES_CBC={1,2,840,113549,1,5,1};
	public static final int[] PBE_WITH_MD5_AND_DES_CBC={1,2,840,113549,1,5,3};
	public static final int[] PBE_WITH_MD2_AND_RC2_CBC={1,2,840,113549,1,5,4};
	public static final int[] PBE_WITH_MD5_AND_RC2_CBC={1,2,840,113549,1,5,6};
	public static final int[] PBE_WITH_SHA_DES_CBC={1,2,840,113549,1,5,10};
	public static final int[] PBE_WITH_SHA_RC2_CBC={1,2,840,113549,1,5,11};
	public static final int[] PBE_WITH_SHA_RC4={1,2,840,113549,1,5,12};
		/* RSADSI
		 * iso .(1)
		 * member-body .( 2)
		 * US .(840 )
		 * rsadsi.( 113549)
		 * pkcs .(1)
		 * pkcs5.(5)
		 */

	/* new dialect */
	public static final int[] PBE_WITH_SHA_AND_128BIT_RC4
		={1,2,840,113549,1,12,1,1};
	public static final int[] PBE_WITH_SHA_AND_40BIT_RC4
		={1,2,840,113549,1,12,1,2};
	public static final int[] PBE_WITH_SHA_AND_3KEY_TRIPLE_DES_CBC
		={1,2,840,113549,1,12,1,3};
	public static final int[] PBE_WITH_SHA_AND_2KEY_TRIPLE_DES_CBC
		={1,2,840,113549,1,12,1,4};
	public static final int[] PBE_WITH_SHA_AND_128BIT_RC2_CBC
		={1,2,840,113549,1,12,1,5};
	public static final int[] PBE_WITH_SHA_AND_40BIT_RC2_CBC
		={1,2,840,113549,1,12,1,6};
		/* RSADSI
		 * iso .(1)
		 * member-body .( 2)
		 * US .(840 )
		 * rsadsi.( 113549)
		 * pkcs .(1)
		 * pkcs12.(12)
		 * pkcs12PbeIds.(1)
		 */

	/* version
	 * int value (version, 3 の予定)
	 */
	public int version=version_default;

	/* authSafe
	 * ContentInfo;
	 *
	 * the safeContent type field of authSafe shall be data or signedData.
	 * if public key privacy mode is used the field shall be signedData.
	 * in the case of public key integrity mode, the content field of
	 * the signedData type shall be data whose type is id-data.
	 */
	public ContentInfo authSafe;

	/**
	 * The result depends on authSafe.contentType alone: data gives PASSWORD_INTEGRITY_MODE,
	 * signedData gives PUBLICKEY_INTEGRITY_MODE, and any other type throws.
	 */
	public int Mode()throws InvalidModeException{
		if(authSafe.contentType. equals(ContentInfo.data))
			return PASSWORD_INTEGRITY_MODE;
		else if(authSafe.contentType.equals(ContentInfo.signedData))
			return PUBLICKEY_INTEGRITY_MODE;
		else throw new InvalidModeException(
				"サポートしていないモードです:"+authSafe.contentType
				);
	}
	/**
	 * Replaces only contentType; the content bytes stay as they are.
	 */
	public void Mode(int mode)throws InvalidModeException{
		if(mode==PASSWORD_INTEGRITY_MODE)
			authSafe.contentType=new ObjectID(ContentInfo.data);
		else if(mode==PUBLICKEY_INTEGRITY_MODE)
			authSafe.contentType=new ObjectID(ContentInfo.signedData);
		else throw new InvalidModeException(
				"サポートしていないモードです"
				);
	}

	public AuthenticatedSafe AuthenticatedSafe()
		throws InvalidModeException
		,IOException
	{
		// Only the data case is read; for signedData this throws even though Mode() accepts that
		// type.
		if(Mode()==PASSWORD_INTEGRITY_MODE){
			InputStream stream=null;
			try{
				// A PKCS7Exception from getData is logged to stderr and rethrown as IOException.
				stream=new ByteArrayInputStream(authSafe.getData());
			}catch(PKCS7Exception pkcs7e){
				pkcs7e.printStackTrace(System.err);
				throw new IOException(pkcs7e.getMessage());
			}
			AuthenticatedSafe instance=new AuthenticatedSafe();

			instance.Load(stream);
			return instance;
		}else throw new InvalidModeException("モードが不整合です");
	}

	/**
	 * The key is derived before authSafe is replaced, so a bad oid or key spec leaves the old
	 * authSafe; once the new content is set, a failing MAC step still leaves it in place.
	 */
	public void AuthenticatedSafe(AuthenticatedSafe safe,int[] oid,char[] passwd)
		throws IOException,
	 	ObjectUnavailableException,
		InvalidKeySpecException,
		NoSuchAlgorithmException
	{
		SecretKeyFactory factory;
		factory=CipherMap.getSecretKeyFactory(oid);
		// CreateMAC later requires the generated key to be a SaltedKey, whose salt and iteration
		// count go into macData.
		KeySpec keySpec=new PBEKeySpec(passwd);
		Key mackey=factory.generateSecret(keySpec);

		ByteArrayOutputStream stream=new ByteArrayOutputStream();
		safe.Store(stream);
		stream.close();
		byte[] image=stream.toByteArray();

		// contentType is set to data after construction so that Mode() reports password integrity.
		authSafe=new ContentInfo(image);
		authSafe.contentType=new ObjectID(ContentInfo.data);

		try{
			// An InvalidKeyException, including the one raised for a key that is not a SaltedKey,
			// becomes an IOException.
			CreateMAC(oid,mackey);
		}catch(InvalidKeyException ike){
			// MAC を作れなかった場合は例外とする
			throw new IOException(ike.getMessage());
		}
	}
	/**
	 * The MAC covers the content bytes from authSafe.getData(); the same oid selects the Mac and
	 * is recorded as the digest algorithm in macData.
	 */
	private void CreateMAC(int[] oid,Key key)
		throws InvalidKeyException,
		IOException
	{
		if(key instanceof SaltedKey){
			byte[] image=null;
			try{
				image=authSafe.getData();
			}catch(PKCS7Exception pkcs7e){
				throw new IOException(pkcs7e.getMessage());
			}
			SaltedKey material=(SaltedKey)key;

			// Salt and iteration count are copied from the key, so a key with iteration 2048
			// stores iterations=2048.
			byte[] salt=material.getSaltData();
			int iter=material.getIteration();
			byte[] macValue=null;

			// Any failure in looking up, initialising or running the Mac is rethrown before
			// macData is changed.
			try{
				Mac mac=CipherMap.getMac(oid);
				mac.init(key);
				mac.update(image);
				macValue=mac.doFinal();
			}catch(Exception e){
				// MAC を計算できなければ例外とする
				throw new IOException(e.getMessage());
			}

			// mac の内容を構成する
			macData.mac.digestAlgorithm=new AlgorithmIdentifier(oid);
			macData.mac.digest=macValue;

			// macData を enable にする
			macData.macSalt=salt;
			macData.iterations=iter;
			// Enabling puts the optional macData and its iterations field into the output;
			// exceptions here are ignored.
			try{
				Enable("macData");
				macData.Enable("iterations");
			}catch(Exception dummy){
			}
		}else throw new InvalidKeyException();
	}


	/* macData
	 * MacData;
	 *
	 * required when password integrity mode is used
	 */
	public MacData macData;


	/**
	 * authSafe is created here because Mode() and the other methods use it without a null check;
	 * macData is declared optional and is enabled only by CreateMAC.
	 */
	public PFX(){
		Require("version",  0,2);
		Require("authSafe", 0,16);
		Optional("macData", 0,16);

		version=version_default;
		authSafe=new ContentInfo();
		macData=new MacData();
	}
	/**
	 * macData is printed only when enabled, so a PFX built without a MAC shows just version and
	 * authSafe.
	 */
	public String toString(){
		String result="";

		// version
		result+="version:\t"+version+"\n";

		// authSafe
		result+="authSafe:\t"+authSafe+"\n";

		// macData
		if(IsEnable("macData"))
			result+="macData:\n"+macData+"\n";

		return result;
	}
}
