/*
 * Carries a private key as encoded bytes with an algorithm identifier, and converts between that
 * form and JCA key objects for RSA, DSA and X9.42 Diffie-Hellman. Import picks an encoder by the
 * key's Java type and sets privateKey and privateKeyAlgorithm; Export picks a decoder by the
 * algorithm ObjectID and returns a KeyPair. For DSA and DH only the private value X and the domain
 * parameters are stored, so Export recomputes the public value. The Import helpers print the error
 * and leave the fields unchanged on failure, while the Export helpers return null.
 */
package jp.co.beltelio.PKCS8;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;

import jp.co.beltelio.PKCS1.RSAPrivateKey;
import jp.co.beltelio.PKCS10.Attributes;
import jp.co.beltelio.X209.AlgorithmIdentifier;
import jp.co.beltelio.X209.ObjectID;
import jp.co.beltelio.X209.Sequence;
import jp.co.beltelio.X209.X209Object;
import jp.co.beltelio.rfc2459.DHPublicKey;
import jp.co.beltelio.rfc2459.DSAParms;
import jp.co.beltelio.rfc2459.DSAPublicKey;
import jp.co.beltelio.rfc2459.DomainParameters;
import jp.co.beltelio.security.DH.X942DHParameterSpec;
import jp.co.beltelio.security.DH.X942PrivateKey;
import jp.co.beltelio.security.DH.X942PublicKey;
import jp.co.beltelio.security.RSA.PublicKey;

