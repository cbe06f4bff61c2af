/*
 * Trims the caller's encoded key to an effective length, then passes it to the inherited RC2 Key
 * setup with its length in bits. With no parameters or an IvParameterSpec, the length is a byte
 * count from getEfectiveLength(byte[]). With an RC2ParameterSpec it is a bit count from the spec
 * overload, divided by eight. Subclasses override both lookups to fix the length.
 */
package jp.co.beltelio.crypto.cipher;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;

public class RC2PKCS12Processer extends RC2Processer
{
    public void init(int opmode, Key key, SecureRandom random)
        throws InvalidKeyException
    {
        // Keeps the leading bytes: for example, a 16-byte key under a 5-byte subclass keeps bytes
        // 0 to 4. A key shorter than the length makes arraycopy throw.
        byte[] rawKey = new byte[getEfectiveLength(key.getEncoded())];
        System.arraycopy(key.getEncoded(), 0, rawKey, 0, rawKey.length);
        Key(rawKey, rawKey.length * 8);
    }
    
    protected int getEfectiveLength(byte[] key)
    {
        return key.length;
    }
    
    public void init(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
    throws InvalidKeyException
    {
        if (params instanceof RC2ParameterSpec)
        {
            RC2ParameterSpec param = (RC2ParameterSpec)params;
            int eflen = getEfectiveLength(param);
            
            // Bits become bytes here: 128 bits give 16 bytes, and a count that is not a multiple
            // of 8 rounds down.
            byte[] rawKey = new byte[eflen /8];
            System.arraycopy(key.getEncoded(), 0, rawKey, 0, rawKey.length);
            Key(rawKey, rawKey.length * 8);
        }
        else if (params instanceof IvParameterSpec)
        {
            byte[] rawKey = new byte[getEfectiveLength(key.getEncoded())];
            System.arraycopy(key.getEncoded(), 0, rawKey, 0, rawKey.length);
            Key(rawKey, rawKey.length * 8);
        }
        else
        {
            // TODO:
            // 実装せよ。
            // ここに来ないはず。
            throw new InvalidKeyException();
        }
    }
    
    protected int getEfectiveLength(RC2ParameterSpec param)
    {
        return param.getEffectiveKeyBits();
    }
}
