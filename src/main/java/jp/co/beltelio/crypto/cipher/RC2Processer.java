package jp.co.beltelio.crypto.cipher;

import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * RC2 block operation, the end of the chain. The effective key bits come from an
 * RC2ParameterSpec, else they are the key length in bits. Each block goes to the JDK's own RC2 in
 * ECB without padding; mode and padding are done by the chain in front of it.
 */
public class RC2Processer extends CipherProcesser
{
    private final static int BLOCK_SIZE = 8;
    
    private Cipher encrypter = null;
    private Cipher decrypter = null;
    
    public RC2Processer()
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
    
    /**
     * Sets the raw key and its effective key bits, for both directions.
     */
    protected void Key(byte[] raw, int effectiveBits) throws InvalidKeyException
    {
        SecretKeySpec rc2Key = new SecretKeySpec(raw, "RC2");
        RC2ParameterSpec param = new RC2ParameterSpec(effectiveBits);
        try
        {
            this.encrypter = Cipher.getInstance("RC2/ECB/NoPadding", "SunJCE");
            this.decrypter = Cipher.getInstance("RC2/ECB/NoPadding", "SunJCE");
            this.encrypter.init(Cipher.ENCRYPT_MODE, rc2Key, param);
            this.decrypter.init(Cipher.DECRYPT_MODE, rc2Key, param);
        }
        catch (InvalidKeyException ike)
        {
            throw ike;
        }
        catch (GeneralSecurityException gse)
        {
            throw new InvalidKeyException(gse.toString());
        }
    }
    
    public void init(int opmode, Key key, SecureRandom random)
        throws InvalidKeyException
    {
        byte[] rawKey = key.getEncoded();
        Key(rawKey, rawKey.length * 8);
    }
    
    public void init(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
        throws InvalidKeyException
    {
        if (params instanceof RC2ParameterSpec)
        {
            Key(key.getEncoded(), ((RC2ParameterSpec)params).getEffectiveKeyBits());
        }
        else
        {
            // IV などはモード側で処理済み
            init(opmode, key, random);
        }
    }
    
    public void init(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
        throws InvalidKeyException
    {
        AlgorithmParameterSpec spec = null;
        if (params != null)
        {
            try
            {
                spec = params.getParameterSpec(RC2ParameterSpec.class);
            }
            catch (InvalidParameterSpecException ipse)
            {
                spec = null;
            }
        }
        init(opmode, key, spec, random);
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
