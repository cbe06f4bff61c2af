/*
 * Holds a signed structure as three fields: the signed data in encoded form, the algorithm
 * identifier, and the signature bits. A subclass supplies the decoded object through getTarget and
 * getNewTarget. sync moves data between that object and the encoded field by writing a header and
 * content, then reading them back. sign first copies the object into encoded and then signs the
 * encoded bytes, either with a JCA Signature or, when a certificate is given, with a key-agreement
 * MAC wrapped in DhPopStatic. verify tries the public-key check first and falls back to the MAC
 * check when that throws. Algorithm names come from a properties table that is loaded once and
 * shared by all instances.
 */
package jp.co.beltelio.X209;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.util.Properties;

import javax.crypto.KeyAgreement;
import javax.crypto.Mac;

import jp.co.beltelio.crypto.factory.RawKey;
import jp.co.beltelio.rfc2459.Certificate;
import jp.co.beltelio.rfc2459.Name;
import jp.co.beltelio.rfc2875.DhPopStatic;

public abstract class SignedObject extends Sequence
{
	/**
	 * getNewTarget is called from here, which in Java runs before the subclass's field
	 * initializers and constructor body.
	 */
	protected SignedObject()
	{
		Require("encoded");
		// The algorithm field is expected with universal tag 16 (SEQUENCE) and the signature with
		// tag 3 (BIT STRING); encoded keeps whatever class and type its own object reports.
		Require("algorithm",0,0x10);
		Require("signature",0,0x3);
		encoded = new EncodedObject();
		algorithm = new AlgorithmIdentifier();
		signature = new BitString();
		getNewTarget();
	}

	protected abstract X209Object getTarget();
	protected abstract X209Object getNewTarget();

	private void sync(X209Object src,X209Object dst) throws Exception
	{
		// Only getTarget() is tested for null, whichever direction is synced; a null target gives
		// a bare IOException.
		X209Object s = getTarget();
		if(s!=null)
		{
			ByteArrayOutputStream Buffer;
			InputStream InStream;
			int hl,cl,hl_,cl_;

			//Header and Contents(including childs) Storing
			Buffer = new ByteArrayOutputStream();
			hl = src.StoreHeader(Buffer);
			cl = src.StoreContent(Buffer);
			Buffer.close();

			//Buffer To InputStream
			InStream = new ByteArrayInputStream(Buffer.toByteArray());

			hl_ = dst.LoadHeader(InStream);
			cl_ = dst.LoadContent(InStream);
			InStream.close();

			// The header and content byte counts written by the source must equal those read by
			// the destination, otherwise the copy is rejected.
			if(hl!=hl_)throw new IOException("ヘッダのI/O量が異なります。from.header.length = "+hl+", "+"to.header.length = "+hl_);
			if(cl!=cl_)throw new IOException("コンテンツのI/O量が異なります。from.content.length = "+cl+", "+"to.content.length = "+cl_);
		}else{
			throw new IOException();
		}
	}

	public void syncFromOriginal() throws Exception
	{
		// Run before signing so the signed bytes reflect the current values of the decoded object.
		sync(getTarget(),encoded);
	}
	public void syncFromEncoded() throws Exception
	{
		// The destination is whatever getNewTarget returns on this call.
		sync(encoded,getNewTarget());
	}

	/**
	 * Loaded on first use from the classpath resource and then reused by every instance.
	 */
	private static Properties actionList=null;

	private synchronized Properties getProps()
	{
		if(actionList==null)
		{
			actionList=LoadProperty("jp/co/beltelio/X209/Signature.properties");
		}
		return actionList;
	}

	// 署名の検証を行う
	public boolean verify(
		PublicKey senderPublicKey,PrivateKey myPrivateKey,Certificate myCertificate)
		throws ObjectUnavailableException,IOException,
			NoSuchAlgorithmException,
			InvalidKeyException,
			SignatureException
	{
		if(senderPublicKey==null)throw new java.security.NoSuchAlgorithmException("null public key");

		try{
			// Only an exception leads to the MAC path; a plain false from the signature check is
			// returned as is.
			return this.verify(senderPublicKey);
		}catch(Exception e){//単独鍵による検証に失敗した場合は共通鍵方式で検証
			Properties props = getProps();

			//共通鍵合意アルゴリズム
			String kea = props.getProperty("Agreement.Verify."+this.algorithm.algorithm);
			if(kea==null)throw new NoSuchAlgorithmException("Unknown agreement type");

			String alg = props.getProperty("Mac.Verify."+this.algorithm.algorithm);
			if(alg==null)throw new NoSuchAlgorithmException("Unknown mac type");

			//署名対象データの作成
			ByteArrayOutputStream BS = new ByteArrayOutputStream();
			this.encoded.Store(BS);
			byte[] encoded = BS.toByteArray();
			try{
				Key Raw=createSharedKey(kea,myPrivateKey,senderPublicKey,myCertificate);
				byte[] Mac = createRawMAC(alg,Raw,encoded);
				// Compares only the MAC inside the DhPopStatic structure; its issuer and serial
				// number are not checked.
				return checkMAC(Mac,myCertificate);
			}catch(InvalidAlgorithmParameterException __e){
				throw new NoSuchAlgorithmException();
			}
		}
	}

