package jp.co.beltelio.crypto.cipher;

import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.SecretKeySpec;

/**
 * The end of the chain for a cipher of 8-byte blocks whose block operation is the JDK's own
 * (SunJCE, named so that this project's provider is not reached again), in ECB without padding;
 * mode and padding are done by the chain in front of it.
 */
public abstract class JCEBlockProcesser extends CipherProcesser
{
    protected final static int BLOCK_SIZE = 8;
    
    private Cipher encrypter = null;
    private Cipher decrypter = null;
    
    protected JCEBlockProcesser()
    {
        super();
    }
    
    public int InputBlockSize()
    {
        return BLOCK_SIZE;
    }
    
    public int RealOutputBlockSize( int inputLen )
    {
        // Rounds down to whole 8-byte blocks, e.g. 21 gives 16. The mask works only because
        // BLOCK_SIZE is a power of two.
        return inputLen & ~(BLOCK_SIZE - 1);
    }
    
    /**
     * ECB uses no IV and no parameters, so both getters return null.
     */
    public byte[] getIV()
    {
        return null;
    }
    
    public AlgorithmParameters GetParameter()
    {
        return null;
    }
    
    /**
     * Sets the key (and the cipher's parameters, or null) for both directions.
     */
    protected void setKey(SecretKeySpec key, AlgorithmParameterSpec param)
                                    throws InvalidKeyException
    {
        String transformation = key.getAlgorithm() + "/ECB/NoPadding";
        try
        {
            // Two ciphers let each direction keep its own state. A missing provider or
            // transformation is reported as InvalidKeyException.
            this.encrypter = Cipher.getInstance(transformation, "SunJCE");
            this.decrypter = Cipher.getInstance(transformation, "SunJCE");
            this.encrypter.init(Cipher.ENCRYPT_MODE, key, param);
            this.decrypter.init(Cipher.DECRYPT_MODE, key, param);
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
    
    /**
     * isFinished is not used: with ECB and no padding, each whole-block call produces all of its
     * output at once.
     */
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
        // The length must be a whole number of 8-byte blocks, because no padding is added here.
        if ((length & (BLOCK_SIZE - 1)) != 0)
            throw new IllegalBlockSizeException();
        
        // Cipher.update may return null, e.g. for zero length. An empty array is returned instead,
        // so callers never get null.
        byte[] out = cipher.update(in, offset, length);
        if (out == null)
            return new byte[0];
        return out;
    }
}
