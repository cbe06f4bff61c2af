/*
 * Runs Triple DES as three chained single-DES Cipher objects created in the constructor. init asks
 * the subclass's getKey for subkeys 1 to 3. It sets the stages to encrypt, decrypt, encrypt, or to
 * the reverse for decryption. The two init overloads that take parameters pass on only opmode and
 * key. Encode feeds data through stages 1, 2 and 3, and Decode through stages 3, 2 and 1, with
 * each stage's output going straight into the next. init must run before Encode or Decode.
 */
package jp.co.beltelio.crypto.cipher;

import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

public abstract class TripleDESProcesser extends CipherProcesser
{
    /**
     * DES block length in bytes, which is also the subkey length that RawKey copies.
     */
    private final static int BLOCK_SIZE = 8;
    
    private Cipher stage1 = null;
    private Cipher stage2 = null;
    private Cipher stage3 = null;
    
    public TripleDESProcesser()
        throws NoSuchPaddingException, NoSuchAlgorithmException
    {
        super();
        
        this.stage1 = Cipher.getInstance("DES/ECB/NONE");
        this.stage2 = Cipher.getInstance("DES/ECB/NONE");
        this.stage3 = Cipher.getInstance("DES/ECB/NONE");
    }
    
    public int InputBlockSize()
    {
        return BLOCK_SIZE;
    }
    
    /**
     * Clearing the low three bits works because BLOCK_SIZE is a power of two: for example, 23 & ~7
     * = 16.
     */
    public int RealOutputBlockSize( int inputLen )
    {
        // 8の整数倍になるようにする。(例：15→8)
        return inputLen & ~(BLOCK_SIZE - 1);
    }
    
    /**
     * Returns the DES subkey for step 1, 2 or 3. init fetches all three before touching any stage,
     * so a bad key leaves the stages as they were.
     */
    protected abstract Key getKey(Key key, int step) throws InvalidKeyException;
    
    public void init(int opmode, Key key, SecureRandom random)
                                        throws InvalidKeyException
    {
        Key subkey1 = getKey(key, 1);
        Key subkey2 = getKey(key, 2);
        Key subkey3 = getKey(key, 3);
        
        // Any mode other than DECRYPT_MODE is treated as encryption.
        if (opmode == Cipher.DECRYPT_MODE)
        {
            this.stage1.init(Cipher.DECRYPT_MODE, subkey1);
            this.stage2.init(Cipher.ENCRYPT_MODE, subkey2);
            this.stage3.init(Cipher.DECRYPT_MODE, subkey3);
        }
        else
        {
            this.stage1.init(Cipher.ENCRYPT_MODE, subkey1);
            this.stage2.init(Cipher.DECRYPT_MODE, subkey2);
            this.stage3.init(Cipher.ENCRYPT_MODE, subkey3);
        }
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
    
    /**
     * Each stage's update output feeds the next stage. Bytes short of a full 8-byte block stay
     * buffered inside the Cipher that holds them until later input completes the block.
     */
    public byte[] Encode(boolean isFinished,
                         byte[] in, int offset, int length)
    {
        byte[] tmp = null;

        tmp = this.stage1.update(in, offset, length);
        tmp = this.stage2.update(tmp, 0, tmp.length);
        tmp = this.stage3.update(tmp, 0, tmp.length);
        
        return tmp;
    }

    /**
     * Runs the stages in reverse, so stage 3, set by init to decrypt with subkey 3, undoes the
     * last encryption step first.
     */
    public byte[] Decode(boolean isFinished,
                         byte[] in, int offset, int length)
    {
        byte[] tmp = null;

        tmp = this.stage3.update(in, offset, length);
        tmp = this.stage2.update(tmp, 0, tmp.length);
        tmp = this.stage1.update(tmp, 0, tmp.length);

        return tmp;
    }

    /**
     * Eight-byte DES subkey copied from src starting at offset. src needs at least offset + 8
     * bytes, or arraycopy throws.
     */
    public class RawKey implements Key
    {
        private byte[] image = null;
        public RawKey(byte[] src, int offset)
        {
            this.image = new byte[BLOCK_SIZE];
            System.arraycopy(src, offset, this.image, 0, BLOCK_SIZE);
        }
        
        public byte[] getEncoded()
        {
            return this.image;
        }

        public String getAlgorithm()
        {
            return "RAW";
        }

        public String getFormat()
        {
            return "RAW";
        }
    }
}