	protected boolean checkMAC(byte[] Mac,Certificate myCertificate)
	{
		try{
		DhPopStatic image = new DhPopStatic();
		InputStream InStream = new ByteArrayInputStream(signature.getBytes());
		image.Load(InStream);
		InStream.close();

		// Any failure to parse the signature bits as DhPopStatic makes the result false.
		if(MessageDigest.isEqual(image.hashValue,Mac))
		{
			return true;
		}else{
			return false;
		}
		}catch(Exception e){return false;}
	}

	// 署名の検証を行う
	public boolean verify(PublicKey publicKey)
		throws ObjectUnavailableException,IOException,
			NoSuchAlgorithmException,
			InvalidKeyException,
			SignatureException
	{
		ByteArrayOutputStream BS=new ByteArrayOutputStream();
		byte[] external=null;

		if(publicKey == null) throw new NoSuchAlgorithmException("null public key");

		// Verifies the encoded field as it stands, without syncing from the decoded object first.
		this.encoded.Store(BS);//署名対象データ
		external = BS.toByteArray();

		Properties props = getProps();//アルゴリズムから署名アルゴリズムに変換
		String alg=props.getProperty("Verify."+this.algorithm.algorithm.toString());
		if(alg==null)throw new NoSuchAlgorithmException("Unknown algorith:"+this.algorithm.algorithm);

		// This local shadows the field, so the stored signature bits are read through
		// this.signature.
		Signature signature = Signature.getInstance(alg);
		signature.initVerify(publicKey);
		signature.update(external);
		return signature.verify(this.signature.getBytes());
	}

	//署名を行う
	public void sign(PrivateKey privateKey)
		throws ObjectUnavailableException,IOException,
			NoSuchAlgorithmException,
			InvalidKeyException,
			SignatureException
	{
		ByteArrayOutputStream BS = new ByteArrayOutputStream();
		byte[] external=null;

		if(privateKey == null) throw new NoSuchAlgorithmException("null private key");
		try{this.syncFromOriginal();}catch(Exception e){throw new ObjectUnavailableException(e.toString());}

		this.encoded.Store(BS);
		external = BS.toByteArray();

		Properties props = getProps();
		String alg = props.getProperty("Sign."+privateKey.getAlgorithm()); //アルゴリズムから署名アルゴリズムに変換
		// With no mapping, the key's own algorithm name is passed to Signature.getInstance as is.
		if(alg==null) alg = privateKey.getAlgorithm();//無かった場合

		Signature signature = Signature.getInstance(alg);
		signature.initSign(privateKey);
		signature.update(external);
		external = signature.sign();
		// The fields are only replaced after signing succeeds; if no object identifier matches,
		// neither field changes.
		this.algorithm = getSignAlgorith(privateKey);
		this.signature = new BitString(external);
	}

	//署名を行う
	public void sign(PrivateKey privateKey,Certificate myCertificate)
		throws ObjectUnavailableException,IOException,
			NoSuchAlgorithmException,
			InvalidKeyException,
			SignatureException
	{
		// Without a certificate this is the same as the single-key sign.
		if(myCertificate==null)//証明書が無い場合は単独鍵による署名
		{
			this.sign(privateKey);
			return;
		}
		if(privateKey==null || myCertificate == null)
			throw new NoSuchAlgorithmException("null private key null recipient certificate");

		try{this.syncFromOriginal();}catch(Exception e){throw new ObjectUnavailableException(e.toString());}

		try{
			Properties props = getProps();

			//共通鍵合意アルゴリズム
			String kea = props.getProperty("Agreement.Sign."+privateKey.getAlgorithm());
			if(kea==null)throw new NoSuchAlgorithmException("Unknown agreement type");

			String alg = props.getProperty("Mac.Sign."+privateKey.getAlgorithm());
			if(alg==null)throw new NoSuchAlgorithmException("Unknown mac type");

			//署名対象データの作成
			ByteArrayOutputStream BS = new ByteArrayOutputStream();
			this.encoded.Store(BS);
			byte[] external = BS.toByteArray();
			PublicKey publicKey = myCertificate.getPublicKey();
			Key Raw=createSharedKey(kea,privateKey,publicKey,myCertificate);
			// The MAC key comes from this side's private key and the public key in the
			// certificate; the MAC is wrapped with that certificate's issuer and serial number.
			this.signature = new BitString(createMac(alg,Raw,myCertificate.issuer(),myCertificate.serialNumber(),external));
			this.algorithm = getMacAlgorith(privateKey);
		}catch(Exception e){//共通鍵署名方式のフォールバック
			try{
				this.sign(privateKey);
			}catch(Exception _e){//単独鍵方式でも署名できない場合
				throw new SignatureException("Can not fall down to single key signature: " + e.getMessage());
			};
		}
	}

