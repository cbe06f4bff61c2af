/*
 * Looks up JCE algorithm names in a properties resource loaded once at class initialisation, then
 * returns Cipher, Mac or SecretKeyFactory instances through the standard getInstance calls. Each
 * lookup key is a type prefix followed by the identifier's toString form. The int[] overloads only
 * wrap the array in an ObjectID first.
 */
package jp.co.beltelio.crypto;

import java.security.NoSuchAlgorithmException;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;

import jp.co.beltelio.X209.ObjectID;
import jp.co.beltelio.X209.X209Object;

/**
 * Maps algorithm object identifiers to JCE algorithm names.
 */
public abstract class CipherMap {

	/**
	 * The three prefixes keep cipher, key factory and MAC entries apart in one properties file, so
	 * one identifier can map to a different name for each type.
	 */
	private static final String KEY_FACTORY_PREFIX = "KeyFactory.";

	private static final String CIPHER_PREFIX = "Cipher.";

	private static final String MAC_PREFIX = "MAC.";

	private static Properties props;
	static{
		props = X209Object.LoadProperty(null,"jp/co/beltelio/crypto/cipher.properties");
	}
	
	public static Mac getMac(int[] oid) throws NoSuchAlgorithmException{
		return getMac(new ObjectID(oid));
	}

	public static Mac getMac(ObjectID oid) throws NoSuchAlgorithmException{
		return Mac.getInstance(getMacName(oid));
	}

	public static Cipher getCipher(int[] oid) throws NoSuchAlgorithmException, NoSuchPaddingException{
		return getCipher(new ObjectID(oid));
	}
	
	public static Cipher getCipher(ObjectID oid) throws NoSuchAlgorithmException, NoSuchPaddingException{
		String name = getCipherName(oid);
		if( name == null ){
			throw new NoSuchAlgorithmException();
		}
		return Cipher.getInstance(name);
	}
	
	public static SecretKeyFactory getSecretKeyFactory(int[] oid) throws NoSuchAlgorithmException{
		return getSecretKeyFactory(new ObjectID(oid));
	}
	
	public static SecretKeyFactory getSecretKeyFactory(ObjectID oid) throws NoSuchAlgorithmException{
		String name = getSecretKeyFactoryName(oid);
		if( name == null ){
			throw new NoSuchAlgorithmException();
		}
		return SecretKeyFactory.getInstance(name);
	}

	public static String getMacName(int[] oid){
		return getMacName(new ObjectID(oid));
	}
	
	public static String getMacName(ObjectID oid){
		return getName(MAC_PREFIX,oid);
	}
	
	public static String getSecretKeyFactoryName(int[] oid){
		return getSecretKeyFactoryName(new ObjectID(oid));
	}
	
	public static String getSecretKeyFactoryName(ObjectID oid){
		return getName(KEY_FACTORY_PREFIX,oid);
	}
	
	public static String getCipherName(int[] oid){
		return getCipherName(new ObjectID(oid));
	}
	
	public static String getCipherName(ObjectID oid){
		return getName(CIPHER_PREFIX,oid);
	}
	

	private static String getName(String prefix,ObjectID oid){
		// With no properties loaded, every lookup returns null, as does a missing key; getCipher
		// and getSecretKeyFactory turn that null into NoSuchAlgorithmException.
		if( props == null ) return null;
		return props.getProperty(prefix + oid.toString());
	}
}