public class PrivateKeyInfo
	extends Sequence
{
  /**
   * The only version defined; init sets it on every instance.
   */
  public static final int VERSION1   = 0;

  public int                  version;
  public AlgorithmIdentifier  privateKeyAlgorithm;
  public byte[]               privateKey;
  public Attributes           attributes;

  public String toString()
  {
	return privateKeyAlgorithm.toString();
  }

  /**
   * Fields get empty defaults before registration; attributes is optional, with tag 0 under class
   * 128.
   */
  private void init()
  {
    this.version             = VERSION1;
    this.privateKeyAlgorithm = new AlgorithmIdentifier();
    this.privateKey          = new byte[0];
    this.attributes          = new Attributes();

    Require ("version"            ,0, 2);
    Require ("privateKeyAlgorithm");
    Require ("privateKey"         ,0, 4);
    Optional("attributes"         ,128,0);
  }

  public PrivateKeyInfo()
  {
    init();
  }

  /**
   * Fails with UnsupportedKeyTypeException when the key is not one of the three handled types.
   */
  public PrivateKeyInfo(PrivateKey privKey)
    throws UnsupportedKeyTypeException
  {
    init();
    Import(privKey);
  }

  /**
   * このインスタンスのサブタイプが RSAPrivateKey または DSAPrivateKey または
   * X942DHPrivateKey一致する場合，ペア鍵を生成して返す。
   * いずれにも一致しない場合，例外をスローする。
   * @return 生成された秘密鍵と公開鍵のペア
   * @throws UnsupportedKeyTypeException このインスタンスのサブタイプが不明の場合に
   */
  public KeyPair Export()
    throws UnsupportedKeyTypeException
  {
	ObjectID type = privateKeyAlgorithm.algorithm;

	// Only an unknown ObjectID throws; a known type whose bytes fail to decode returns null from
	// its helper.
	if     (type.equals(ObjectID.RSA)) return ExportRSA();
	else if(type.equals(ObjectID.DSA)) return ExportDSA();
	else if(type.equals(ObjectID.DH))  return ExportDH();
	else throw new UnsupportedKeyTypeException();
  }

  /**
   * 秘密鍵の型が RSAPrivateKey または DSAPrivateKey または
   * X942DHPrivateKey のいずれかに一致する場合，そのプロパティをこのインスタンスの
   * プロパティに設定し，サブタイプ情報等を構築する。
   * それ以外の場合，UnsupportedKeyTypeException をスローする。
   * @param privKey サポートする秘密鍵（RSAPrivateKey または DSAPrivateKey または
   *                X942DHPrivateKey）
   * @throws UnsupportedKeyTypeException 想定外のサブタイプの場合
   */
  public void Import(PrivateKey privKey)
    throws UnsupportedKeyTypeException
  {
    // For RSA only the CRT form is accepted, because the encoder takes an RSAPrivateCrtKey; an RSA
    // key without CRT values falls through to the exception.
    if     (privKey instanceof RSAPrivateCrtKey) ImportRSA((RSAPrivateCrtKey)privKey);
    else if(privKey instanceof DSAPrivateKey)    ImportDSA((DSAPrivateKey)privKey);
    else if(privKey instanceof X942PrivateKey)   ImportDH((X942PrivateKey)privKey);
    else throw new UnsupportedKeyTypeException();
  }

  private void ImportRSA(RSAPrivateCrtKey privkey)
  {
	X209Object objPriv = new RSAPrivateKey(privkey);
	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	try
	{
	  // If encoding fails the method returns before assigning, so both fields keep their earlier
	  // values.
	  objPriv.Store(baos);
	}
	catch (Exception ex)
	{
	  ex.printStackTrace();
	  return;
	}
	this.privateKey = baos.toByteArray();
	// The RSA identifier is built without parameters.
	this.privateKeyAlgorithm = new AlgorithmIdentifier(ObjectID.RSA);
  }

  private KeyPair ExportRSA()
  {
	RSAPrivateKey asnPrivK = new RSAPrivateKey();
	//
	// 秘密鍵エンコードデータをエンコードオブジェクトに変換する。
	//
	InputStream is = new ByteArrayInputStream(privateKey);
	try
	{
	  asnPrivK.Load(is);
	}
	catch (Exception ex1)
	{
	  return null;
	}

	//
	// 秘密鍵，公開鍵を生成する。
	//
	RSAPrivateCrtKey privKey = asnPrivK.getPrivateKey();
	// The public key is rebuilt from the modulus and public exponent kept in the CRT private key.
	RSAPublicKey     pubKey  = new PublicKey(
			privKey.getModulus(), privKey.getPublicExponent());

	return new KeyPair(pubKey, privKey);
  }

  private void ImportDSA(DSAPrivateKey privKey)
  {
    // The private value X is encoded through the DSAPublicKey structure as a single integer;
    // newExportDSA reads it back from that structure's Y field.
    DSAPublicKey pubKey  = new DSAPublicKey(privKey.getX());
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    try
    {
      pubKey.Store(baos);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      return;
    }

    this.privateKey = baos.toByteArray();

    DSAParams params = privKey.getParams();

    // P, Q and G go into the algorithm parameters so that Export can restore the full key.
    this.privateKeyAlgorithm = new AlgorithmIdentifier(
                                     ObjectID.DSA,
                                     new DSAParms(
                                          params.getP(),
                                          params.getQ(),
                                          params.getG()));
  }

  private KeyPair ExportDSA()
  {
	return newExportDSA();
  }


  private KeyPair newExportDSA()
  {
    DSAPublicKey asnPrivK = new DSAPublicKey();
    DSAParms     asnParms = new DSAParms();
    try
    {
      /* 秘密鍵(X)を作成する。*/
      InputStream       is       = new ByteArrayInputStream(privateKey);
      asnPrivK.Load(is);
      is.close();

      /* アルゴリズムパラメタ(P,Q,G)を作成する。 */
      is = new ByteArrayInputStream(privateKeyAlgorithm.parameters.getBytes());
      asnParms.LoadContent(is);
      is.close();

      BigInteger P = asnParms.P;
      BigInteger Q = asnParms.Q;
      BigInteger G = asnParms.G;
      // X comes from the Y member because Import stored it there; with G = 2, X = 3 and P = 11,
      // the public value G^X mod P is 8.
      BigInteger X = asnPrivK.Y;

      /* 公開鍵を計算する。 （Y = G^X mod P） */
      BigInteger Y = G.modPow(X, P);

      // Fully qualified names keep these apart from the imported DSAPublicKey encoder class, which
      // has the same simple name.
      DSAPrivateKey  privKey = new jp.co.beltelio.security.DSA.PrivateKey(X, P, Q, G);
      java.security.interfaces.DSAPublicKey  pubKey  = new jp.co.beltelio.security.DSA.PublicKey(Y, P, Q, G);

      return new KeyPair(pubKey, privKey);
    }
    catch (Exception ex)
    {
	  return null;
    }
  }

  private void ImportDH(X942PrivateKey privKey)
  {
	// As for DSA, the private value X is stored through the DHPublicKey integer structure.
	DHPublicKey pubKey  = new DHPublicKey(privKey.getX());
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    try
    {
      pubKey.Store(baos);
    }
	catch (Exception ex)
	{
      ex.printStackTrace();
      return;
	}

	this.privateKey = baos.toByteArray();

	// The parameters must be an X942DHParameterSpec; another type throws a ClassCastException,
	// which Import does not catch.
	X942DHParameterSpec params = (X942DHParameterSpec)privKey.getParams();

	// DomainParameters takes P, G, Q and J in that order with a null last argument, unlike the P,
	// Q, J, G order of the X942 key constructors in ExportDH.
	this.privateKeyAlgorithm = new AlgorithmIdentifier(
	                                 ObjectID.DH,
              				         new DomainParameters(
                				          params.getP(), params.getG(), params.getQ(),
                				          params.getJ(), null));
	}

	private KeyPair ExportDH()
	{
	  DHPublicKey      asnPrivK = new DHPublicKey();
	  DomainParameters asnParms = new DomainParameters();

	  try
	  {
	    /* 秘密鍵(X)を作成する。*/
        InputStream is = new ByteArrayInputStream(privateKey);
	    asnPrivK.Load(is);
        is.close();

        /* アルゴリズムパラメタ(P,Q,G,J)を作成する。 */
        is = new ByteArrayInputStream(privateKeyAlgorithm.parameters.getBytes());
        asnParms.LoadContent(is);
        is.close();

	    BigInteger P = asnParms.p;
  	    BigInteger Q = asnParms.q;
	    BigInteger G = asnParms.g;
	    BigInteger J = asnParms.j;
  	    // X is read back as the plain integer that ImportDH stored.
  	    BigInteger X = asnPrivK.getInteger();

        /* 公開鍵を計算する。 （Y = G^X mod P） */
        BigInteger Y = G.modPow(X, P);

	    X942PrivateKey privKey = null;
	    X942PublicKey pubKey = null;
	    // J is optional in the parameters; when it is absent, null is passed for it to both keys.
	    if(asnParms.IsEnable("j"))
  	    {
	      privKey = new X942PrivateKey(P, Q, J, G, X);
	      pubKey  = new X942PublicKey(P, Q, J, G, Y);
	    }
	    else
	    {
	      privKey = new X942PrivateKey(P, Q, null, G, X);
	      pubKey  = new X942PublicKey(P, Q, null, G, Y);
	    }

	    return new KeyPair(pubKey, privKey);
	  }
	  catch (Exception ex)
	  {
	    return null;
	  }
	}
}