	protected byte[] createMac(
		String alg,Key Raw,Name issuer,BigInteger serial,byte[] external)
		throws NoSuchAlgorithmException,InvalidKeyException,
			IOException,ObjectUnavailableException
	{
		DhPopStatic image;

		// Wraps the raw MAC with the issuer and serial number in a DhPopStatic and returns its
		// encoding.
		image = new DhPopStatic(createRawMAC(alg,Raw,external),issuer,serial);
		ByteArrayOutputStream OutStream = new ByteArrayOutputStream();
		image.Store(OutStream);
		OutStream.close();
		return OutStream.toByteArray();
	}

	protected byte[] createRawMAC(String alg,Key Raw,byte[] external)
		throws NoSuchAlgorithmException,InvalidKeyException
	{
		Mac Mac = javax.crypto.Mac.getInstance(alg);
		Mac.init(Raw);
		Mac.update(external);
		return Mac.doFinal();
	}

	protected Key createSharedKey(
		String kea,PrivateKey privateKey,PublicKey publicKey,Certificate myCertificate)
		throws NoSuchAlgorithmException,
			IOException,
			InvalidKeyException,
			InvalidAlgorithmParameterException
	{
		KeyAgreement k;

		// The certificate is passed as the second argument of init; doPhase is called with
		// lastPhase false.
		k = KeyAgreement.getInstance(kea);
		k.init(privateKey,myCertificate);
		Key Raw = k.doPhase(publicKey,false);
		// When doPhase returns no key, the shared secret bytes become the MAC key through RawKey.
		if(Raw == null)
		{//鍵が返らない場合は共有秘密から鍵を作成
			byte[] ZZ=null;
			ZZ = k.generateSecret();
			Raw = new RawKey(ZZ);
		}
		return Raw;
	}

	/**
	 * Maps the signature name to an object identifier; for example, a key mapped to
	 * "SHA-1/RSA/iButton" gets the same identifier as "SHA1withRSA", and an unlisted name throws.
	 */
	protected AlgorithmIdentifier getSignAlgorith(PrivateKey privateKey)
		throws NoSuchAlgorithmException
	{

		//ObjectIDとアルゴリズムの相互変換テーブル読み込み
		Properties props = getProps();
		String alg = props.getProperty("Sign."+privateKey.getAlgorithm());//アルゴリズムから署名アルゴリズムに変換
		if(alg==null) alg = privateKey.getAlgorithm();//無かった場合
		int[] oid = null;
		if(alg.compareTo("MD2withRSA")==0){
			oid = ObjectID.MD2withRSA;
		}else
		if(alg.compareTo("MD4withRSA")==0){
			oid = ObjectID.MD4withRSA;
		}else
		if(alg.compareTo("MD5withRSA")==0){
			oid = ObjectID.MD5withRSA;
		}else
		if(alg.compareTo("SHA1withRSA")==0){
			oid = ObjectID.SHA1withRSA;
		}else
		if(alg.compareTo("MD2/RSA/iButton")==0){
			oid = ObjectID.MD2withRSA;
		}else
		if(alg.compareTo("MD4/RSA/iButton")==0){
			oid = ObjectID.MD4withRSA;
		}else
		if(alg.compareTo("MD5/RSA/iButton")==0){
			oid = ObjectID.MD5withRSA;
		}else
		if(alg.compareTo("SHA-1/RSA/iButton")==0){
			oid = ObjectID.SHA1withRSA;
		}else
		if(alg.compareTo("DSA")==0){
			oid = ObjectID.SHA1withDSA;
		}else
		if(alg.compareTo("DH")==0)
		{
			oid = ObjectID.DH_POP;
		}
		else
		{
			throw new NoSuchAlgorithmException();
		}
		return new AlgorithmIdentifier(oid);
	}

	protected AlgorithmIdentifier getMacAlgorith(PrivateKey privateKey)
		throws NoSuchAlgorithmException
	{

		//ObjectIDとアルゴリズムの相互変換テーブル読み込み
		Properties props = getProps();
		// Unlike getSignAlgorith, there is no fallback to the key's own algorithm name; only a
		// mapping to "DH" gives the DH_MAC identifier.
		String alg = props.getProperty("Sign."+privateKey.getAlgorithm());//アルゴリズムから署名アルゴリズムに変換
		int[] oid = null;
		if(alg.compareTo("DH")==0)
		{
			oid = ObjectID.DH_MAC;
		}
		else
		{
			throw new NoSuchAlgorithmException();
		}
		return new AlgorithmIdentifier(oid);
	}

        public int LoadStructureContent(java.io.InputStream input) throws java.io.IOException
        {
		int		content_length;

		// The superclass fills the three fields first; the decoded object is then rebuilt from
		// encoded, and any failure there becomes an IOException.
		content_length=super.LoadStructureContent(input);
		try{
			this.syncFromEncoded();
		}catch(Exception e){throw new IOException(e.toString());};

		return content_length;
	}

	/**
	 * These names must match the registered names, because Structure finds them with
	 * Class.getField, which sees only public fields.
	 */
	public EncodedObject encoded;	//署名対象オブジェクト(エンコード)
	public AlgorithmIdentifier algorithm;	//ダイジェストおよび署名アルゴリズム
	public BitString signature;	//署名値
}
