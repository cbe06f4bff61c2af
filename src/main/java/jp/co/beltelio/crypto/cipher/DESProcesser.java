package jp.co.beltelio.crypto.cipher;

import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES block operation, the end of the chain. The first 8 bytes of the key are the DES key (the
 * raw slices TripleDESProcesser hands on are exactly 8). Each block goes to the JDK's own DES in
 * ECB without padding; mode and padding are done by the chain in front of it.
 */
public class DESProcesser extends CipherProcesser
{
    private final static int BLOCK_SIZE = 8;
    
    private Cipher encrypter = null;
    private Cipher decrypter = null;
    
    public DESProcesser()
    {
        super();
    }
    
    public int InputBlockSize()
    {
        return BLOCK_SIZE;
    }
    
    public int RealOutputBlockSize( int inputLen )
    {
        return inputLen & ~(BLOCK_SIZE - 1);
    }
    
    public byte[] getIV()
    {
        return null;
    }
    
    public AlgorithmParameters GetParameter()
    {
        return null;
    }
    
    public void init(int opmode, Key key, SecureRandom random)
                                        throws InvalidKeyException
    {
        byte[] rawKey = key.getEncoded();
        if (rawKey == null || rawKey.length < BLOCK_SIZE)
            throw new InvalidKeyException();
        
        SecretKeySpec desKey = new SecretKeySpec(rawKey, 0, BLOCK_SIZE, "DES");
        try
        {
            this.encrypter = Cipher.getInstance("DES/ECB/NoPadding", "SunJCE");
            this.decrypter = Cipher.getInstance("DES/ECB/NoPadding", "SunJCE");
        }
        catch (GeneralSecurityException gse)
        {
            throw new InvalidKeyException(gse.toString());
        }
        this.encrypter.init(Cipher.ENCRYPT_MODE, desKey);
        this.decrypter.init(Cipher.DECRYPT_MODE, desKey);
    }
    
    public void init(int opmode, Key key, AlgorithmParameterSpec params,
                                            SecureRandom random)
                                    throws InvalidKeyException
    {
        init(opmode, key, (SecureRandom)null);
    }
    
    public void init(int opmode, Key key, AlgorithmParameters params,
                                            SecureRandom random)
                                    throws InvalidKeyException
    {
        init(opmode, key, (SecureRandom)null);
    }
    
    public byte[] Encode(boolean isFinished,
                         byte[] in, int offset, int length)
                                    throws IllegalBlockSizeException
    {
        return process(this.encrypter, in, offset, length);
    }
    
    public byte[] Decode(boolean isFinished,
                         byte[] in, int offset, int length)
                                    throws IllegalBlockSizeException
    {
        return process(this.decrypter, in, offset, length);
    }
    
    // 8の整数倍でなければ IllegalBlockSizeException
    private static byte[] process(Cipher cipher, byte[] in, int offset, int length)
                                    throws IllegalBlockSizeException
    {
        if ((length & (BLOCK_SIZE - 1)) != 0)
            throw new IllegalBlockSizeException();
        
        byte[] out = cipher.update(in, offset, length);
        if (out == null)
            return new byte[0];
        return out;
    }
}
