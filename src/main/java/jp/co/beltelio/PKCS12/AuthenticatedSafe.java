/*
 * Builds and reads a PKCS#12 AuthenticatedSafe, a sequence of ContentInfo entries that each carry
 * one SafeContents. Adding a SafeContents either stores its DER bytes as a data entry, or derives
 * a salted key from a password, encrypts the bytes and stores them with salt and iteration count
 * in an EncryptedData entry. Reading walks every entry in order, parses data entries directly,
 * decrypts encryptedData entries with the given password, and merges all bags into one
 * SafeContents. The private helpers report any failure by returning null, and the public methods
 * decide whether that null is skipped or raised as an exception.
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

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import jp.co.beltelio.PKCS7.ContentEncryptionAlgorithmIdentifier;
import jp.co.beltelio.PKCS7.ContentInfo;
import jp.co.beltelio.PKCS7.EncryptedContentInfo;
import jp.co.beltelio.PKCS7.EncryptedData;
import jp.co.beltelio.PKCS7.PKCS7Exception;
import jp.co.beltelio.X209.AlgorithmIdentifier;
import jp.co.beltelio.X209.ObjectID;
import jp.co.beltelio.X209.ObjectUnavailableException;
import jp.co.beltelio.X209.OctetString;
import jp.co.beltelio.X209.SequenceOf;
import jp.co.beltelio.X209.X209Object;
import jp.co.beltelio.crypto.CipherMap;
import jp.co.beltelio.crypto.factory.SaltedKey;
import jp.co.beltelio.crypto.spec.SaltedKeySpec;

/**
 * <pre>
 * AuthenticatedSafe ::= SEQUENCE OF ContentInfo
 *        -- Data if unencrypted
 *        -- EncryptedData if password-encrypted
 *        -- EnvelopedData if public key-encrypted
 * </pre>
 */
