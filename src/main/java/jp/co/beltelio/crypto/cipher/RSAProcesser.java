/*
 * Performs raw RSA on fixed-size blocks. init stores an RSA public or private key; Encode splits
 * the input into blocks sized from that key's modulus, zero-fills the tail of the last block, and
 * transforms each block by modular exponentiation into a fixed-width slot. Decode takes the same
 * path, so the stored key alone decides the direction. InputBlockSize and Encode read the stored
 * key, so init must run first, or the modulus lookup throws NullPointerException.
 */
package jp.co.beltelio.crypto.cipher;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.interfaces.RSAKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.IllegalBlockSizeException;

public class RSAProcesser extends CipherProcesser
{
    /**
     * Set by init; its runtime type picks the arithmetic in encode, and its modulus fixes both
     * block sizes.
     */
    private Key rsaKey = null;
    
    public RSAProcesser()
    {
        super();
    }
    
    /**
     * Raw RSA is one modular exponentiation either way, so decryption only needs the matching key
     * passed to init.
     */
    public byte[] Decode(boolean isFinished, 
                byte[] in, int offset, int length) throws IllegalBlockSizeException
    {
        return Encode(isFinished, in, offset, length);
    }
    
    public byte[] Encode(boolean isFinished, 
               byte[] in, int offset, int length) throws IllegalBlockSizeException
    {
        // A length reaching past the array is cut down to the bytes actually available.
        if (in.length - offset < length)
        {
            length = in.length - offset;
        }
        
        // ブロック単位になるように末尾を0で埋める
        int blockLen = this.InputBlockSize();
        // Ceiling division, e.g. length 300 with blockLen 128 gives (300 + 127) / 128 = 3 blocks
        // and a 384-byte result.
        int nBlock = (length + (blockLen - 1)) / blockLen;
        // Empty input still yields one all-zero block rather than an empty result.
        if (nBlock == 0)
        {
            nBlock = 1;
        }
        
        byte[] out = new byte[nBlock * blockLen];
        for(int i = 0; i < nBlock; i++)
        {
            byte[] ans = new byte[blockLen];
            int startIndex = offset + i * blockLen;
            int endIndex = startIndex + blockLen;

            // A block ending before the data end is copied whole; otherwise only the remaining
            // bytes are copied and the rest of ans stays zero.
            if (endIndex < offset + length)
            {
                System.arraycopy(in,  startIndex, ans, 0, blockLen );
            }
            else
            {
                System.arraycopy(in,  startIndex, ans, 0, offset + length - startIndex );
            }
            // a full block can reach the modulus, and RSA gives back only values below it
            if (new BigInteger(1, ans).compareTo(((RSAKey)this.rsaKey).getModulus()) >= 0)
            {
                throw new IllegalBlockSizeException("Block is not less than the modulus");
            }
            
            // encode returns modulus-length bytes, and only the first blockLen of them are written
            // into this block's slot.
            byte[] encoded = encode(ans);
            System.arraycopy(encoded, 0, out, i * blockLen, blockLen);
        }
        
        return out;
    }
    
    private byte[] encode(byte[] data)
    {
        // The CRT check must precede the plain private branch, because an RSAPrivateCrtKey is also
        // an RSAPrivateKey.
        if (this.rsaKey instanceof RSAPublicKey)
            return encode((RSAPublicKey)this.rsaKey, data);
        else if (this.rsaKey instanceof RSAPrivateCrtKey)
            return encode((RSAPrivateCrtKey)this.rsaKey, data);
        else
            return encode((RSAPrivateKey)this.rsaKey, data);
    }
    
    private static byte[] encode(RSAPublicKey pubkey, byte[] data)
    {
        BigInteger n = new BigInteger(new byte[1]);
        byte[] tmp = new byte[2];
        
        // Rounds the bit length up to whole bytes, e.g. 1024 bits gives 128.
        int blockbyte = pubkey.getModulus().bitLength();
        blockbyte += 7;
        blockbyte /= 8;
        tmp[0]=0;
        // Wrapping each byte as {0, b} makes BigInteger read it as 0..255 instead of a negative
        // signed value, so shifting and adding builds the unsigned big-endian number.
        for(int i = 0; i < data.length; i++)
        {
            n = n.shiftLeft(8);
            tmp[1] = data[i];
            n = n.add(new BigInteger(tmp));
            
        }
        n = n.modPow(pubkey.getPublicExponent(), pubkey.getModulus());
        
        return fixedBlock(n.toByteArray(), blockbyte);
    }
    
