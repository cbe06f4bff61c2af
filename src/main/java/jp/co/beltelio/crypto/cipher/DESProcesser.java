package jp.co.beltelio.crypto.cipher;

import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.SecretKeySpec;

/**
 * DES block operation, the end of the chain. The first 8 bytes of the key are the DES key (the
 * raw slices TripleDESProcesser hands on are exactly 8). Each block goes to the JDK's own DES in
 * ECB without padding; mode and padding are done by the chain in front of it.
 */
public class DESProcesser extends JCEBlockProcesser
{
    public DESProcesser()
    {
        super();
    }
    
    public void init(int opmode, Key key, SecureRandom random)
                                        throws InvalidKeyException
    {
        byte[] rawKey = key.getEncoded();
        // A null key encoding, or one shorter than 8 bytes, is rejected. Bytes after the first 8
        // are ignored, so a 24-byte key uses its first 8.
        if (rawKey == null || rawKey.length < BLOCK_SIZE)
            throw new InvalidKeyException();
        
        setKey(new SecretKeySpec(rawKey, 0, BLOCK_SIZE, "DES"), null);
    }
    
    public void init(int opmode, Key key, AlgorithmParameterSpec params,
                                            SecureRandom random)
                                    throws InvalidKeyException
    {
        // Parameters are ignored, because the IV belongs to the mode in front and DES takes no
        // other parameter.
        init(opmode, key, (SecureRandom)null);
    }
    
    public void init(int opmode, Key key, AlgorithmParameters params,
                                            SecureRandom random)
                                    throws InvalidKeyException
    {
        init(opmode, key, (SecureRandom)null);
    }
}
