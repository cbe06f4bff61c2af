package jp.co.beltelio.crypto.cipher;

import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * RC2 block operation, the end of the chain. The effective key bits come from an
 * RC2ParameterSpec, else they are the key length in bits. Each block goes to the JDK's own RC2 in
 * ECB without padding; mode and padding are done by the chain in front of it.
 */
public class RC2Processer extends JCEBlockProcesser
{
    public RC2Processer()
    {
        super();
    }
    
    /**
     * Sets the raw key and its effective key bits, for both directions.
     */
    protected void Key(byte[] raw, int effectiveBits) throws InvalidKeyException
    {
        setKey(new SecretKeySpec(raw, "RC2"), new RC2ParameterSpec(effectiveBits));
    }
    
    public void init(int opmode, Key key, SecureRandom random)
        throws InvalidKeyException
    {
        byte[] rawKey = key.getEncoded();
        // Without parameters the effective bits equal the key length, e.g. a 16-byte key gives
        // 128.
        Key(rawKey, rawKey.length * 8);
    }
    
    public void init(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
        throws InvalidKeyException
    {
        // Only an RC2ParameterSpec sets the effective bits. Any other spec falls back to the key
        // length.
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
            // Parameters that cannot give an RC2ParameterSpec are treated as absent, as is null.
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
}