    private static byte[] encode(RSAPrivateKey privkey, byte[] data)
    {
        
        BigInteger n = new BigInteger(new byte[1]);
        byte[] tmp = new byte[2];
        
        int blockbyte = privkey.getModulus().bitLength();
        blockbyte += 7;
        blockbyte /= 8;
        
        
        tmp[0]=0;
        for(int i = 0; i < data.length; i++)
        {
            n = n.shiftLeft(8);
            tmp[1] = data[i];
            n = n.add(new BigInteger(tmp));
            
        }
        n = n.modPow(privkey.getPrivateExponent(), privkey.getModulus());
        
        return fixedBlock(n.toByteArray(), blockbyte);
    }
    
    private static byte[] encode(RSAPrivateCrtKey privkey, byte[] data)
    {
        BigInteger n = null;
        BigInteger m = null;
        byte[] tmp = null;
        
        int blockbyte = privkey.getModulus().bitLength();
        blockbyte += 7;
        blockbyte /= 8;
        // The extra leading zero byte keeps the value non-negative. The copy reads blockbyte
        // bytes, so data must be at least that long.
        tmp = new byte[blockbyte + 1];
        tmp[0]=0;
        System.arraycopy(data, 0, tmp, 1, blockbyte);
        n = new BigInteger(tmp);
        
        // i and j are the block raised to the reduced exponents modulo p and q, which are combined
        // below into one result modulo the full modulus.
        BigInteger i = n.mod(privkey.getPrimeP());
        i = i.modPow((privkey.getPrimeExponentP()),privkey.getPrimeP());
        
        BigInteger j = n.mod(privkey.getPrimeQ());
        j = j.modPow(privkey.getPrimeExponentQ(), privkey.getPrimeQ());
        
        BigInteger t = j.mod(privkey.getPrimeP());
        // Keeps i minus t within 0..p-1 by adding p when the difference would go negative.
        if (i.compareTo(t) < 0)
        {
            i = i.subtract(t); 
            i = i.add(privkey.getPrimeP());
        }
        else
        {
            i = i.subtract(t);            
        }
        
        t = privkey.getCrtCoefficient().multiply(i);
        t = t.mod(privkey.getPrimeP());
        
        // m = j + q * (coefficient * (i - j) mod p), which falls in 0..n-1.
        m= t.multiply(privkey.getPrimeQ());
        m= m.add(j);
        
        return fixedBlock(m.toByteArray(), blockbyte);
    }
    
    /**
     * Normalises toByteArray output to exactly blockbyte bytes. With blockbyte 128, a 129-byte
     * array with a leading sign zero loses its first byte, and a 1-byte value lands at out[127]
     * after zero padding.
     */
    private static byte[] fixedBlock(byte[] m, int blockbyte)
    {
        byte[] out = new byte[blockbyte];
        
        if (out.length == m.length)
        {
            System.arraycopy(m, 0, out, 0, m.length);
        }
        else if (out.length < m.length)
        {
            System.arraycopy(m, m.length - out.length, out, 0, out.length);
        }
        else
        {
            System.arraycopy(m, 0, out, out.length - m.length, m.length);
        }
        
        return out;
    }

    
    public void init( int opmode, Key key, SecureRandom random )
                      throws InvalidKeyException
    {
        // Only the key type is checked; opmode and random are ignored.
        if (key instanceof RSAPublicKey)
            this.rsaKey = key;
        else if(key instanceof RSAPrivateKey)
            this.rsaKey = key;
        else if (key instanceof RSAPrivateCrtKey)
            this.rsaKey = key;
        else
            throw new InvalidKeyException("Invalid Key Type");
    }
    
    public void init( int opmode, Key key, AlgorithmParameterSpec params, 
                      SecureRandom random )
                      throws InvalidKeyException
    {
        // The parameters and random source are ignored; only the key is stored.
        init(opmode, key, (SecureRandom)null);
    }

    
    public void init( int opmode, Key key, AlgorithmParameters params,
            SecureRandom random )
            throws InvalidKeyException
    {
        init(opmode, key, (SecureRandom)null);
    }
    
    /**
     * Rounds down to whole blocks, e.g. 300 bytes with blockLen 128 gives 256.
     */
    public int RealOutputBlockSize(int inputLength )
    {
        int blockLen = this.InputBlockSize();
        int blockNo = inputLength / blockLen;
        
        return blockNo * blockLen;
    }

    
    public int InputBlockSize()
    {
        BigInteger n = null;
        
        if (this.rsaKey instanceof RSAPublicKey)
            n = ((RSAPublicKey)this.rsaKey).getModulus();
        else
            n = ((RSAPrivateKey)this.rsaKey).getModulus();
        
        // Floors the modulus bit length to bytes, e.g. 1024 bits gives 128.
        return n.bitLength() / 8;
    }
}
