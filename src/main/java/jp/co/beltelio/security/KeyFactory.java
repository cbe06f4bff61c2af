/*
 * Acts as a key factory provider that converts between DER encodings and key objects through the
 * library's ASN.1 types: public keys go through SubjectPublicKeyInfo and X509EncodedKeySpec,
 * private keys through PrivateKeyInfo and PKCS8EncodedKeySpec. Each engine method checks the spec
 * or key type, then hands the bytes or key to a private helper that loads or stores the structure
 * through an in-memory stream. Any failure inside a helper becomes InvalidKeySpecException, and
 * key translation always fails.
 */
package jp.co.beltelio.security;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.EncodedKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import jp.co.beltelio.PKCS8.PrivateKeyInfo;
import jp.co.beltelio.rfc2459.SubjectPublicKeyInfo;

public class KeyFactory extends KeyFactorySpi
{
    protected PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException
    {
	// Only X509EncodedKeySpec is accepted; any other spec, including null, falls through to the
	// exception.
	if(keySpec instanceof X509EncodedKeySpec)
	  return x509ToPublicKey(((EncodedKeySpec)keySpec).getEncoded());
	
	throw new InvalidKeySpecException("Must be instance of RSAPublicKeySpec");
    }
    
    private PublicKey x509ToPublicKey(byte[] der) throws InvalidKeySpecException
    {
	try
	{
	    ByteArrayInputStream	input;
	    SubjectPublicKeyInfo	publicKeyInfo;
	    
	    input = new ByteArrayInputStream(der);
	    publicKeyInfo = new SubjectPublicKeyInfo();
	    // Load parses the DER bytes; getPublicKey then builds the key object from the parsed
	    // structure.
	    publicKeyInfo.Load(input);
	    input.close();
	    return publicKeyInfo.getPublicKey();
	}
	catch(Exception exception)
	{
	    // The cause is dropped, so a parse error and a key-building error give the same bare
	    // exception.
	    throw new InvalidKeySpecException();
	}
    }
    
    protected PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException
    {
	PrivateKey		result;
	
	result = null;
	// Only PKCS8EncodedKeySpec is accepted; null goes to the exception branch.
	if(keySpec instanceof PKCS8EncodedKeySpec)
	  result = pkcs8ToPrivateKey(((EncodedKeySpec)keySpec).getEncoded());
	else
	  throw new InvalidKeySpecException("Unknown spec type");
	
	return result;
    }
    
    private PrivateKey pkcs8ToPrivateKey(byte[] der) throws InvalidKeySpecException
    {
	try
	{
	    ByteArrayInputStream	input;
	    PrivateKeyInfo		keyInfo;
	    KeyPair			keyPair;
	    
	    input = new ByteArrayInputStream(der);
	    keyInfo = new PrivateKeyInfo();
	    keyInfo.Load(input);
	    input.close();
	    // Export yields a key pair, and only its private half is returned.
	    keyPair = keyInfo.Export();
	    return keyPair.getPrivate();
	}
	catch(Exception exception)
	{
	    throw new InvalidKeySpecException();
	}
    }
    
    protected KeySpec engineGetKeySpec(Key key,Class spec) throws InvalidKeySpecException
    {
	KeySpec	result;
	String	specName;
	
	result = null;
	// Comparison is by exact class name, so a subclass of either spec class is reported as
	// unsupported.
	specName = spec.getName();
	if(specName.equals("java.security.spec.PKCS8EncodedKeySpec"))
	{
	    if(key instanceof PrivateKey)
	      result = PKCS8EncodedKeySpec((PrivateKey)key);
	    else
	      throw new InvalidKeySpecException("Not private key");
	}
	else if(specName.equals("java.security.spec.X509EncodedKeySpec"))
	{
	    if(key instanceof PublicKey)
	      result = X509EncodedKeySpec((PublicKey)key);
	    else
	      throw new InvalidKeySpecException("Not public key");
	}
	else
	{
	    throw new InvalidKeySpecException("Unsupported key spec given");
	}
	return result;
    }
    
    /**
     * Named like the JDK class but a helper: it encodes the key through SubjectPublicKeyInfo.Store
     * into memory and wraps the bytes in a spec.
     */
    private KeySpec X509EncodedKeySpec(PublicKey key) throws InvalidKeySpecException
    {
	try
	{
	    ByteArrayOutputStream	output;
	    SubjectPublicKeyInfo	publicKeyInfo;
	    byte[]			der;
	    
	    publicKeyInfo = new SubjectPublicKeyInfo(key);
	    output = new ByteArrayOutputStream();
	    publicKeyInfo.Store(output);
	    output.close();
	    der = output.toByteArray();
	    return new X509EncodedKeySpec(der);
	}
	catch(Exception exception)
	{
	    throw new InvalidKeySpecException();
	}
    }
    
    /**
     * Encodes the private key through PrivateKeyInfo.Store in the same way as the public-key
     * helper.
     */
    private KeySpec PKCS8EncodedKeySpec(PrivateKey key) throws InvalidKeySpecException
    {
	try
	{
	    ByteArrayOutputStream	output;
	    PrivateKeyInfo		keyInfo;
	    byte[]			der;
	    
	    keyInfo = new PrivateKeyInfo(key);
	    output = new ByteArrayOutputStream();
	    keyInfo.Store(output);
	    output.close();
	    der = output.toByteArray();
	    return new PKCS8EncodedKeySpec(der);
	}	
	catch(Exception exception)
	{
	    // Unlike the public-key helper, this keeps the original exception's text in the message.
	    throw new InvalidKeySpecException(exception.toString());
	}
    }
    
    protected Key engineTranslateKey(Key key) throws InvalidKeyException
    {
	// Every call fails, whatever the key.
	throw new InvalidKeyException("All kind of key are unsupported");
    }
}
