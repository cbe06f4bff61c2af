/*
 * Holds a private key encrypted under a password, as an algorithm identifier plus the ciphertext
 * octets. The encrypting constructor looks up a secret-key factory and a cipher for the algorithm
 * ObjectID through CipherMap and derives a salted key from the password. It then encrypts the
 * encoded PrivateKeyInfo and records the key's salt and iteration count as pkcs12PbeParams. The
 * PrivateKeyInfo method reverses this, rebuilding the same key from the password, salt and
 * iterations, and returns null instead of throwing on any failure.
 */
package jp.co.beltelio.PKCS8;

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

import jp.co.beltelio.PKCS12.pkcs12PbeParams;
import jp.co.beltelio.X209.AlgorithmIdentifier;
import jp.co.beltelio.X209.ObjectID;
import jp.co.beltelio.X209.ObjectUnavailableException;
import jp.co.beltelio.X209.OctetString;
import jp.co.beltelio.X209.Sequence;
import jp.co.beltelio.crypto.CipherMap;
import jp.co.beltelio.crypto.factory.SaltedKey;
import jp.co.beltelio.crypto.spec.SaltedKeySpec;

public class EncryptedPrivateKeyInfo
  extends Sequence
{
  public AlgorithmIdentifier encryptionAlgorithm;
  public OctetString         encryptedData;

  /**
   * Creates empty members and registers them in encoding order; the encrypting constructor later
   * replaces both members with filled ones.
   */
  private void init()
  {
    this.encryptionAlgorithm = new AlgorithmIdentifier();
    this.encryptedData       = new OctetString();
    Require("encryptionAlgorithm", 0,16);
    Require("encryptedData"      , 0, 4);
  }

  public EncryptedPrivateKeyInfo()
  {
    init();
  }

  /**
   * PrivateKeyInfo を暗号化し，EncryptedPrivateKeyInfo を生成する。
   * アルゴリズムは，JCE の
   * javax.crypto.SecretKeyFactoryとjavax.crypto.Cipherを使用する。
   * @param pkInfo 暗号化する PrivateKeyInfo
   * @param algorithm 暗号化アルゴリズム
   * @param password 暗号パスワード
   * @throws NoSuchAlgorithmException 指定のアルゴリズムが使用できない場合にスローされる
   * @throws InvalidKeyException 秘密鍵内容が不正の場合にスローされる
   * @throws IOException 秘密鍵の暗号化時にエラーが発生した場合にスローされる
   */
  public EncryptedPrivateKeyInfo(PrivateKeyInfo pkInfo, int[] algorithm, char[] password)
    throws NoSuchAlgorithmException, InvalidKeyException, IOException
  {
    // Converts the integer-array form of the algorithm identifier to an ObjectID and delegates.
    this(pkInfo, new ObjectID(algorithm), password);
  }

  /**
   * PrivateKeyInfo を暗号化し，EncryptedPrivateKeyInfo を生成する。
   * アルゴリズムは，SecretKeyFactoryとjavax.crypto.Cipherを使用する。
   * @param pkInfo 暗号化する PrivateKeyInfo
   * @param algorithm 暗号化アルゴリズムIDを保持する ObjectID
   * @param password 暗号パスワード
   * @throws NoSuchAlgorithmException 指定のアルゴリズムが使用できない場合にスローされる
   * @throws InvalidKeyException 秘密鍵内容が不正の場合にスローされる
   * @throws IOException 秘密鍵の暗号化時にエラーが発生した場合にスローされる
   */
  public EncryptedPrivateKeyInfo(PrivateKeyInfo pkInfo, ObjectID algorithm, char[] password)
    throws NoSuchAlgorithmException, InvalidKeyException, IOException
  {
    // Runs init first so the members are registered before they are replaced at the end.
    this();
    SecretKeyFactory keyFactory = null;
    Cipher           cipher     = null;
    SaltedKey        key        = null;
    try
    {
      keyFactory = CipherMap.getSecretKeyFactory(algorithm);
      cipher     = CipherMap.getCipher(algorithm); 
    }
    catch(NoSuchPaddingException nspe)
    {
      // A padding lookup failure is reported as an unknown algorithm, with the ObjectID in the
      // message.
      throw new NoSuchAlgorithmException(algorithm + ":" + nspe.toString());
    }

    // Only the password goes into the spec; the salt and iteration count come from the factory's
    // SaltedKey and are read back below.
    PBEKeySpec keySpec = new PBEKeySpec(password);
    byte[]     mi = null;
    try
    {
      // The factory for this algorithm must return a SaltedKey; any other key type fails the cast
      // with a ClassCastException, which is not caught here.
      key = (SaltedKey)keyFactory.generateSecret(keySpec);
    }
    catch (InvalidKeySpecException ekse)
    {
      throw new InvalidKeyException(ekse.toString());
    }
    try
    {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      // The plaintext is the encoded form of the PrivateKeyInfo; an encoding failure surfaces as
      // an IOException.
      pkInfo.Store(out);
      out.close();
      mi = out.toByteArray();
    }
    catch (ObjectUnavailableException oue)
    {
      throw new IOException(oue.toString());
    }

    // An InvalidKeyException from init propagates to the caller as declared.
    cipher.init(Cipher.ENCRYPT_MODE, key);

    byte[] data = null;
    try
    {
      data = cipher.doFinal(mi);
    }
    catch (IllegalBlockSizeException ibse)
    {
      throw new IOException(ibse.toString());
    }
    catch (BadPaddingException bpe)
    {
      throw new IOException(bpe.toString());
    }

    // Salt and iterations are stored so decryption can derive the same key from the same password;
    // without them the key could not be rebuilt.
    pkcs12PbeParams parameters = new pkcs12PbeParams();
    parameters.salt       = key.getSaltData();
    parameters.iterations = key.getIteration();

    this.encryptionAlgorithm = new AlgorithmIdentifier(algorithm.getArray(), parameters);
    this.encryptedData       = new OctetString(data); 
  }

  /**
   * EncryptedPrivateKeyInfo のカプセルを明かし，
   * 内容の PrivateKeyInfo を生成する。
   * アルゴリズムは，SecretKeyFactoryとjavax.crypto.Cipherを使用する。
   * 復号に失敗した場合は null を返す。
   * @param password 暗号パスワード
   * @return 生成された PrivateKeyInfo
   */
  public PrivateKeyInfo PrivateKeyInfo(char[] password)
  {
    // Failures at any of the three stages (algorithm lookup, key derivation, decryption and
    // parsing) all end in null, so callers cannot tell a wrong password from an unsupported
    // algorithm.
    SecretKeyFactory factory = null;
    Cipher           cipher  = null;
    try
    {
      ObjectID algorithm = this.encryptionAlgorithm.algorithm;
      factory = CipherMap.getSecretKeyFactory(algorithm);
      cipher  = CipherMap.getCipher(algorithm); 
    }
    catch(Exception ex1)
    {
      return null;
    }

    Key key = null;
    try
    {
      //
      // アルゴリズムパラメタを一旦エンコードし，pkcs12PbeParams として読み直す。
      //
      ByteArrayOutputStream os1 = new ByteArrayOutputStream();
      this.encryptionAlgorithm.parameters.Store(os1);
      os1.close();
      pkcs12PbeParams param = new pkcs12PbeParams();
      InputStream is1 = new ByteArrayInputStream(os1.toByteArray());
      param.Load(is1);
      is1.close();
      // The salt and iterations taken from the stored parameters let the factory derive the key
      // that was made at encryption time.
      SaltedKeySpec  keySpec = new SaltedKeySpec(password, param.salt, param.iterations);
      key = factory.generateSecret(keySpec);
    }
    catch (Exception ex2)
    {
      return null;
    }

    try
    {
      cipher.init(Cipher.DECRYPT_MODE, key);
      byte[] data = null;
      // The decrypted bytes are parsed as an encoded PrivateKeyInfo; bytes that do not parse also
      // yield null.
      data = cipher.doFinal(this.encryptedData.getBytes());
      InputStream is2 = new ByteArrayInputStream(data);
      PrivateKeyInfo privateKeyInfo = new PrivateKeyInfo();
      privateKeyInfo.Load(is2);
      is2.close();
      return privateKeyInfo;
    }
    catch (Exception ex3)
    {
      return null;
    }
  }
}