public class
AuthenticatedSafe
	extends SequenceOf
{
	/**
	 * Each element of this sequence is a ContentInfo, which is why get can cast items without
	 * checking.
	 */
	public X209Object newInstance(){
		return new ContentInfo();
	}

	public void add(ContentInfo obj){
		addItem(obj);
	}
	/**
	 * The method array picks the key factory and cipher through CipherMap and is also written into
	 * the algorithm identifier, so a reader can pick the same pair again. Any failure in
	 * serializing, key derivation or encryption ends in IllegalArgumentException rather than a
	 * silently skipped bag.
	 */
	public void add(SafeContents item,char[] passwd,int[] method){
		ContentInfo element=null;

		// contentType が encryptedData の ContentInfo)
		element=EncryptedContentInfo(item,passwd,method);
		if(element==null)
			throw new IllegalArgumentException("cannot encrypt SafeContents");

		//  ContentInfo を AuthenticatedSafe に付け加える
		add(element);
	}
	/**
	 * Steps run in a fixed order: serialize the bags, look up factory and cipher, derive the key,
	 * encrypt, then wrap the result. Every checked exception along the way returns null.
	 */
	private ContentInfo EncryptedContentInfo(
			SafeContents item,char[] passwd,int[] method)
	{
		byte[] DER=null;
		SecretKeyFactory factory;
		Cipher cipher;
		try{
			ByteArrayOutputStream out=new ByteArrayOutputStream();
			item.Store(out);
			out.close();
			DER=out.toByteArray();
			factory=null;
			cipher=null;
		}catch(IOException ioe){
			return null;
		}catch(ObjectUnavailableException oue){
			return null;
		}
// 本当は、ここで item を SEQUENCE に格納して DER オブジェクトを得る必要がある。
// 省力化のため item を単一要素とする SEQUENCE に等しいと認識する。
// 無論これは間違いである。

		SaltedKey key;
		try{
			factory=CipherMap.getSecretKeyFactory(method);
			cipher=CipherMap.getCipher(method);
			key=null;
		}catch(NoSuchAlgorithmException nsae){
			return null;
		}catch(NoSuchPaddingException nspe){
			return null;
		}

		// 暗号化処理
		byte[] crypted;
		try{
			PBEKeySpec spec=new PBEKeySpec(passwd);
			// The cast requires the factory for this method to return a SaltedKey, because the
			// salt and iteration count are read back from the key below.
			key=(SaltedKey)factory.generateSecret(spec);
			crypted=null;
		}catch(InvalidKeySpecException ikse){
			return null;
		}

		// 暗号文を得る
		try{
			cipher.init(Cipher.ENCRYPT_MODE,(Key)key);
			crypted=cipher.doFinal(DER);
		}catch(InvalidKeyException ike){
			return null;
		}catch(IllegalBlockSizeException ebse){
			return null;
		}catch(BadPaddingException bpe){
			return null;
		}

		EncryptedContentInfo encContent=new EncryptedContentInfo();
		pkcs12PbeParams params=
			new pkcs12PbeParams();

		// パラメータの生成
			// Salt
		params.salt=key.getSaltData();
			// iterations
		params.iterations=key.getIteration();

		encContent.contentEncryptionAlgorithm=
			new ContentEncryptionAlgorithmIdentifier(method,params);

		// 暗号化データの構成
		encContent.encryptedContent=new OctetString(crypted);
		try{
			// Any exception from Enable is ignored, so the ContentInfo is still returned.
			encContent.Enable("encryptedContent");
		}catch(Exception swallowException){
		}

		EncryptedData encContentData=new EncryptedData();
		encContentData.encryptedContentInfo=encContent;
		return (new ContentInfo(encContentData));
	}
	/**
	 * Unlike the encrypting overload, a serialization failure is only printed and the bag is left
	 * out without an exception.
	 */
	public void add(SafeContents item){
		ContentInfo element=null;

		// contentType が data の ContentInfo)
		element=DataContentInfo(item);

		//  ContentInfo を AuthenticatedSafe に付け加える
		if(element!=null) add(element);
	}
	private ContentInfo DataContentInfo(SafeContents item){
			ByteArrayOutputStream stream=new ByteArrayOutputStream();
			try{
				item.Store(stream);
				stream.close();
				return (new ContentInfo(stream.toByteArray()));
			}catch(Exception e){
				e.printStackTrace();
				return null;
			}
	}

	public ContentInfo get(int offset){
		return (ContentInfo)getItem(offset);
	}

	/**
	 * Entries of type signedData, envelopedData, signedAndEnvelopedData or digestedData leave
	 * sublist null and are skipped. Bags are appended in entry order, and an empty sequence yields
	 * an empty SafeContents.
	 */
	public SafeContents SafeContents(char[] passwd){
		SafeContents list=
			new SafeContents(),sublist=null;
		ObjectID type;
		for(int i=0;i<this.length();i++){
			ContentInfo element=get(i);

			/* ContentType を切り出す
			 *		data
			 *		signedData
			 *		EnvelopedData
			 *		SignedAndEnvelopedData
			 *		DigestedData
			 *		EncryptedData
			 */
			type=element.contentType;
			// Reset per entry so that a result from the previous entry is not added twice when an
			// unrecognised type matches no branch.
			sublist=null;
			try{
				if(type.equals(ContentInfo.data))
						sublist=SafeContents(element.getData());
				else if(type.equals(ContentInfo.signedData))
						sublist=null;
				else if(type.equals(ContentInfo.envelopedData))
						sublist=null;
				else if(type.equals(ContentInfo.signedAndEnvelopedData))
						sublist=null;
				else if(type.equals(ContentInfo.digestedData))
						sublist=null;
				else if(type.equals(ContentInfo.encryptedData))
						sublist=SafeContents(element.getEncryptedData(),passwd);
			}catch(PKCS7Exception pkcs7e){
				throw new IllegalStateException("cannot read ContentInfo",pkcs7e);
			}
			// 復号できない EncryptedData (パスワードの誤りなど) は読み飛ばさない
			if(sublist==null&&type.equals(ContentInfo.encryptedData))
				throw new IllegalStateException("cannot decrypt ContentInfo");

			// 取り出した SafeBag を結果に加える
			if(sublist!=null)
				for(int o=0;o<sublist.length();o++)
					list.add(sublist.get(o));
		}
		return list;
	}
	/**
	 * Returns null when the bytes cannot be loaded as SafeContents.
	 */
	private SafeContents SafeContents(byte[] der){
		InputStream stream=new ByteArrayInputStream(der);
		SafeContents result=new SafeContents();
		try{
			result.Load(stream);
			return result;
		}catch(IOException ioe){
			return null;
		}
	}
	/**
	 * Mirrors EncryptedContentInfo in reverse: read the parameters, look up factory and cipher
	 * from the stored algorithm, rebuild the key, decrypt, parse.
	 */
	private SafeContents SafeContents(EncryptedData src,char[] passwd){
		// 失敗時は例外を投げずに null を返す

		// 必要な情報の抜き出し
		EncryptedContentInfo encrypted=src.encryptedContentInfo;
		byte[] data=encrypted.encryptedContent.getBytes();
		pkcs12PbeParams params=
			new pkcs12PbeParams();

		// パラメータの復元
		try{
			// The parameters field holds the encoded pkcs12PbeParams written during encryption;
			// LoadContent recovers salt and iterations from it.
			InputStream pstream=
				new ByteArrayInputStream(
						encrypted.contentEncryptionAlgorithm.parameters.getBytes()
						);
			params.LoadContent(pstream);
			pstream.close();
		}catch(IOException ioe){
			return null;
		}


		Key key=null;
		Cipher cipher=null;
		SecretKeyFactory factory=null;
		AlgorithmIdentifier identifier=
			encrypted.contentEncryptionAlgorithm;

		try{
			factory=CipherMap.getSecretKeyFactory(identifier.algorithm);
			cipher=CipherMap.getCipher(identifier.algorithm);
		}catch(NoSuchPaddingException snpe){
			return null;
		}catch(NoSuchAlgorithmException nsae){
			return null;
		}

		byte[] plain;
		try{
			SaltedKeySpec spec=null;
			// The same password, salt and iteration count used when encrypting are needed to
			// reproduce the key.
			spec=new SaltedKeySpec(passwd,params.salt,params.iterations);
			key=factory.generateSecret(spec);
			plain=null;
		}catch(InvalidKeySpecException ikse){
			return null;
		}
		try{
			// Any key, block-size or padding failure returns null, which SafeContents(char[])
			// turns into an IllegalStateException.
			cipher.init(Cipher.DECRYPT_MODE,key);
			plain=cipher.doFinal(data);
		}catch(BadPaddingException bpe){
			return null;
		}catch(IllegalBlockSizeException ebse){
			return null;
		}catch(InvalidKeyException ike){
			return null;
		}

		// The plaintext is parsed as SafeContents, and a parse failure also returns null.
		return SafeContents(plain);
	}
}
